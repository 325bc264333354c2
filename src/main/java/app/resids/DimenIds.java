/*
 * Holds two integer identifiers as compile-time constants, inlined where used.
 */
package app.resids;

public final class DimenIds {
    public static final int firstDimenId = 2131165949;
    public static final int secondDimenId = 2131165950;
}

/*
 * Groups three integer identifiers as compile-time constants, inlined where used.
 */
package app.resids;

public final class AttrIds {
    public static final int firstId = 2130968618;

    public static final int secondId = 2130969042;

    public static final int thirdId = 2130969218;
}

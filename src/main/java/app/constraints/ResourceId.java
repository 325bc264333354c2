/*
 * Holds one integer identifier as a compile-time constant.
 */
package app.constraints;

public final class ResourceId {
    public static final int resourceId = 2131034119;
}

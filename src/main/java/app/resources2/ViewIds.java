/*
 * A final holder of one compile-time integer constant, viewId.
 */
package app.resources2;

public final class ViewIds {
   public static final int viewId = 2131363253;
}

package ui.ripple;

import android.graphics.drawable.RippleDrawable;

/**
 * Holds a single static helper. The radius is passed to the drawable unchanged.
 */
public final class RippleUtils {
  /**
   * Calls {@link RippleDrawable#setRadius(int)}.
   *
   * @param rippleDrawable the RippleDrawable to set the radius on
   * @param radius the radius of the ripple
   */
  public static void setRippleRadius(RippleDrawable rippleDrawable, int radius) {
    rippleDrawable.setRadius(radius);
  }
}

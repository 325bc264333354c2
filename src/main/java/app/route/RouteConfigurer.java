package app.route;

import com.mbientlab.metawear.builder.RouteComponent;

/**
 * Interface representing route configuration for MetaWear boards.
 * <p>
 * Implementing classes may define specific routes or configurations for the MetaWear boards,
 * describing how data should be processed or routed within the device. The primary method
 * {@link #configure(RouteComponent)} applies the desired configuration to a given
 * {@link RouteComponent}.
 * </p>
 *
 * <p><b>Usage Example:</b></p>
 * <pre>
 * public class MyRouteConfigurer implements RouteConfigurer {
 *
 *     &#64;Override
 *     public void configure(RouteComponent component) {
 *         // Custom routing logic goes here
 *     }
 * }
 * </pre>
 */
public interface RouteConfigurer {
    /**
     * Configures the provided {@link RouteComponent} with specific routing settings.
     * <p>
     * Implementations of this interface should define the routing behavior within this method.
     * </p>
     *
     * @param component the {@link RouteComponent} instance to configure.
     */
    void configure(RouteComponent component);
}

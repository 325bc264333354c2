// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.builder;

/** Describes a route; passed to AsyncDataProducer.addRouteAsync. */
public interface RouteBuilder {

    void configure(RouteComponent source);
}

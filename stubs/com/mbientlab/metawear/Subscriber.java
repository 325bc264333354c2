// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear;

/** Receives the samples of a route (see RouteComponent.stream). */
public interface Subscriber {

    void apply(Data data, Object... env);
}

// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.builder;

import com.mbientlab.metawear.Subscriber;

/** A step of a route under construction. */
public interface RouteComponent {

    /** Sends the route's samples to the subscriber. */
    RouteComponent stream(Subscriber subscriber);
}

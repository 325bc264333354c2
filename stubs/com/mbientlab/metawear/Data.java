// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear;

/** One sample from a data producer. */
public interface Data {

    /** The sample as the given type, e.g. value(Acceleration.class). */
    <T> T value(Class<T> clazz);
}

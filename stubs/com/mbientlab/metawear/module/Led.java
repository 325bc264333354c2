// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.module;

/** The board's LED, obtained with MetaWearBoard.getModule. */
public class Led {

    /** Stops the LED pattern; with clear set, the pattern is also removed. Does nothing here. */
    public void stop(boolean clear) {
    }
}

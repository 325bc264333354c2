// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.data;

/** An acceleration sample, in g, on three axes. */
public final class Acceleration {

    private final float x;
    private final float y;
    private final float z;

    public Acceleration(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float z() {
        return z;
    }

    @Override
    public String toString() {
        return "{x: " + x + "g, y: " + y + "g, z: " + z + "g}";
    }
}

// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.module;

import com.mbientlab.metawear.AsyncDataProducer;

import sensor.vector.Acceleration;

/**
 * The board's BMI160 accelerometer, obtained with MetaWearBoard.getModule. Configuration is
 * accepted and ignored; between start() and stop() each acceleration the board is given
 * (sense) goes out on its acceleration stream.
 */
public class AccelerometerBmi160 {

    public enum OutputDataRate {
        ODR_3_125_HZ
    }

    /** Chained settings, applied by commit(). */
    public class ConfigEditor {

        public ConfigEditor odr(OutputDataRate odr) {
            return this;
        }

        /** Measurement range in g. */
        public ConfigEditor range(float range) {
            return this;
        }

        public void commit() {
        }
    }

    private final AsyncDataProducer acceleration = new AsyncDataProducer();
    private volatile boolean started;

    public ConfigEditor configure() {
        return new ConfigEditor();
    }

    /** The producer of Acceleration samples. */
    public AsyncDataProducer acceleration() {
        return acceleration;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Stand-in only (not an SDK method): the board feels this acceleration, in g; while the
     * accelerometer is started it is one sample of the acceleration stream.
     */
    public void sense(float x, float y, float z) {
        if (started) {
            acceleration.deliver(new Acceleration(x, y, z));
        }
    }
}

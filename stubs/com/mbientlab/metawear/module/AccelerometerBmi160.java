// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear.module;

import com.mbientlab.metawear.AsyncDataProducer;

/**
 * The board's BMI160 accelerometer, obtained with MetaWearBoard.getModule. Configuration is
 * accepted and ignored; start() and stop() do nothing.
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

    public ConfigEditor configure() {
        return new ConfigEditor();
    }

    /** The producer of Acceleration samples. */
    public AsyncDataProducer acceleration() {
        return acceleration;
    }

    public void start() {
    }

    public void stop() {
    }
}

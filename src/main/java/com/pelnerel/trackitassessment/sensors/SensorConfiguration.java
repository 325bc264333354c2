/*
 * Process-wide holder for one MetaWear board and its BMI160 accelerometer, which streams
 * acceleration samples to a single listener. The caller sets the board and listener, then calls
 * setupSensors. That connects the board, adds a route whose subscriber forwards each sample, and
 * once the route is added starts the acceleration producer and the accelerometer. The
 * accelerometer is configured lazily on first access and dropped whenever the board changes.
 */
package com.pelnerel.trackitassessment.sensors;

import com.mbientlab.metawear.Subscriber;
import com.mbientlab.metawear.builder.RouteComponent;
import com.mbientlab.metawear.module.AccelerometerBmi160;
import com.mbientlab.metawear.module.Led;

import com.mbientlab.metawear.AsyncDataProducer;
import com.mbientlab.metawear.MetaWearBoard;
import com.mbientlab.metawear.Data;
import bolts.Task;

public class SensorConfiguration {

    /**
     * Created lazily on the first getInstance call. The static helpers reach the board through it,
     * so callers should configure this same instance.
     */
    private static SensorConfiguration instance;
    private SensorListener listener;
    private final boolean connected;

    private MetaWearBoard board;
    private AccelerometerBmi160 accelerometer;
    public Led led;


    public SensorConfiguration() {

        this.connected = false;
    }

    public static SensorConfiguration getInstance() {

        if(instance == null) {
            instance = new SensorConfiguration();
        }

        return instance;
    }

    private void subscribeToRoute(RouteComponent source) {

        // The listener is read for each sample, so it can be swapped or cleared while streaming;
        // samples arriving with no listener are dropped.
        source.stream(new Subscriber() {
            @Override
            public void apply(Data t, Object... env) {

                if(getListener() != null) {
                    getListener().onSensorData(t);
                }
            }
        });
    }

    /**
     * Ignores its task argument and works through the singleton. The producer is started before
     * the accelerometer itself.
     */
    private static Void startStreams(Task task) {
        getInstance().getDataProducer().start();
        getInstance().getAccelerometer().start();
        return null;
    }

    /**
     * Runs only after connection succeeds, and chains startStreams to run only after the route has
     * been added.
     */
    private Task setupRoute(Task task) {

        return getInstance().getDataProducer()
                .addRouteAsync(this::subscribeToRoute)
                .onSuccess(SensorConfiguration::startStreams);
    }

    /***
     * Getters & Setters
     */

    public AccelerometerBmi160 getAccelerometer() {

        // Created and configured once for each board, on first use; null while no board is set.
        // ODR_3_125_HZ means one sample about every 320 ms.
        if(accelerometer == null && getBoard() != null) {
            accelerometer = getBoard().getModule(AccelerometerBmi160.class);
            accelerometer.configure()
                    .odr(AccelerometerBmi160.OutputDataRate.ODR_3_125_HZ)
                    .range(4.0f)
                    .commit();
        }


        return accelerometer;
    }

    public AsyncDataProducer getDataProducer() {

        // Returns null while no board is set, because getAccelerometer is null then.
        return getInstance().getAccelerometer() == null ? null : getInstance().getAccelerometer()
                .acceleration();
    }

    public SensorListener getListener() {

        return listener;
    }

    public Led getLed() {
        return led;
    }

    public MetaWearBoard getBoard() {

        return board;
    }

    /*
     * Setup sensors supported on the connected board.
     */
    public void setupSensors() {

        // Route setup and stream start run only after the connect task succeeds.
        getBoard().connectAsync()
                .onSuccessTask(b -> this.setupRoute(b));
    }

    public void setListener(SensorListener listener) {

        this.listener = listener;
    }

    public void setLed(Led led) {
        this.led = led;
    }

    /*
     * Broadcast data received to subscribed listeners.
     */
    public interface SensorListener {

        void onSensorData(Data data);
    }

    /**
     * Clearing the accelerometer makes the next getAccelerometer fetch and configure the module
     * from the new board.
     */
    public void setBoard(MetaWearBoard b) {

        this.board = b;
        this.accelerometer = null;
    }
}

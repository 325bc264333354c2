package com.pelnerel.trackitassessment.sensors;

import com.mbientlab.metawear.Subscriber;
import com.mbientlab.metawear.builder.RouteComponent;
import com.mbientlab.metawear.module.AccelerometerBmi160;
import com.mbientlab.metawear.module.Led;

import board.ReadingProducer;
import board.SensorBoard;
import board.SensorReading;
import tasks.PendingTask;

/**
 * Process-wide holder for the board, the accelerometer and the current listener, reached through
 * getInstance.
 */
public class SensorConfiguration {

    private static SensorConfiguration instance;
    private SensorListener listener;
    private final boolean connected;

    private SensorBoard board;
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

    /**
     * Each reading goes to whatever listener is set when it arrives. Readings that arrive with no
     * listener are dropped.
     */
    private void subscribeToRoute(RouteComponent source) {

        source.a(new Subscriber() {
            @Override
            public void apply(SensorReading t, Object... env) {

                if(getListener() != null) {
                    getListener().onSensorData(t);
                }
            }
        });
    }

    /**
     * Static, so it reaches the producer and the accelerometer through the singleton. The task
     * argument is ignored.
     */
    private static Void startStreams(PendingTask task) {
        getInstance().getDataProducer().start();
        getInstance().getAccelerometer().start();
        return null;
    }

    private PendingTask setupRoute(PendingTask task) {

        return getInstance().getDataProducer()
                .addRoute(this::subscribeToRoute)
                .then(SensorConfiguration::startStreams);
    }

    /***
     * Getters & Setters
     */

    public AccelerometerBmi160 getAccelerometer() {

        // Created and configured once, on first use. setBoard must come first, or getBoard()
        // returns null and this throws. ODR_3_125_HZ means one sample about every 320 ms.
        if(accelerometer == null) {
            accelerometer = getBoard().getModule(AccelerometerBmi160.class);
            accelerometer.configure()
                    .odr(AccelerometerBmi160.OutputDataRate.ODR_3_125_HZ)
                    .c(4.0f)
                    .commit();
        }


        return accelerometer;
    }

    public ReadingProducer getDataProducer() {

        return getInstance().getAccelerometer()
                .a();
    }

    public SensorListener getListener() {

        return listener;
    }

    public Led getLed() {
        return led;
    }

    public SensorBoard getBoard() {

        return board;
    }

    /*
     * Setup sensors supported on the connected board.
     */
    public void setupSensors() {

        // Route setup and stream start run only after the connect task completes.
        getBoard().connect()
                .thenTask(b -> this.setupRoute(b));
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

        void onSensorData(SensorReading data);
    }

    public void setBoard(SensorBoard b) {

        this.board = b;
    }
}

// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear;

import bolts.Task;
import com.mbientlab.metawear.builder.RouteBuilder;
import com.mbientlab.metawear.builder.RouteComponent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data source whose routes are built at once. Subscribers attached with RouteComponent.stream
 * are kept; between start() and stop() each sample of the module goes to them.
 */
public class AsyncDataProducer {

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    /** Runs the builder against this producer and returns a task that has already completed. */
    public Task<Void> addRouteAsync(RouteBuilder builder) {
        try {
            builder.configure(new RouteComponent() {
                @Override
                public RouteComponent stream(Subscriber subscriber) {
                    subscribers.add(subscriber);
                    return this;
                }
            });
        } catch (RuntimeException e) {
            return Task.forError(e);
        }
        return Task.forResult(null);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Stand-in only (not an SDK method): a sample of the module, as Data, to each Subscriber. */
    public void deliver(final Object value) {
        if (!started) {
            return;
        }
        Data data = new Data() {
            @Override
            public <T> T value(Class<T> clazz) {
                return clazz.cast(value);
            }
        };
        for (Subscriber subscriber : subscribers) {
            subscriber.apply(data);
        }
    }
}

// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear;

import bolts.Task;
import com.mbientlab.metawear.module.AccelerometerBmi160;
import com.mbientlab.metawear.module.Led;

import java.util.HashMap;
import java.util.Map;

/**
 * A board that is never connected. connectAsync() completes with a failure; modules can still be
 * obtained with getModule(Class), so route set-up and start/stop calls run as no-ops.
 */
public class MetaWearBoard {

    private final Map<Class<?>, Object> modules = new HashMap<>();

    /** Completes at once with an IllegalStateException: there is no hardware to connect to. */
    public Task<Void> connectAsync() {
        return Task.forError(new IllegalStateException("MetaWear stand-in: no board hardware, not connected"));
    }

    /** Completes at once; there is nothing to disconnect. */
    public Task<Void> disconnectAsync() {
        return Task.forResult(null);
    }

    /**
     * Returns the module of the given type, one instance per board, or null if this stand-in does
     * not provide that module.
     */
    public synchronized <T> T getModule(Class<T> moduleClass) {
        Object module = modules.get(moduleClass);
        if (module == null) {
            if (moduleClass == AccelerometerBmi160.class) {
                module = new AccelerometerBmi160();
            } else if (moduleClass == Led.class) {
                module = new Led();
            } else {
                return null;
            }
            modules.put(moduleClass, module);
        }
        return moduleClass.cast(module);
    }
}

// Stand-in for the MetaWear SDK (MbientLab BLE sensor board, a device), written for this project
// from the project's own call sites. It does not talk to hardware.
package com.mbientlab.metawear;

import android.bluetooth.BluetoothDevice;

import bolts.Task;
import com.mbientlab.metawear.module.AccelerometerBmi160;
import com.mbientlab.metawear.module.Led;

import java.util.HashMap;
import java.util.Map;

/**
 * The board of a Bluetooth LE device, in range: connectAsync() connects at once. Modules are
 * obtained with getModule(Class); its accelerometer streams the accelerations it is given
 * (AccelerometerBmi160.sense) while started.
 */
public class MetaWearBoard {

    private final BluetoothDevice device;
    private final Map<Class<?>, Object> modules = new HashMap<>();

    public MetaWearBoard(BluetoothDevice device) {
        this.device = device;
    }

    /** Completes at once, connected. */
    public Task<Void> connectAsync() {
        return Task.forResult(null);
    }

    /** Completes at once; the accelerometer stops streaming. */
    public Task<Void> disconnectAsync() {
        getModule(AccelerometerBmi160.class).stop();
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

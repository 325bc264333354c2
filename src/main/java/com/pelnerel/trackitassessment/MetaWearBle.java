package com.pelnerel.trackitassessment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mbientlab.metawear.MetaWearBoard;
import com.mbientlab.metawear.module.Led;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;
import com.pelnerel.trackitassessment.services.AppStatus;

import java.util.ArrayList;

import bolts.Task;

/**
 * Connects the MetaWear IMU board. Opened from the sensor settings with ConnectSensor: it lists the
 * Bluetooth LE devices in range, and the one tapped becomes SensorConfiguration's board once it
 * connects. AppStatus is started then, so the board is let go when the app's task is removed.
 */
@SuppressLint("MissingPermission")
public class MetaWearBle extends AppCompatActivity {

    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (!devices.contains(device)) {
                devices.add(device);
                deviceNames.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView deviceList = new ListView(this);
        deviceNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        deviceList.setAdapter(deviceNames);
        deviceList.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        setContentView(deviceList);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, "Please turn on Bluetooth", Toast.LENGTH_SHORT).show();
            finish();
        } else if (getIntent().getBooleanExtra("ConnectSensor", false)) {
            scanner = adapter.getBluetoothLeScanner();
            scanner.startScan(scanCallback);
        }
    }

    private void connect(BluetoothDevice device) {
        scanner.stopScan(scanCallback);
        final MetaWearBoard board = new MetaWearBoard(device);
        board.connectAsync().continueWith(task -> {
            if (task.isFaulted()) {
                Toast.makeText(this, "BLE sensor not connected", Toast.LENGTH_SHORT).show();
            } else {
                SensorConfiguration.getInstance().setBoard(board);
                SensorConfiguration.getInstance().setLed(board.getModule(Led.class));
                startService(new Intent(this, AppStatus.class));
                Toast.makeText(this, "BLE sensor connected", Toast.LENGTH_SHORT).show();
            }
            finish();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        super.onDestroy();
    }
}

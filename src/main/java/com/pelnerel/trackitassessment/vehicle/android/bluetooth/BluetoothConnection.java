/*
 * Wraps one Bluetooth RFCOMM link to a device and feeds the device's text replies to a
 * ResponseDispatcher. connect() opens the socket, falling back to a channel-1 socket obtained by
 * reflection, and blocks until it is connected. run() then starts a reader thread that copies
 * incoming bytes into a shared ByteBuffer, while run itself cuts that buffer at '\n', '\r' or '>'
 * and passes each line to dispatchLine. send() writes commands under the object's lock.
 * disconnect() sets closed and drops the dispatcher at once, then closes the streams and the
 * socket on a background thread, clearing socket last so connect can wait for it.
 */
package com.pelnerel.trackitassessment.vehicle.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import at.device.DeviceConnection;
import at.device.ParsedItem;
import at.device.ResponseDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothConnection implements DeviceConnection {

    /**
     * Fixed service UUID passed to createInsecureRfcommSocketToServiceRecord in connect.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * True only while socket.connect() is running; the finally block in connect resets it on every
     * exit.
     */
    private boolean connecting = false;
    /**
     * Volatile because disconnect's teardown thread, the reader thread and the run loop all read
     * or write it.
     */
    private volatile boolean closed = false;
    /**
     * Set to null by disconnect so dispatchLine stops at once; connect restores it from
     * initialProtocol.
     */
    private volatile ResponseDispatcher protocol;
    private final ResponseDispatcher initialProtocol;
    private BluetoothSocket socket = null;
    /**
     * Counts dispatched lines; once it passes 500, run sends a bare "\r" and resets it to 0.
     */
    private long commandCount = 0;

    public BluetoothConnection(BluetoothDevice device, ResponseDispatcher protocol) {
        this.device = device;
        this.protocol = protocol;
        this.initialProtocol = protocol;
    }

    /**
     * Polls every 100 ms while isOpen() holds. If more bytes arrive than the buffer has room for,
     * put throws, which ends the loop and is reported.
     */
    private void readLoop(ByteBuffer buf) {
        try {
            while (isOpen()) {
                int avail = socket.isConnected() ? inputStream.available() : 0;
                if (avail > 0) {
                    byte[] arr = new byte[avail];
                    int readed = inputStream.read(arr);
                    if (readed > 0) {
                        synchronized (buf) {
                            buf.put(arr, 0, readed);
                        }
                    }
                } else {
                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        System.err.println("Reading thread finished");
    }

    private void handleIoError(IOException ioe) {
        FirebasePostException.postException(ioe);
    }

    public boolean disconnect() {
        // A second call returns false and starts no second teardown.
        if (closed) return false;
        protocol = null;
        closed = true;
        // Teardown waits 1 s, closes input, waits 0.5 s, closes output, waits 0.5 s, then closes
        // the socket; the reader and run loops poll every 100 ms, so they see closed before their
        // streams go.
        new Thread() {
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // If socket is already null the field stays as it is.
                if (socket == null) return;
                try {
                    socket.close();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
                // Cleared last. connect polls for null to know teardown has finished.
                socket = null;
            }
        }.start();
        return true;
    }

    public ResponseDispatcher getProtocol() {
        return protocol;
    }

    final boolean isClosed() {
        return closed;
    }

    final boolean isConnecting() {
        return connecting;
    }

    public final boolean isOpen() {
        if (!isClosed()) {
            // the closing thread may clear the field at any time
            BluetoothSocket current = socket;
            return current != null && current.isConnected();
        }
        return false;
    }

    /**
     * Blocks until connected or failed, so callers run it off the UI thread. Returns false when
     * there is no device or the adapter is off; discovery is cancelled first.
     */
    public boolean connect() {
        if (device == null) {
            return false;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
        // When an earlier session is open or was closed, this waits until the old teardown thread
        // sets socket to null; otherwise that thread could later null out the new socket.
        if (isOpen() || closed) {
            disconnect();
            while (socket != null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }

            }
        }
        // Reset so dispatchLine and isOpen work again for the new socket.
        protocol = initialProtocol;
        closed = false;
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
        } catch (IOException e) {
            return false;
        }

        if (socket == null) {
            return false;
        }
        try {
            connecting = true;
            socket.connect();
            while (!socket.isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
        } catch (IOException ioException) {
            // Fallback path: close the failed socket, then call createRfcommSocket(int) by
            // reflection on channel 1 and connect once more.
            try {
                Log.e("", "trying fallback...");
                try {
                    socket.close();
                } catch (IOException closeError) {
                    FirebasePostException.postException(closeError);
                }
                Method m = device.getClass().getMethod("createRfcommSocket", int.class);
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
                Log.e("", "Connected");
            } catch (Exception e2) {
                Log.e("", "Couldn't establish Bluetooth connection!");
                e2.printStackTrace(System.err);
                // Any fallback failure starts a teardown and reports failure.
                disconnect();
                return false;
            }

        } catch (NullPointerException e) {
            disconnect();
            return false;
        } finally {
            connecting = false;
        }
        return true;
    }

    /**
     * Reads protocol once into a local because disconnect may null the field in between. Returns
     * true only when the dispatcher produced at least one ParsedItem.
     */
    public boolean dispatchLine(String line) {
        ResponseDispatcher current = protocol;
        if (closed || current == null) return false;
        System.out.println(line);
        commandCount++;
        ParsedItem[] results = current.handleResponse(this, line);
        return results != null && results.length > 0;
    }

    /**
     * Needs a socket from a successful connect. Blocks the calling thread until the connection
     * closes, and starts the reader thread that fills buf.
     */
    public void run() {

        // Fixed capacity in bytes, shared with readLoop and guarded by synchronizing on buf.
        final ByteBuffer buf = ByteBuffer.allocate(56384);
        try {
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            new Thread(() -> readLoop(buf)).start();
            while (isOpen()) {
                try {
                    String whole = "";
                    while (!closed) {
                        if (commandCount > 500) {
                            commandCount = 0;
                            send("\r");
                        }
                        if (buf.position() == 0) {
                            Thread.sleep(100);
                            continue;
                        }
                        String line = null;
                        boolean stop = false;
                        byte[] arr = null;
                        synchronized (buf) {
                            arr = buf.array();
                            // Scans back from the last written byte for the last terminator.
                            // Example: buffer "AB\r>C", position 5, last terminator '>' at i=3, so
                            // line is "AB\r>". compact copies from position 4 up to capacity, so
                            // position is then set to 5-3-1 = 1, leaving just "C".
                            for (int i = buf.position() - 1; i >= 0; i--) {
                                byte c = arr[i];
                                if (c != '\n' && c != '\r' && c != '>') continue;
                                line = new String(buf.array(), 0, i + 1);
                                int pos = buf.position();
                                ((Buffer) buf).position(i + 1);
                                buf.compact();
                                ((Buffer) buf).position(pos - i - 1);
                                stop = true;
                                break;
                            }
                        }
                        // No terminator yet: the partial data stays buffered until more arrives.
                        if (!stop) continue;
                        whole = "";
                        // Carriage returns and line feeds end a non-empty segment; empty segments
                        // are skipped.
                        for (int i = 0; i < line.length(); i++) {
                            char ch = line.charAt(i);
                            if (ch == '\n' || ch == '\r') {
                                if (!whole.isEmpty()) {
                                    dispatchLine(whole);
                                    whole = "";
                                }
                                continue;
                            }
                            // The '>' prompt flushes pending text, waits 100 ms, and discards
                            // buffered and incoming bytes until both are empty before dispatching
                            // ">" itself. Setting line to "" ends the for loop, so any text after
                            // the prompt in this chunk is dropped.
                            if (ch == '>') {
                                if (!whole.isEmpty()) {
                                    dispatchLine(whole);
                                    whole = "";
                                }
                                Thread.sleep(100);

                                // && binds tighter than ||: this loops while the socket has bytes
                                // available or buf still holds data.
                                while (socket.isConnected() && inputStream.available() > 0 || buf.position() != 0) {
                                    synchronized (buf) {
                                        Arrays.fill(buf.array(), (byte) 0);
                                        ((Buffer) buf).clear();
                                    }
                                    Thread.sleep(100);
                                }
                                dispatchLine(">");
                                line = "";
                                continue;
                            }
                            whole += ch;
                        }
                    }
                    // Reached once closed is set; it leaves the outer loop.
                    break;
                } catch (Exception e) {
                    if (!closed) {
                        if (e instanceof IOException) {
                            handleIoError((IOException) e);
                        }
                    }
                    FirebasePostException.postException(e);
                    disconnect();
                }
            }
            System.err.println("Writing thread finished");
        } catch (IOException ioe) {
            FirebasePostException.postException(ioe);
        }
    }

    /**
     * Synchronized on this so bytes from concurrent callers do not interleave. "\r\n" is added
     * unless data already ends in "\r" or "\r\n". Data ending in "\r" is written one byte at a
     * time with 5 ms pauses, everything else in one write. Example: "ATZ" goes out as "ATZ\r\n" in
     * a single write. Write errors are reported, and the method still returns true.
     */
    public boolean send(String data) {
        synchronized (this) {
            try {
                byte[] arr = (data + (data.endsWith("\r") || data.endsWith("\r\n") ? "" : "\r\n")).getBytes();
                if (!data.endsWith("\r")) {
                    outputStream.write(arr);
                    outputStream.flush();
                } else {
                    for (byte b : arr) {
                        outputStream.write(b);
                        outputStream.flush();
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                    }
                }
            } catch (IOException ioe) {
                handleIoError(new IOException(ioe));
            }
        }
        System.err.println(data.trim());
        return true;
    }
}

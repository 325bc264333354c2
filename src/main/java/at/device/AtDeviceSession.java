/*
 * Runs a device handshake as a numbered step sequence that advances on the reply lines it
 * receives. After a banner line it turns echo off, authenticates, can set encryption, and queries
 * license, uptime and temperature. It then sends two PIN commands when PINs are set and starts the
 * interpreter with AT+GO. Each step reads the reply to the previous command, records the result,
 * notifies HandshakeListener listeners or reports an error, and sends the next command. Once the
 * interpreter is running, every response goes to the wrapped delegate dispatcher, and its parsed
 * items are returned.
 */
package at.device;

import java.io.IOException;
import java.text.MessageFormat;

public class AtDeviceSession extends ResponseDispatcher {
    /**
     * Gets every response once step reaches 10, and it holds the same listeners as this session.
     */
    private ResponseDispatcher delegate;
    private String password;
    /**
     * A null value skips the encryption step (step 3). The field is set to false if the device
     * rejects the encryption command.
     */
    private Boolean encryptionEnabled;

    public static interface HandshakeListener extends ResponseListener {
        public void onTemperature();

        public void onUptime();

        public void onLicensed();

        public void onEncryptionEnabled();

        public void onInterpreterStart();

        public void onEchoOff();

        public void onAuthenticated();
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Index of the stage whose reply the next incoming message answers. At 0 it waits for the
     * banner, and at 10 it only forwards to the delegate.
     */
    private int step = 0;

    /**
     * Stays null until step 4 gets a reply.
     */
    private Boolean licensed = null;

    public final Boolean getAuthenticated() {
        return authenticated;
    }

    private Boolean authenticated = null;
    private String deviceId = null;

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    private String firmwareVersion = null;
    private Integer uptime = null;

    public final Short getTemperature() {
        return temperature;
    }

    private Short temperature = null;

    public final Boolean getEncryptionEnabled() {
        return encryptionEnabled;
    }

    /**
     * When pin is null, step 6 sends another temperature query instead, so step 7 still gets a
     * reply to advance on.
     */
    private String pin = null;
    private BoolCallback pinCallback = null;

    private String pin2 = null;
    private BoolCallback goCallback = null;

    public interface BoolCallback {
        void onResult(boolean result);
    }

    /**
     * A null encryption argument makes step 2 jump straight to the license query. The password is
     * sent verbatim in AT+AUTH.
     */
    public AtDeviceSession(Boolean encryption, String password, ResponseDispatcher delegate) {
        this.delegate = delegate;
        this.password = password;
        this.encryptionEnabled = encryption;
    }

    @Override
    public void addListener(ResponseListener listener) {
        // Registering on both sides lets one listener hear the handshake events here and the
        // parsed items from the delegate after the handshake.
        super.addListener(listener);
        delegate.addListener(listener);
    }

    @Override
    public ParsedItem[] handleResponse(DeviceConnection deviceConnection, String message) {
        switch (step) {
            case 0:
                if (message.startsWith("VIACONT/CLICKO")) {
                    // skip the banner prefix and the space after it
                    String[] parts = message.substring(15).split(" ");
                    // For a banner "VIACONT/CLICKO X1 2.0", parts is ["X1", "2.0"], which gives
                    // deviceId "X1" and firmwareVersion "2.0". A banner with fewer than two fields
                    // throws ArrayIndexOutOfBoundsException.
                    deviceId = parts[0];
                    firmwareVersion = parts[1];
                    try {
                        // Blocks the calling thread for 200 ms before the echo command. An
                        // interruption is printed and the handshake continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String cmdEchoOff = MessageFormat.format("AT+ECHO={0}", "OFF");
                    deviceConnection.send(cmdEchoOff);
                    step++;

                    // onEchoOff fires as soon as the command is sent, before the device has
                    // confirmed it.
                    for (ResponseListener listener : listeners)
                        if (listener instanceof HandshakeListener)
                            ((HandshakeListener) listener).onEchoOff();
                }
                break;
            case 1: {
                // A "?" reply reports an error and leaves step at 1. Any reply other than "?" or
                // "OK" is ignored.
                if (message.startsWith("?")) {
                    notifyError(new IOException("Could not turn echo off"));
                } else if (message.equals("OK")) {
                    String cmdAuth = MessageFormat.format("AT+AUTH={0}", password);
                    deviceConnection.send(cmdAuth);
                    step++;
                }
            }
            break;
            case 2: {
                if (message.startsWith("?")) {
                    authenticated = false;
                    notifyError(new IOException("Could not authenticate"));
                } else if (message.equals("OK")) {
                    authenticated = true;

                    for (ResponseListener listener : listeners)
                        if (listener instanceof HandshakeListener)
                            ((HandshakeListener) listener).onAuthenticated();
                }

                // Step 2 moves on whatever the reply was. A null encryptionEnabled sends the
                // license query directly and adds 2, landing on step 4.
                if (encryptionEnabled != null) {
                    deviceConnection.send(MessageFormat.format("AT+ENCRYPT={0}", encryptionEnabled ? "ON" : "OFF"));
                    step++;
                } else {
                    deviceConnection.send("AT+LICENSE=?");
                    step += 2;
                }
            }

            break;
            case 3: {
                if (message.startsWith("?")) {
                    encryptionEnabled = false;
                    notifyError(new IOException("Could not set encryption mode"));
                } else if (message.equals("OK")) {
                    // onEncryptionEnabled fires only when ON was requested and the device answered
                    // OK.
                    if (encryptionEnabled)
                        for (ResponseListener listener : listeners)
                            if (listener instanceof HandshakeListener)
                                ((HandshakeListener) listener).onEncryptionEnabled();
                }

                deviceConnection.send("AT+LICENSE=?");
                step++;
            }
            break;
            case 4: {
                // A "?" or "OFF" reply marks the device unlicensed, but the handshake continues
                // with the uptime query either way.
                if (message.startsWith("?") || message.startsWith("OFF")) {
                    licensed = false;
                    notifyError(new IOException("Device was not licensed"));
                } else if (message.equals("ON")) {
                    licensed = true;

                    for (ResponseListener listener : listeners)
                        if (listener instanceof HandshakeListener)
                            ((HandshakeListener) listener).onLicensed();
                }

                deviceConnection.send("AT+UPTIME=?");
                step++;
            }
            break;
            case 5: {
                if (!message.startsWith("?")) {
                    // A reply that does not start with "?" and is not an integer throws
                    // NumberFormatException.
                    uptime = Integer.parseInt(message);

                    for (ResponseListener listener : listeners)
                        if (listener instanceof HandshakeListener)
                            ((HandshakeListener) listener).onUptime();
                } else {
                    notifyError(new IOException("Could not get device uptime"));
                }

                deviceConnection.send("AT+TEMP=?");
                step++;
            }
            break;
            case 6: {
                if (!message.startsWith("?")) {
                    // The reply must fit a short (-32768 to 32767), otherwise
                    // NumberFormatException is thrown.
                    temperature = Short.parseShort(message);

                    for (ResponseListener listener : listeners)
                        if (listener instanceof HandshakeListener)
                            ((HandshakeListener) listener).onTemperature();
                } else {
                    notifyError(new IOException("Could not get device temperature"));
                }

                if (pin != null) {
                    deviceConnection.send("AT+PIN=" + pin);
                } else {
                    deviceConnection.send("AT+TEMP=?");
                }
                step++;
            }
            break;
            case 7: {
                // The callback gets true unless the reply starts with "?". This holds whether the
                // reply answered AT+PIN or the substitute temperature query.
                if (pinCallback != null)
                    pinCallback.onResult(!message.startsWith("?"));

                if (pin2 != null) {
                    deviceConnection.send("AT+PIN2=" + pin2);
                } else {
                    deviceConnection.send("AT+TEMP=?");
                }
                step++;
            }
            break;
            case 8: {
                if (goCallback != null)
                    goCallback.onResult(!message.startsWith("?"));

                // AT+GO is sent whatever the PIN2 reply was.
                deviceConnection.send("AT+GO");
                step++;
            }
            break;
            case 9: {
                if (message.startsWith("?")) {
                    notifyError(new IOException("Could not start the interpreter"));
                    // Leaves step at 9, so the next reply is again treated as the answer to AT+GO.
                    break;
                }

                for (ResponseListener listener : listeners)
                    if (listener instanceof HandshakeListener)
                        ((HandshakeListener) listener).onInterpreterStart();

                // With step now 10, control falls through into case 10, so the reply that
                // confirmed the start also goes to the delegate.
                step++;
            }
            // the interpreter is running: hand this and all later responses to the delegate
            case 10:
                return delegate.handleResponse(deviceConnection, message);
            default:
                break;
        }

        return null;
    }

    @Override
    public void removeListener(ResponseListener listener) {
        super.removeListener(listener);
        delegate.removeListener(listener);
    }

    public ResponseDispatcher getDelegate() {
        return delegate;
    }
}

/*
 * Runnable device link that reports openness and sends text messages.
 */
package at.device;

public interface DeviceConnection extends Runnable {
    public boolean isOpen();

    public boolean send(String message);
}

/*
 * Base for parsers that turn device response lines into ParsedItem arrays. It passes items and
 * errors to the listeners kept in a concurrent deque, in insertion order.
 */
package at.device;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class ResponseDispatcher {
    protected LinkedBlockingDeque<ResponseListener> listeners = new LinkedBlockingDeque<>();

    public void addListener(ResponseListener listener) {
        // Removing first keeps one entry per listener and moves a re-added listener to the end of
        // the notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    protected void notifyMessage(ParsedItem pitem) {
        for (ResponseListener listener : listeners)
            listener.onMessage(pitem);
    }

    protected void notifyError(IOException e) {
        for (ResponseListener listener : listeners)
            listener.onError(e);
    }

    public void removeListener(ResponseListener listener) {
        listeners.remove(listener);
    }

    public abstract ParsedItem[] handleResponse(DeviceConnection connection, String data);
}

package at.device;

import java.io.IOException;

/**
 * Receives parsed items and errors. onError gets the IOException passed to notifyError.
 */
public interface ResponseListener {
    void onMessage(ParsedItem message);

    void onError(IOException error);
}

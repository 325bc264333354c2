package app.assessment.ui;

/**
 * Callback interface for callbacks with a String value and an int
 */
public interface ValueCallback {

    /**
     * Receives a string value together with an int detail.
     */
    public abstract void accept(String value, int detail);

}

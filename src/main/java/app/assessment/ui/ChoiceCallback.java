package app.assessment.ui;

/**
 * Callback interface for callbacks with a String value and an int
 */
interface ChoiceCallback {

    /**
     * Receives a string value together with the position of the detail it belongs to.
     */
    public abstract void accept(String value, int position);

}

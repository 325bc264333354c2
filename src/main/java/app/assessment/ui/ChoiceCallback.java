package app.assessment.ui;

/**
 * Callback interface for callbacks with a String value and an int
 */
interface ChoiceCallback {

    /**
     * Receives a string value together with an int grade.
     */
    public abstract void accept(String value, int grade);

}

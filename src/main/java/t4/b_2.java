package t4;

public class b_2 {

    /**
     * Throws an {@link IllegalStateException} if the expression is false.
     *
     * @param expression the condition to check
     * @param errorMessage the exception message used if the check fails
     */
    public static void a(boolean expression, String errorMessage) {
        if (!expression) {
            // The message is used as given and is never formatted.
            throw new IllegalStateException(errorMessage);
        }
    }
}

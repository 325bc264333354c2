/*
 * Checked exception that can carry an optional message and nothing else.
 */
package com.pelnerel.trackitassessment.exceptions;

public class NullResponseException extends Exception {
    public NullResponseException() {
        super();
    }

    public NullResponseException(String message) {
        super(message);
    }
}

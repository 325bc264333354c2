package com.pelnerel.trackitassessment.exceptions;

/**
 * Checked exception for a record that the server does not hold, with the message passed to Exception.
 */
public class RecordNotFoundException extends Exception {
    public RecordNotFoundException(String message) {
        super(message);
    }
}

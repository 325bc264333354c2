package com.pelnerel.trackitassessment.exceptions;

/**
 * Exception thrown when the current assessment session times out.
 */
public class SessionTimedOutException extends java.io.IOException {
    /**
     * Fixed serialization version; change it only if the serialized form changes.
     */
    private static final long serialVersionUID = 1L;
}

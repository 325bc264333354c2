/*
 * Unchecked exception with no message or cause; its only constructor takes no arguments.
 */
package com.pelnerel.trackitassessment.exceptions;

public class BugReportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BugReportException()
    {
        super();
    }
}

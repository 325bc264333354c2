package com.pelnerel.trackitassessment.exceptions;

/**
 * Exception that is thrown when data does not have
 * the expected format.
 */
public class FormatException extends Exception {

}

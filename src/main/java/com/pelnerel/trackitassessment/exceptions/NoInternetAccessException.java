/*
 * Checked I/O exception type that adds nothing to java.io.IOException.
 */
package com.pelnerel.trackitassessment.exceptions;

public class NoInternetAccessException extends java.io.IOException {
}

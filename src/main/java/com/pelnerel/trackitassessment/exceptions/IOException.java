package com.pelnerel.trackitassessment.exceptions;

/**
 * Application-specific subclass of <code>java.io.IOException</code>.
 */
public class IOException extends java.io.IOException {
}

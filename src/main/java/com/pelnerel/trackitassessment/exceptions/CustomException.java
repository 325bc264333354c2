/*
 * Checked exception that adds no state, behaviour or constructors of its own.
 */
package com.pelnerel.trackitassessment.exceptions;

public class CustomException extends Exception {

}

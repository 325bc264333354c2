/*
 * Declares an empty public class with no members or behavior.
 */
package com.pelnerel.trackitassessment;

public class Placeholder { }

/*
 * An empty final class that declares no fields or methods.
 */
package com.pelnerel.trackitassessment;

public final class EmptyMarker {
}

/*
 * A final class implementing Callbacks.Callback that adds no members of its own.
 */
package com.pelnerel.trackitassessment;

import r2.Callbacks;

public final class NoOpCallback implements Callbacks.Callback {
}

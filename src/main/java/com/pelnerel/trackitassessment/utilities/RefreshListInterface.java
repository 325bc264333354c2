/*
 * Callback through which implementers receive one message string via onTaskSelected.
 */
package com.pelnerel.trackitassessment.utilities;

public interface RefreshListInterface {
    public void onTaskSelected(String msg);
}

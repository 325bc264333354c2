package com.pelnerel.trackitassessment.utilities;

/**
 * Callback interface to send asynchronous results to an UI Thread
 */
public interface AsyncCallback
{
    /**
     * Starts the callback to send results to the UI Thread from a background Thread
     * @param result The result to send
     */
    void getFirebaseResult(Boolean result);

    /**
     * Called to send the error to the UI thread
     */
    void error();
}

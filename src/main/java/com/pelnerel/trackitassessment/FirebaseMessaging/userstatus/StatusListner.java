/*
 * Presence callbacks that StatusManager turns into Firebase status writes.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.userstatus;

public interface StatusListner {
    void disconnect();

    void connect();

    void away();
}

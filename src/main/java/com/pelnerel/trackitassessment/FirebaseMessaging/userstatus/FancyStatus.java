package com.pelnerel.trackitassessment.FirebaseMessaging.userstatus;

/**
 * One saved chat status: its text and the time it was chosen, stored under
 * MESSAGING/STATUS_TABLE/<chatUserId>/<time>.
 */
public class FancyStatus {
    private String status;
    private long time;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

package com.pelnerel.trackitassessment.FirebaseMessaging.userstatus;

import android.graphics.Color;

/**
 * Presence levels; levelCode is written to the user's isUserOnline field, 1 for online, 0 for away
 * and -1 for disconnected, each paired with a display colour.
 */
public enum UserStatus {
    ONLINE(1, Color.GREEN),
    AWAY(0, Color.YELLOW),
    DISCONNECTED(-1, Color.RED);

    private final int levelCode;
    private final int mColor;

    UserStatus(int levelCode, int mColor) {
        this.levelCode = levelCode;
        this.mColor = mColor;
    }

    public int getLevelCode() {
        return this.levelCode;
    }

    public int getmColor() {
        return this.mColor;
    }
}

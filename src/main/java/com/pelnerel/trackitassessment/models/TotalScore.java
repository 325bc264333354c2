/*
 * Serializable score holder with a maximum, a last score, a current count and a first-run flag.
 * All four are plain fields with no checks, and the class links none of them to each other.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class TotalScore implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Both scores start at 0; currentCount also defaults to 0 and firstrun to false.
     */
    int maxScore = 0;
    int lastScored = 0;
    int currentCount;
    boolean firstrun;

    public int getCurrentCount() {
        return currentCount;
    }

    public int getLastScored() {
        return lastScored;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public boolean isFirstrun() {
        return firstrun;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setFirstrun(boolean firstrun) {
        this.firstrun = firstrun;
    }

    public void setLastScored(int lastScored) {
        this.lastScored = lastScored;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }
}

/*
 * Serializable holder for one comment on an event: its message, who made it, and the commentOn and
 * activityMade strings, each with a getter and setter. EventLog keeps a list of these.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

public class Comment implements Serializable {
    String commentOn;
    String message;
    String activityMade;
    String commentBy;

    public String getActivityMade() {
        return activityMade;
    }

    public String getCommentBy() {
        return commentBy;
    }

    public String getCommentOn() {
        return commentOn;
    }

    public String getMessage() {
        return message;
    }

    public void setActivityMade(String activityMade) {
        this.activityMade = activityMade;
    }

    public void setCommentBy(String commentBy) {
        this.commentBy = commentBy;
    }

    public void setCommentOn(String commentOn) {
        this.commentOn = commentOn;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Records one user's delivery state for a message: a seen flag and the times it was received and
 * seen. Both times start at 0 until set. seen is a Boolean object, so it is null until something
 * sets it.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class MessageDeliveryStatusModel {
    public Boolean seen;
    public String user_Id;
    public long message_seen_time = 0;
    public long message_recived_time = 0;

    public long getMessage_recived_time() {
        return message_recived_time;
    }

    public long getMessage_seen_time() {
        return message_seen_time;
    }

    public Boolean getSeen() {
        return seen;
    }

    public String getUser_Id() {
        return user_Id;
    }

    public void setMessage_recived_time(long message_recived_time) {
        this.message_recived_time = message_recived_time;
    }

    public void setMessage_seen_time(long message_seen_time) {
        this.message_seen_time = message_seen_time;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

}

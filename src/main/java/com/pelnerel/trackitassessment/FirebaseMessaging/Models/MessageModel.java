/*
 * Models one chat message as mapped to and from the Firebase Realtime Database. It holds the body,
 * type, sender name, ids, sender and recipient, time, access role, an attachment and a per-user
 * delivery status map. Unknown stored keys are ignored through @IgnoreExtraProperties. Besides the
 * no-argument constructor used for database mapping, two constructors fill in sender name and
 * body, optionally with an attachment path. UpdateDeliveryStatusModel builds the key/value map for
 * one delivery status entry.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

import com.google.firebase.database.IgnoreExtraProperties;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class MessageModel {
    public String message_body;
    private String message_type;
    private String message_sender_name;
    /**
     * Public and without accessors, so it is read and written directly.
     */
    public String messageRefKey;

    private String message_id;
    private String group_id;
    private String message_From;
    private String message_To;

    private long message_Time;
    private String message_Access_Role;

    /**
     * Nested AttachmentModel for attachment metadata, kept apart from the plain attachmentPath
     * string.
     */
    private AttachmentModel message_Attachment;
    private String attachmentPath;

    /**
     * Maps a string key to one MessageDeliveryStatusModel; null until set.
     */
    private Map<String, MessageDeliveryStatusModel> message_delivery_status;

    public MessageModel() {
    }

    /**
     * Builds a map with the three MessageDeliveryStatusModel keys user_Id, message_seen_time and
     * message_recived_time. Both times are the current clock in milliseconds, read twice, so they
     * can differ by a millisecond.
     */
    public Map<String, Object> UpdateDeliveryStatusModel(MessageModel m) {

        // The map is created before any put, so if a put fails, the exception is posted and the
        // partly filled map is returned.
        Map<String, Object> childUpdates = null;
        try {
            childUpdates = new HashMap<>();
            childUpdates.put("user_Id", "LBTEST_10088");
            childUpdates.put("message_seen_time", Calendar.getInstance().getTimeInMillis());
            childUpdates.put("message_recived_time", Calendar.getInstance().getTimeInMillis());
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

        return childUpdates;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getMessage_Access_Role() {
        return message_Access_Role;
    }

    public AttachmentModel getMessage_Attachment() {
        return message_Attachment;
    }

    public String getMessage_From() {
        return message_From;
    }

    public long getMessage_Time() {
        return message_Time;
    }

    public String getMessage_To() {
        return message_To;
    }

    public String getMessage_body() {
        return message_body;
    }

    public Map<String, MessageDeliveryStatusModel> getMessage_delivery_status() {
        return message_delivery_status;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_sender_name() {
        return message_sender_name;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setMessage_Access_Role(String message_Access_Role) {
        this.message_Access_Role = message_Access_Role;
    }

    public void setMessage_Attachment(AttachmentModel message_Attachment) {
        this.message_Attachment = message_Attachment;
    }

    public void setMessage_From(String message_From) {
        this.message_From = message_From;
    }

    public void setMessage_Time(long message_Time) {
        this.message_Time = message_Time;
    }

    public void setMessage_To(String message_To) {
        this.message_To = message_To;
    }

    public void setMessage_body(String body) {
        this.message_body = body;
    }

    public void setMessage_delivery_status(Map<String, MessageDeliveryStatusModel> message_delivery_status) {
        this.message_delivery_status = message_delivery_status;
    }


    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMessage_sender_name(String message_sender_name) {
        this.message_sender_name = message_sender_name;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    /**
     * Sets only sender name, body and attachment path; every other field stays null or 0.
     */
    public MessageModel(String message_sender_name, String message_body, String attachmentPath) {
        this.message_sender_name = message_sender_name;
        this.message_body = message_body;
        this.attachmentPath = attachmentPath;
    }

    /**
     * Same as the three-argument form, with attachmentPath left null.
     */
    public MessageModel(String message_sender_name, String message_body) {
        this.message_sender_name = message_sender_name;
        this.message_body = message_body;
    }
}

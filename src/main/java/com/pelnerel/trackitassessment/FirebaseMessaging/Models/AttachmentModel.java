/*
 * Plain holder for an attachment's type, id, size and path, each a string with its own getter and
 * setter. No field is checked or defaulted, so any value left unset reads back as null.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

public class AttachmentModel {

    private String attachmeent_Type;
    private String attachment_id;
    private String attachment_Size;
    /**
     * Unlike the other three fields this one is public, so callers can read or write it directly
     * as well as through its getter and setter.
     */
    public String attachment_path;

    public String getAttachmeent_Type() {
        return attachmeent_Type;
    }

    public String getAttachment_id() {
        return attachment_id;
    }

    public String getAttachment_path() {
        return attachment_path;
    }

    public void setAttachmeent_Type(String attachmeent_Type) {
        this.attachmeent_Type = attachmeent_Type;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    public void setAttachment_path(String attachment_path) {
        this.attachment_path = attachment_path;
    }

    public String getAttachment_Size() {
        return attachment_Size;
    }

    public void setAttachment_Size(String attachment_Size) {
        this.attachment_Size = attachment_Size;
    }
}

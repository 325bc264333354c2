/*
 * Holds a MIME type and caption text for an attachment. Both can be set together in the
 * constructor or one at a time through setters. It is Serializable, so instances can be passed
 * through Java serialization.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

import java.io.Serializable;

public class AttachmentDetail implements Serializable {

    String mimeType;
    String captionText;

    public AttachmentDetail(String mimeType, String captionText) {
        this.mimeType = mimeType;
        this.captionText = captionText;
    }
    public String getCaptionText() {
        return captionText;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


}

/*
 * Pairs a file name with its content held as a Base64 text string. Nothing here encodes, decodes
 * or checks either value, so callers must do the conversion and validation themselves.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class TaskAttachments implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String base64String;
    private String fileName;

    public String getBase64String() {
        return base64String;
    }

    public String getFileName() {
        return fileName;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

/*
 * Holds one answer to a form detail as raw bytes, along with a type tag and the ids that
 * AssessQueryWriter.writeDetails copies into XML attributes. The setters for the session id and
 * the value guard against null, so the writer always sees a session id string and a value that is
 * either non-null or never set.
 */
package com.pelnerel.downloadforms;

import java.io.Serializable;

public class AssessDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    String mFormDetail_id;
    String mDetailId;
    String mId;
    String mSession_id, mAssessment_id;
    /**
     * The raw answer bytes. writeDetails decodes them as text or Base64-encodes them, depending on
     * valueType.
     */
    private byte[] mValue;
    String valueType;
    String base64Data;
    /**
     * Flags read directly by writeDetails. When a flag equals 1, it adds an empty InstructorName
     * or InstructorId attribute for TEXT, DATE and NUMBER details.
     */
    int isAssessorName;
    int isAssessorId;


    public String getBase64Data() {
        return base64Data;
    }

    public String getValueType() {
        return valueType;
    }

    public String getmDetailId() {
        return mDetailId;
    }

    public String getmFormDetail_id() {
        return mFormDetail_id;
    }

    public String getmSession_id() {
        return mSession_id;
    }

    public byte[] getmValue() {
        return mValue;
    }

    public void setBase64Data(String base64Data) {
        this.base64Data = base64Data;
    }

    public void setIsAssessorId(int isAssessorId) {
        this.isAssessorId = isAssessorId;
    }

    public void setIsAssessorName(int isAssessorName) {
        this.isAssessorName = isAssessorName;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setmDetailId(String mDetailId) {
        this.mDetailId = mDetailId;
    }

    public void setmFormDetail_id(String mFormDetail_id) {
        this.mFormDetail_id = mFormDetail_id;
    }

    /**
     * A null session id is stored as "", so writeDetails always writes a string attribute for
     * mSession_id.
     */
    public void setmSession_id(String mSession_id) {
        if (mSession_id != null) {
            this.mSession_id = mSession_id;
        } else this.mSession_id = "";

    }

    /**
     * A null argument is ignored rather than stored, so a value set earlier stays in place.
     */
    public void setmValue(byte[] mValue) {
        if (mValue != null)
            this.mValue = mValue;
    }
}

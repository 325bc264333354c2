/*
 * Serializable holder for one form detail answer. It resembles the copy in downloadforms, but it
 * uses mId and mAssessment_id where that copy has mDetailId, and it offers getters for the
 * assessor flags. All fields are private except the two int flags. As in that copy, a null session
 * id becomes "" and a null value is ignored.
 */
package com.pelnerel.queries;

import java.io.Serializable;

public class AssessDetail implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mId;
    private String mFormDetail_id;
    private String mSession_id, mAssessment_id;
    private byte[] mValue;
    private String valueType;
    private String base64Data;
    /**
     * Package-private flags, 0 by default. They are exposed through getIsAssessorName and
     * getIsAssessorId.
     */
    int isAssessorName;
    int isAssessorId;


    public String getBase64Data() {
        return base64Data;
    }

    public int getIsAssessorId() {
        return isAssessorId;
    }

    public int getIsAssessorName() {
        return isAssessorName;
    }

    public String getValueType() {
        return valueType;
    }

    public String getmAssessment_id() {
        return mAssessment_id;
    }

    public String getmFormDetail_id() {
        return mFormDetail_id;
    }

    public String getmId() {
        return mId;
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

    public void setmAssessment_id(String mAssessment_id) {
        this.mAssessment_id = mAssessment_id;
    }

    public void setmFormDetail_id(String mFormDetail_id) {
        this.mFormDetail_id = mFormDetail_id;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Stores "" for null, so getmSession_id returns null only if this setter was never called.
     */
    public void setmSession_id(String mSession_id) {
        if (mSession_id != null) {
            this.mSession_id = mSession_id;
        } else this.mSession_id = "";

    }

    /**
     * A null argument leaves the earlier value in place. getmValue returns null only when no value
     * was ever set.
     */
    public void setmValue(byte[] mValue) {
        if (mValue != null)
            this.mValue = mValue;
    }
}

/*
 * Holds one assessment row that AssessQueryWriter.writeAssessments turns into an INSERT statement.
 * Five setters replace null with "" (manufactured, total score, comments, final grade and quality
 * description). Fields set through the other setters keep null, which escape() writes as the text
 * null; a null form id makes the writer throw. formName is read only from the first record of a
 * list. note and enabled are stored but not read by the writer.
 */
package com.pelnerel.downloadforms;

public class AssessmentRecord {

    private String mAssessmentFormId, mAssessmentStatus, mComments, unitUsed;
    private String loggerId;
    private String mFinalGradeId, mQualityDescription, totalScoreGained;
    private String manufactured, formName, mUuid;
    private String note;

/**
 * Package-private and true unless setEnabled(false) is called. Nothing in this file reads it.
 */
boolean enabled=true;

    public String getLoggerId() {
        return loggerId;
    }

    public String getManufactured() {
        return manufactured;
    }

    public String getTotalScoreGained() {
        return totalScoreGained;
    }

    public String getUnitUsed() {
        return unitUsed;
    }

    public String getMAssessmentFormId() {
        return mAssessmentFormId;
    }

    public String getMAssessmentStatus() {
        return mAssessmentStatus;
    }

    public String getMComments() {
        return mComments;
    }

    public String getMFinalGradeId() {
        return mFinalGradeId;
    }

    public String getFormName() {
        return formName;
    }

    public String getMQualityDescription() {
        return mQualityDescription;
    }

    public String getMUuid() {
        return mUuid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoggerId(String loggerId) {
        this.loggerId = loggerId;
    }

    public void setManufactured(String manufactured) {
        if (manufactured != null)
            this.manufactured = manufactured;
        else this.manufactured = "";
    }

    public void setTotalScoreGained(String totalScoreGained) {
        if (totalScoreGained != null)
            this.totalScoreGained = totalScoreGained;
        else this.totalScoreGained = "";
    }

    public void setUnitUsed(String unitUsed) {
        this.unitUsed = unitUsed;
    }

    public void setMAssessmentFormId(String mAssessmentFormId) {
        this.mAssessmentFormId = mAssessmentFormId;
    }

    public void setMAssessmentStatus(String mAssessmentStatus) {
        this.mAssessmentStatus = mAssessmentStatus;
    }

    /**
     * Mapping null to "" matters here: writeAssessments calls replace on the comments without a
     * null check.
     */
    public void setMComments(String mComments) {
        if (mComments != null)
            this.mComments = mComments;
        else this.mComments = "";
    }

    public void setMFinalGradeId(String mFinalGradeId) {
        if (mFinalGradeId != null)
            this.mFinalGradeId = mFinalGradeId;
        else this.mFinalGradeId = "";
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * Mapped to "", so a missing description is written as '' rather than 'null'.
     */
    public void setMQualityDescription(String mQualityDescription) {
        if (mQualityDescription != null)
            this.mQualityDescription = mQualityDescription;
        else this.mQualityDescription = "";
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMUuid(String mUuid) {
        this.mUuid = mUuid;
    }
}

/*
 * Tracks, for one assessment and form item, whether that item counts as assessed, stored as an
 * ORMLite row with foreign keys to both. The flag defaults to the inverse of the form item's
 * isAssessedByDefault value.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Class for holding all assessment items that are neither passed or failed.
 *
 */
public class AssessmentUnmarkedItem implements Serializable {
    public static final String ASSESSMENT_FIELD_NAME = "mAssessment_id";
    public static final String ASSESSMENT_FORM_ITEM_FIELD_NAME = "mAssessmentFormItem";
    private static final long serialVersionUID = 1L;
    /**
     * A Boolean object rather than a primitive, so null can mean "not set"; getAssessed resolves
     * that case from the form item.
     */
    @DatabaseField
    private Boolean mAssessed = null;
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField(columnName = ASSESSMENT_FORM_ITEM_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private AssessmentFormItem mAssessmentFormItem;
    @DatabaseField(columnName = ASSESSMENT_FIELD_NAME, foreign = true)
    private Assessment mAssessment;

    public AssessmentUnmarkedItem() {
    }

    public AssessmentUnmarkedItem(AssessmentFormItem formItem, Assessment assessment) {

        mAssessmentFormItem = formItem;
        mAssessment = assessment;
        // Requires a non-null formItem, because isAssessedByDefault is called on it. For an item
        // that is assessed by default, this stores false.
        mAssessed = !mAssessmentFormItem.isAssessedByDefault();
    }

    public Boolean getAssessed() {

        // A null flag, for example after setAssessed(null), falls back to the inverse of the form
        // item's default. That lookup needs mAssessmentFormItem to be non-null.
        if (mAssessed == null) {
            return !mAssessmentFormItem.isAssessedByDefault();
        }

        return mAssessed;
    }

    public Assessment getAssessment() {
        return mAssessment;
    }

    public AssessmentFormItem getAssessmentFormItem() {
        return mAssessmentFormItem;
    }

    public int getId() {
        return mId;
    }

    public void setAssessed(Boolean assessed) {
        mAssessed = assessed;
    }

    public void setAssessment(Assessment mAssessment) {
        this.mAssessment = mAssessment;
    }

    public void setAssessmentFormItem(AssessmentFormItem mAssessmentFormItem) {
        this.mAssessmentFormItem = mAssessmentFormItem;
    }
}

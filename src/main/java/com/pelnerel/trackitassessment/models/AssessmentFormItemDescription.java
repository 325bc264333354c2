/*
 * An ORMLite-stored titled description text for one AssessmentFormItem. Its foreign column points
 * back to the item, and these rows make up that item's descriptions collection. equals is not
 * overridden, so comparison is by object identity.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AssessmentFormItemDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Not auto-refreshed, so a description loaded by ORMLite carries only the item's id until that
     * item is refreshed separately.
     */
    @DatabaseField(foreign = true)
    private AssessmentFormItem mAssessmentFormItem ;

    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField
    private String mDescriptionTitle;

    @DatabaseField
    private String mDescription;


    /**
     * Calls the empty no-arg constructor first, then stores title, text and owning item; the
     * generated id stays 0 until insert.
     */
    public AssessmentFormItemDescription(String descriptionTitle, String description, AssessmentFormItem assessmentFormItem)
    {
        this() ;

        this.mDescriptionTitle = descriptionTitle;
        this.mDescription = description;
        this.mAssessmentFormItem = assessmentFormItem;
    }

    public AssessmentFormItemDescription()
    {

    }

    public AssessmentFormItem getAssessmentFormItem() {
        return mAssessmentFormItem;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionTitle() {
        return mDescriptionTitle;
    }

    public int getId() {
        return mId;
    }

    //setters

    public void setAssessmentFormItem(AssessmentFormItem mAssessmentFormItem) {
        this.mAssessmentFormItem = mAssessmentFormItem;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setDescriptionTitle(String mDescriptionTitle) {
        this.mDescriptionTitle = mDescriptionTitle;
    }
}

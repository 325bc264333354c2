/*
 * An ORMLite-stored grade entry, holding a grade id and a description, that belongs to an
 * AssessmentForm. equals and hashCode combine the generated row id with the grade id. So two
 * unsaved grades with the same grade id (both row id 0) are equal, but once inserted with
 * different row ids they are not.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AssessmentFormGrade implements Serializable {
    private static final long serialVersionUID = 1L;


    @DatabaseField(foreign = true)
    private AssessmentForm mAssessmentForm ;

    @DatabaseField(generatedId = true)
    private int mId ;

    @DatabaseField
    private String mGradeId;

    @DatabaseField
    private String mGradeDescription;

    public AssessmentFormGrade(){

    }

    /**
     * Unlike the other models, this constructor does not call this(); the no-arg constructor is
     * empty, so nothing differs.
     */
    public AssessmentFormGrade(String gradeId, String gradeDescription, AssessmentForm assessmentForm)
    {
        setGradeId(gradeId);
        setGradeDescription(gradeDescription);
        setAssessmentForm(assessmentForm);
    }


    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object instanceof AssessmentFormGrade) {
            AssessmentFormGrade gradeObj = (AssessmentFormGrade) object;
            // Row ids are compared first, so the other grade id is only read when the ids match;
            // in that case it must be non-null.
            if (gradeObj.getId() == getId() && gradeObj.getGradeId().equals(getGradeId())) {
                result = true;
            }
        }
        return result;
    }

    //getters

    public AssessmentForm getAssessmentForm() {
        return mAssessmentForm;
    }

    public String getGradeDescription() {
        return mGradeDescription;
    }

    public String getGradeId() {
        return mGradeId;
    }

    public int getId() {
        return mId;
    }

    //setters

    public void setAssessmentForm(AssessmentForm mAssessmentForm) {
        this.mAssessmentForm = mAssessmentForm;
    }

    public void setGradeDescription(String mGradeDescription) {
        this.mGradeDescription = mGradeDescription;
    }

    public void setGradeId(String mGradeId) {
        this.mGradeId = mGradeId;
    }

    //helper function used in comparation check

    @Override
    public int hashCode()
    {
        // Worked example: row id 3 and grade id "A" (hash 65) give 31*3+65 = 158.
        return 31 * mId + (mGradeId != null ? mGradeId.hashCode() : 0);
    }

}

/*
 * Stores one name/value policy pair for a form as an ORMLite table row, linked to its
 * AssessmentForm by a foreign key. Both strings start null and are filled by the setters or by the
 * three-argument constructor.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class for holding form specific policies.
 *
 */
@DatabaseTable
public class AssessmentFormPolicy implements Serializable {
    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField
    private String mPolicyName;

    @DatabaseField
    private String mPolicyValue;

    /**
     * This foreign field has no auto-refresh, so when a policy is read from the database ORMLite
     * fills in only the form's id. The form's other fields stay unset until that form is refreshed
     * or queried on its own.
     */
    @DatabaseField(foreign = true)
    private AssessmentForm mAssessmentForm;


    public AssessmentFormPolicy() {
        mPolicyName = null;
        mPolicyValue = null;
    }

    public void setAssessmentForm(AssessmentForm assessmentForm) {
        mAssessmentForm = assessmentForm;
    }

    public AssessmentForm getAssessmentForm() {
        return mAssessmentForm;
    }

    public int getId() {
        return mId;
    }

    public String getPolicyName() {
        return mPolicyName;
    }

    public String getPolicyValue() {
        return mPolicyValue;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPolicyName(String policyName) {
        mPolicyName = policyName;
    }

    public void setPolicyValue(String policyValue) {
        mPolicyValue = policyValue;
    }

    public AssessmentFormPolicy(AssessmentForm assessmentForm, String policyName, String policyValue) {
        mAssessmentForm = assessmentForm;
        mPolicyName = policyName;
        mPolicyValue = policyValue;
    }
}

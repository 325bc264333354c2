/*
 * Carries an assessment form's name, date, comments, marked events and recommendations. All are
 * plain strings with getter/setter pairs and no parsing or validation, so the date is accepted in
 * any text format.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class EmployeeAssessmentFormDetail implements Serializable{

    /**
     * With an explicit serialVersionUID, Java serialization does not compute one from the class
     * shape. Adding a field therefore does not by itself stop older serialized instances from
     * being read.
     */
    private static final long serialVersionUID = 1L;
    private String AssessmentFormDate ;

    public String getAssessmentFormName() {
        return AssessmentFormName;
    }

    public void setAssessmentFormName(String assessmentFormName) {
        AssessmentFormName = assessmentFormName;
    }

    public String getAssessmentFormDate() {
        return AssessmentFormDate;
    }

    public void setAssessmentFormDate(String assessmentFormDate) {
        AssessmentFormDate = assessmentFormDate;
    }

    public String getAssessmnetFormComments() {
        return AssessmnetFormComments;
    }

    public void setAssessmnetFormComments(String assessmnetFormComments) {
        AssessmnetFormComments = assessmnetFormComments;
    }

    public String getAssessmentFormMarkedEvents() {
        return AssessmentFormMarkedEvents;
    }

    public void setAssessmentFormMarkedEvents(String assessmentFormMarkedEvents) {
        AssessmentFormMarkedEvents = assessmentFormMarkedEvents;
    }

    public String getAssessmentFormRecommendations() {
        return AssessmentFormRecommendations;
    }

    public void setAssessmentFormRecommendations(String assessmentFormRecommendations) {
        AssessmentFormRecommendations = assessmentFormRecommendations;
    }

    private String AssessmentFormName;
    private String AssessmnetFormComments;
    private String AssessmentFormMarkedEvents;
    private String AssessmentFormRecommendations;
}

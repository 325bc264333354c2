/*
 * Holds one person's history as three lists of nested records (trainings, assessments and
 * incidents) alongside the person's id, with every value kept as a String. The lists start empty,
 * and the getters return the live list objects, so a caller can fill them by adding to
 * getmTrainings() and the others without calling a setter. The nested classes are inner, not
 * static, so each entry must be created through an existing instance, as in details.new
 * Incidents().
 */
package com.pelnerel.trackitassessment.utilities;

import java.util.ArrayList;

public class HistoryDetails {
    private String PersonId;
    /**
     * Each of the three lists is initialised here, so a new object never hands out a null list; a
     * setter can still replace one with null, after which the matching getter returns null.
     */
    private ArrayList<Trainings> mTrainings =new ArrayList<>();
    private ArrayList<Assessments> mAssessments =new ArrayList<>();
    private ArrayList<Incidents> mIncidents =new ArrayList<>();

    public String getPersonId() {
        return PersonId;
    }

    public ArrayList<Assessments> getmAssessments() {
        return mAssessments;
    }

    public ArrayList<Incidents> getmIncidents() {
        return mIncidents;
    }

    public ArrayList<Trainings> getmTrainings() {
        return mTrainings;
    }

    public void setPersonId(String personId) {
        PersonId = personId;
    }

    /**
     * Replaces the list reference instead of copying its entries, so later changes to the caller's
     * list show up here too.
     */
    public void setmAssessments(ArrayList<Assessments> mAssessments) {
        this.mAssessments = mAssessments;
    }

    public void setmIncidents(ArrayList<Incidents> mIncidents) {
        this.mIncidents = mIncidents;
    }

    public void setmTrainings(ArrayList<Trainings> mTrainings) {
        this.mTrainings = mTrainings;
    }

    /**
     * One incident entry; the date is stored as received, with no parsing or format check.
     */
    public class Incidents{
        private String IncidentClassification;
        private String IncidentCode;
        private String IncidentDate;

        public String getIncidentClassification() {
            return IncidentClassification;
        }

        public String getIncidentCode() {
            return IncidentCode;
        }

        public String getIncidentDate() {
            return IncidentDate;
        }

        public void setIncidentClassification(String incidentClassification) {
            IncidentClassification = incidentClassification;
        }

        public void setIncidentCode(String incidentCode) {
            IncidentCode = incidentCode;
        }

        public void setIncidentDate(String incidentDate) {
            IncidentDate = incidentDate;
        }
    }
    /**
     * One assessment entry; all five fields are plain text set independently, and nothing links
     * them.
     */
    public class Assessments{
        private String AssessmentDate;
        private String AssessmentFormName;
        private String Comments;
        private String MarkedEvents;
        private String Recommendation;

        public String getAssessmentDate() {
            return AssessmentDate;
        }

        public String getAssessmentFormName() {
            return AssessmentFormName;
        }

        public String getComments() {
            return Comments;
        }

        public String getMarkedEvents() {
            return MarkedEvents;
        }

        public String getRecommendation() {
            return Recommendation;
        }

        public void setAssessmentDate(String assessmentDate) {
            AssessmentDate = assessmentDate;
        }

        public void setAssessmentFormName(String assessmentFormName) {
            AssessmentFormName = assessmentFormName;
        }

        public void setComments(String comments) {
            Comments = comments;
        }

        public void setMarkedEvents(String markedEvents) {
            MarkedEvents = markedEvents;
        }

        public void setRecommendation(String recommendation) {
            Recommendation = recommendation;
        }
    }
    /**
     * One training entry pairing a course with its date, both as plain strings.
     */
    public class Trainings{
        private String TrainingCourse;
        private String TrainingDate;

        public String getTrainingCourse() {
            return TrainingCourse;
        }

        public String getTrainingDate() {
            return TrainingDate;
        }

        public void setTrainingCourse(String trainingCourse) {
            TrainingCourse = trainingCourse;
        }

        public void setTrainingDate(String trainingDate) {
            TrainingDate = trainingDate;
        }
    }
}

/*
 * Describes an unfinished assessment: its name and date, who has locked it and the lock status,
 * and the name and path of its XML file, all held as strings. It has no database annotations and
 * does not implement Serializable.
 */
package com.pelnerel.trackitassessment.models;

public class IncompleteAssessments {

    /**
     * Package-private fields, so other classes in this package can read or write them without the
     * accessors.
     */
    String assessDate;
    String assessLockedBy;
    /**
     * A free-form string; this class enforces no set of allowed status values.
     */
    String assessLockingStatus;
    String assessName;

    public String getAssessXmlName() {
        return assessXmlName;
    }

    public void setAssessXmlName(String assessXmlName) {
        this.assessXmlName = assessXmlName;
    }

    String assessXmlName;

    public String getAssessXmlPath() {
        return assessXmlPath;
    }

    public void setAssessXmlPath(String assessXmlPath) {
        this.assessXmlPath = assessXmlPath;
    }

    String assessXmlPath;


    public String getAssessDate() {
        return assessDate;
    }
    public void setAssessDate(String assessDate) {
        this.assessDate = assessDate;
    }

    public String getAssessLockedBy() {
        return assessLockedBy;
    }

    public void setAssessLockedBy(String assessLockedBy) {
        this.assessLockedBy = assessLockedBy;
    }

    public String getAssessLockingStatus() {
        return assessLockingStatus;
    }

    public void setAssessLockingStatus(String assessLockingStatus) {
        this.assessLockingStatus = assessLockingStatus;
    }

    public String getAssessName() {
        return assessName;
    }

    public void setAssessName(String assessName) {
        this.assessName = assessName;
    }
}

/*
 * Represents one assessment session as an ORMLite row. It points to its Assessment through an
 * auto-refreshed foreign key and keeps start and finish dates plus the instructor's name and id.
 * It also exposes three foreign collections, which ORMLite fills with the events, sensor records
 * and details whose rows refer back to this session. The two-argument constructor sets the
 * assessment and the start date; the finish date stays null until setSessionFinishDate is called.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Class for holding a current assessment session.
 *
 */
@DatabaseTable
public class AssessmentSession implements Serializable {
    public static final String ASSESSMENT_ID_FIELD_NAME = "mAssessment_id";
    public static final String ASSESSMENT_SESSION_END_DATE_FIELD_NAME = "mSessionFinishDate";
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so a session built in code returns an empty collection here. The
     * other two collections have no initializer and read as null on such a session.
     */
    @ForeignCollectionField
    private final Collection<AssessmentEvent> mAssessmentEvents = new ArrayList<>();
    @ForeignCollectionField
    private Collection<AssessmentSensorData> mAssessmentSensorData;


    /**
     * The column name is set explicitly to match ASSESSMENT_ID_FIELD_NAME. Auto-refresh loads the
     * whole Assessment whenever a session is read.
     */
    @DatabaseField(columnName = ASSESSMENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
    private Assessment mAssessment;
    @ForeignCollectionField
    private Collection<AssessmentDetail> mAssessmentSessionDetails;
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField()
    private String instructorName;
    @DatabaseField()
    private String instructorId;
    @DatabaseField
    private Date mSessionStartDate = null;
    @DatabaseField(columnName = ASSESSMENT_SESSION_END_DATE_FIELD_NAME)
    private Date mSessionFinishDate = null;

    public AssessmentSession() {
        // Empty constructor needed for Ormlite database
    }

    public AssessmentSession(Assessment assessment, Date startDate) {

        this();
        setAssessment(assessment);
        setSessionStartDate(startDate);
    }

    public Assessment getAssessment() {
        return mAssessment;
    }

    public Collection<AssessmentEvent> getAssessmentEvents() {
        return mAssessmentEvents;
    }

    public Collection<AssessmentSensorData> getAssessmentSensorData() {
        return mAssessmentSensorData;
    }

    public Collection<AssessmentDetail> getAssessmentSessionDetails() {
        return mAssessmentSessionDetails;
    }

    public int getId() {
        return mId;
    }

    public String getInstructorId() {
        return instructorId;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public Date getSessionFinishDate() {
        return mSessionFinishDate;
    }

    public Date getSessionStartDate() {
        return mSessionStartDate;
    }

    public void setAssessment(Assessment assessment) {
        mAssessment = assessment;
    }

    /**
     * A null id is stored as an empty string, so after this setter getInstructorId returns ""
     * rather than null. It still returns null if the setter was never called.
     */
    public void setInstructorId(String instructorId) {

        if (instructorId != null) {
            this.instructorId = instructorId;
        } else {
            this.instructorId = "";
        }
    }

    public void setSessionFinishDate(Date sessionFinishDate) {
        mSessionFinishDate = sessionFinishDate;
    }

    public void setSessionStartDate(Date sessionStartDate) {
        mSessionStartDate = sessionStartDate;
    }
}

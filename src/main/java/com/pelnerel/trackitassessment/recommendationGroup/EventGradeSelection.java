/*
 * ORMLite table that links one event id to one grade id for an Assessment, with an id that the
 * database generates on insert. The assessment column uses an explicit SQL definition: a reference
 * to Assessment with ON DELETE CASCADE.
 */
package com.pelnerel.trackitassessment.recommendationGroup;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.models.Assessment;

import java.io.Serializable;

@DatabaseTable
public class EventGradeSelection implements Serializable {
    @DatabaseField(generatedId = true)
    int mId;
    /**
     * As an ORMLite foreign field without auto-refresh, only the Assessment's id is stored and
     * read back into the object.
     */
    @DatabaseField(columnDefinition = "mAssessment_id INTEGER REFERENCES Assessment ON DELETE CASCADE", foreign = true)
    private Assessment mAssessment;
    /**
     * A fixed version id keeps serialized objects readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField
    String eventId;
    @DatabaseField
    String gradeId;

    public String getEventId() {
        return eventId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public Assessment getmAssessment() {
        return mAssessment;
    }

    public int getmId() {
        return mId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setmAssessment(Assessment mAssessment) {
        this.mAssessment = mAssessment;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}

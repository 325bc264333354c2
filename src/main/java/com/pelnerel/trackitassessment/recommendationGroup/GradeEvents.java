/*
 * ORMLite table of events tied to an AssessmentForm, each with an event id, a display name and a
 * sequence value. All three values are strings, and no id column is declared.
 */
package com.pelnerel.trackitassessment.recommendationGroup;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.models.AssessmentForm;

import java.io.Serializable;

@DatabaseTable
public class GradeEvents implements Serializable {
    private static final long serialVersionUID = 1L;
    @DatabaseField(foreign = true)
    private AssessmentForm mForm;

    public AssessmentForm getmForm() {
        return mForm;
    }

    @DatabaseField
    String eventId;
    @DatabaseField
    String eventName;
    /**
     * Stored as text, so ordering by this column compares characters: "10" sorts before "9".
     */
    @DatabaseField
    String sequence;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getSequence() {
        return sequence;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setmForm(AssessmentForm mForm) {
        this.mForm = mForm;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}

/*
 * ORMLite table holding a comment and a score, both kept as text, for one grade and event pair of
 * an AssessmentForm. No id field is declared, so ORMLite's id-based DAO calls such as update or
 * deleteById cannot be used for this class. It is Serializable, so whole objects can be passed
 * around.
 */
package com.pelnerel.trackitassessment.recommendationGroup;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.models.AssessmentForm;

import java.io.Serializable;

@DatabaseTable
public class GradeEventComments implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only the form's id is stored in this column; the other fields of the returned AssessmentForm
     * are filled only when the form is refreshed.
     */
    @DatabaseField(foreign = true)
    private AssessmentForm mForm;

    public AssessmentForm getmForm() {
        return mForm;
    }

    @DatabaseField
    private String gradeId;
    @DatabaseField
    private String eventId;
    @DatabaseField
    private String comment;
    @DatabaseField
    private String score;



    public String getComment() {
        return comment;
    }

    public String getEventId() {
        return eventId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getScore() {
        return score;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setmForm(AssessmentForm mForm) {
        this.mForm = mForm;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


}

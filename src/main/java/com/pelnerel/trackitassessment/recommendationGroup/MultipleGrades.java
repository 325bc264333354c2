/*
 * ORMLite table of grades tied to an AssessmentForm, each with a grade id, a name, a sequence
 * value and a score, all kept as strings. The form reference is a foreign field, so only the
 * form's id is stored in its column. Fields are declared after their accessors, which ORMLite does
 * not depend on.
 */
package com.pelnerel.trackitassessment.recommendationGroup;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.models.AssessmentForm;

import java.io.Serializable;

@DatabaseTable
public class MultipleGrades implements Serializable {
    private static final long serialVersionUID = 1L;
    @DatabaseField
    private String gradeId;

    public AssessmentForm getAssessmentForm() {
        return mForm;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getGradeSeq() {
        return gradeSeq;
    }

    public String getScore() {
        return score;
    }

    public void setAssessmentForm(AssessmentForm mForm) {
        this.mForm = mForm;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setGradeSeq(String gradeSeq) {
        this.gradeSeq = gradeSeq;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @DatabaseField
    private String gradeName;
    @DatabaseField
    private String gradeSeq;
    @DatabaseField
    private String score;

    @DatabaseField(foreign = true)
    private AssessmentForm mForm;


    /**
     * Defers to Object's identity hash, and equals is not overridden, so two rows loaded with the
     * same gradeId count as different keys in a HashSet.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

/*
 * An ORMLite-stored page of an assessment form, holding a page id, a name and a core-skill flag
 * kept as text. It links to its AssessmentForm through the column named by ASSESSMENT_ID_FIELDNAME
 * and owns a foreign collection of categories. The no-arg constructor installs an empty list, and
 * the four-argument constructor calls it first. Neither equals nor hashCode is overridden.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class AssessmentFormPage implements Serializable  {

    /**
     * Column names exposed so queries can filter by owning form or by row id without repeating the
     * text.
     */
    public static final String ASSESSMENT_ID_FIELDNAME = "mAssessmentForm_id";
    public static final String ID_FIELDNAME            = "mId";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = ASSESSMENT_ID_FIELDNAME , foreign = true)
    private AssessmentForm mAssessmentForm ;

    @DatabaseField(columnName = ID_FIELDNAME , generatedId = true)
    private int mId ;

    @DatabaseField
    private String mPageId  = null;

    /**
     * The flag is kept as text, not a boolean, and starts null.
     */
    @DatabaseField
    private String isCoreSkill = null;

    @DatabaseField
    private String mPageName  = null;

    //Collections

    @ForeignCollectionField
    private Collection<AssessmentFormCategory> mAssessmentCategories  = null ;

    public AssessmentFormPage()
    {
        // Replaces the null initialiser with an empty list, so a page built in memory never
        // returns null categories. ORMLite also creates pages through this constructor when
        // reading rows.
        setAssessmentCategories(new ArrayList<AssessmentFormCategory>());
    }

    public Collection<AssessmentFormCategory> getAssessmentCategories() {
        return mAssessmentCategories;
    }

    public AssessmentForm getAssessmentForm() {
        return mAssessmentForm;
    }

    public int getId() {
        return mId;
    }

    public String getIsCoreSkill() {
        return isCoreSkill;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getPageName() {
        return mPageName;
    }

    //setters

    public void setAssessmentCategories(Collection<AssessmentFormCategory> mAssessmentCategories) {
        this.mAssessmentCategories = mAssessmentCategories;
    }

    public void setAssessmentForm(AssessmentForm mAssessmentForm) {
        this.mAssessmentForm = mAssessmentForm;
    }

    public void setIsCoreSkill(String isCoreSkill) {
        this.isCoreSkill = isCoreSkill;
    }

    public void setPageId(String mPageId) {
        this.mPageId = mPageId;
    }

    public void setPageName(String mPageName) {
        this.mPageName = mPageName;
    }

    public AssessmentFormPage(String pageId , String isCoreSkill, String pageName , AssessmentForm assessmentForm)
    {
        // Runs this() first so the category list exists before the other fields are set.
        this();
        setPageId(pageId);
        setPageName(pageName);
        setIsCoreSkill(isCoreSkill);
        setAssessmentForm(assessmentForm);

    }


}

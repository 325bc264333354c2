/*
 * An ORMLite-stored, serializable record for one detail field of an assessment form, tied to its
 * AssessmentForm through a foreign column. It keeps the field's kind, level, auto-populate mode
 * and query, visibility, required flag, current value and default value. equals and hashCode both
 * key on the detail id, ignoring case, plus the owning form's id. As a result, two rows with the
 * same detail id under one form count as equal even when their generated ids differ.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AssessmentFormDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    //region ENUM
    public enum AutoPopulateMode {
        ONUPLOAD, NEVER
    }

    public enum DetailType {
        TEXT , NUMBER, DATE, LIST ,INK ,TIME , MAP, DATE_TIME ,ENROLL,BUS_STOP_MAP
    }

    public enum DetailLevel {
        ASSESSMENT, SESSION
    }

    //endregion

    @DatabaseField(foreign = true)
    private AssessmentForm mAssessmentForm ;

    @DatabaseField
    private String mAutoPopulateQuery ;

    /**
     * Column default is true, but a Java object made by either constructor starts with false until
     * setmVisible is called or the row is read back.
     */
    @DatabaseField(defaultValue = "true")
    private boolean mVisible ;

    /**
     * The column default is the text "false", even though this field holds free text rather than a
     * flag.
     */
    @DatabaseField(defaultValue = "false")
    private String value ;

    /**
     * Filled in by ORMLite on insert and 0 before that; it plays no part in equals or hashCode.
     */
    @DatabaseField(generatedId = true)
    private int mId ;

    @DatabaseField
    private String mDetailId ;

    @DatabaseField
    private String  mDetailName;

    /**
     * ORMLite stores enum fields by constant name by default, so renaming a constant in the enums
     * above stops older rows from reading back.
     */
    @DatabaseField
    private AutoPopulateMode mAutoPopulateMode ;

    @DatabaseField
    private DetailType mDetailType ;

    @DatabaseField
    private DetailLevel mDetailLevel ;

    @DatabaseField
    private boolean mRequired;

    @DatabaseField
    private String defaultValue;


    public AssessmentFormDetail(){

    }

    /**
     * Private, so the detail id and name can only be set through the four-argument constructor or
     * by ORMLite when loading.
     */
    private void setDetailId(String mDetailId) {
        this.mDetailId = mDetailId;
    }

    private void setDetailName(String mDetailName) {
        this.mDetailName = mDetailName;
    }

    /**
     * Sets only id, name, type and form. Mode, level, query, value and default value stay null,
     * and required and visible stay false.
     */
    public AssessmentFormDetail(String detailId, String detailName, DetailType detailType, AssessmentForm assessmentForm )
    {
        this() ;
        setDetailId(detailId);
        setDetailName(detailName);
        setDetailType(detailType);
        setAssessmentForm(assessmentForm);

    }

    /**
     * The other object's detail id and both forms must be non-null, or a NullPointerException is
     * thrown. For example, ids "ABC" and "abc" under forms with the same id are equal.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object instanceof AssessmentFormDetail) {
            AssessmentFormDetail categoryObj = (AssessmentFormDetail)object;
            if(categoryObj.getDetailId().equalsIgnoreCase(getDetailId()) &&
                    categoryObj.getAssessmentForm().getId() == this.getAssessmentForm().getId()) {
                result = true;
            }
        }
        return result;
    }



    //getters

    public AssessmentForm getAssessmentForm() {
        return mAssessmentForm;
    }

    public AutoPopulateMode getAutoPopulateMode() {
        return mAutoPopulateMode;
    }

    public String getAutoPopulateQuery() {
        return mAutoPopulateQuery;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDetailId() {
        return mDetailId;
    }

    public DetailLevel getDetailLevel() {
        return mDetailLevel;
    }

    public String getDetailName() {
        return mDetailName;
    }

    public DetailType getDetailType() {
        return mDetailType;
    }

    public int getId() {
        return mId;
    }

    public boolean getRequired() {
        return mRequired;
    }

    public String getValue() {
        return value;
    }

    public boolean ismVisible() {
        return mVisible;
    }

    //setters

    public void setAssessmentForm(AssessmentForm mAssessmentForm) {
        this.mAssessmentForm = mAssessmentForm;
    }

    public void setAutoPopulateMode(AutoPopulateMode mAutoPopulateMode) {
        this.mAutoPopulateMode = mAutoPopulateMode;
    }

    public void setAutoPopulateQuery(String mAutoPopulateQuery) {
        this.mAutoPopulateQuery = mAutoPopulateQuery;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDetailLevel(DetailLevel mDetailLevel) {
        this.mDetailLevel = mDetailLevel;
    }

    public void setDetailType(DetailType mDetailType) {
        this.mDetailType = mDetailType;
    }

    public void setRequired(boolean mRequired) {
        this.mRequired = mRequired;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setmVisible(boolean mVisible) {
        this.mVisible = mVisible;
    }

    //helper function used in comparation check

    @Override
    public int hashCode()
    {
        // Mirrors the case-insensitive match in equals, so ids differing only in case hash alike.
        // Worked example: for "Ab" under form id 4, the loop gives 31*0+97=97, then 31*97+98=3105,
        // and the form step gives 31*3105+4=96259.
        int hash = 0;
        String detailId = getDetailId();
        if (detailId != null) {
            for (int i = 0; i < detailId.length(); ) {
                int cp = detailId.codePointAt(i);
                // Upper-casing and then lower-casing each code point follows the per-character
                // rule of equalsIgnoreCase.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
                // Advancing by charCount keeps a surrogate pair together as one code point.
                i += Character.charCount(cp);
            }
        }
        // A null form is skipped here, so hashing still works even though equals would fail on it.
        if (getAssessmentForm() != null) {
            hash = 31 * hash + getAssessmentForm().getId();
        }
        return hash;
    }

}

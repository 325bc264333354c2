/*
 * Maps a quality entry to an ORMLite table whose column names are set explicitly in the
 * annotations. The public constants repeat those names so query code can refer to the same
 * columns. The generated id, a string quality id, an integer common id and a description are plain
 * getter/setter pairs.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class for holding information about a user quality.
 *
 */
@DatabaseTable
public class AssessmentQualities implements Serializable {
    /**
     * These constants hold the column names used by the annotations below, so queries can use
     * them.
     */
    public static final String ASSESSMENT_COMMON_ID = "ASSESSMENT_COMMON_ID";
    public static final String ASSESSMENT_QUALITY_DESCRIPTION = "ASSESSMENT_QUALITY_DESCRIPTION";
    public static final String ASSESSMENT_QUALITY_ID = "ASSESSMENT_QUALITY_ID";


    /**
     * Column name used for the generated id mId.
     */
    public static final String USER_QUALITY_FIELD_NUMBER = "USER_QUALITY_FIELD_NUMBER";
    private static final long serialVersionUID = 1L;
    @DatabaseField(generatedId = true, columnName = "USER_QUALITY_FIELD_NUMBER")
    private int mId;
    @DatabaseField(columnName = "ASSESSMENT_QUALITY_ID")
    private String mQualityId;

    /**
     * This is a primitive int, so a row saved without calling setmCommonId is stored with 0.
     */
    @DatabaseField(columnName = "ASSESSMENT_COMMON_ID")
    private int mCommonId;
    @DatabaseField(columnName = "ASSESSMENT_QUALITY_DESCRIPTION")
    private String mQualityDescription;

    public AssessmentQualities() {
    }

    public int getmCommonId() {
        return mCommonId;
    }

    public int getmId() {
        return mId;
    }

    public String getmQualityDescription() {
        return mQualityDescription;
    }

    public String getmQualityId() {
        return mQualityId;
    }

    public void setmCommonId(int mCommonId) {
        this.mCommonId = mCommonId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public void setmQualityDescription(String mQualityDescription) {
        this.mQualityDescription = mQualityDescription;
    }

    public void setmQualityId(String mQualityId) {
        this.mQualityId = mQualityId;
    }

    /**
     * Sets only the quality id and the description, through their setters. The common id stays 0,
     * and mId stays 0 until ORMLite assigns a generated value on insert.
     */
    public AssessmentQualities(String mQualityId, String mQualityDescription, AssessmentForm mAssessmentForm) {
        this.setmQualityId(mQualityId);
        this.setmQualityDescription(mQualityDescription);
    }
}

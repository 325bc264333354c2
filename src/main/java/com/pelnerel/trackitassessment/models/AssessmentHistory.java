/*
 * Records that an assessed person, identified by id and name, has a cached file attached. It is
 * stored as an ORMLite row whose foreign key points at a FileCache row.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class for holding current historical actions associated with an assessment.
 *
 */
@DatabaseTable
public class AssessmentHistory implements Serializable {

    public static final String ASSESSMENT_HISTORY_ASSESSED_ID_FIELD_NAME = "mAssessedId";

    /**
     * Matches the column name ORMLite gives the foreign mCachedFile field by default, which is its
     * field name plus "_id", so queries can filter history rows by cached file.
     */
    public static final String ASSESSMENT_HISTORY_FILECACHE_FIELD_NAME = "mCachedFile_id";

    private static final long serialVersionUID = 1L;

    /**
     * With foreignAutoRefresh, reading a history row also loads the full FileCache record, not
     * just its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private FileCache mCachedFile;

    @DatabaseField(generatedId = true)
    private int mId;

    @DatabaseField
    private String mAssessedId;

    @DatabaseField
    private String mAssessedName;

    public AssessmentHistory(){
    }

    public String getAssessedId() {
        return mAssessedId;
    }

    public String getAssessedName() { return mAssessedName;}

    public FileCache getCachedFile() {
        return mCachedFile;
    }

    public int getId() {
        return mId;
    }

    public void setAssessedId(String assessedId) {
        mAssessedId = assessedId;
    }

    public void setAssessedName(String assessedName) {
        mAssessedName = assessedName;
    }

    public void setCachedFile(FileCache cachedFile) {
        mCachedFile = cachedFile;
    }

    public AssessmentHistory(FileCache cachedFile, String assessedId, String assessedName) {
        mAssessedId = assessedId;
        mCachedFile = cachedFile;
        mAssessedName = assessedName;
    }
}

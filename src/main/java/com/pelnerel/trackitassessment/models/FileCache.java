package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Class for holding a temporarily cached file that needs to be stored for later use.
 *
 */
@DatabaseTable
public class FileCache implements Serializable {

    /**
     * Each constant equals a field name, which ORMLite uses as the column name. Rename both
     * together.
     */
    public static final String FILECACHE_FILENAME_DATE_FIELD_NAME = "mFilename";

    public static final String FILECACHE_STORED_DATE_FIELD_NAME = "mDateStored";

    public static final String FILECACHE_TTL_DATE_FIELD_NAME = "mTtl";

    public static final String FILECACHE_UNIQUE_ID_FIELD_NAME = "mUniqueId";

    private static final long serialVersionUID = 1L;

    /**
     * 0 until ORMLite inserts the row.
     */
    @DatabaseField(generatedId = true)
    private int mId;

    /**
     * The unique ID of the file.
     */
    @DatabaseField
    private String mUniqueId;

    /**
     * The time that the file should be removed.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mTtl;

    /**
     * The filename of the file.
     */
    @DatabaseField
    private String mFilename;

    /**
     * The date the file was stored.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date mDateStored;

    public FileCache() {
        // Empty constructor needed for ormlite database
    }

    public Date getDateStored() {
        return mDateStored;
    }

    public String getFilename() {
        return mFilename;
    }

    public int getId() {
        return mId;
    }

    public Date getTtl() {
        return mTtl;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public void setDateStored(Date dateStored) {
        mDateStored = dateStored;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public void setTtl(Date ttl) {
        mTtl = ttl;
    }

    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    /**
     * The stored date is taken at construction, not at insert. The ttl is an absolute Date, so a 1
     * hour lifetime means now plus 3600000 ms.
     */
    public FileCache(String uniqueId, Date ttl, String filename) {
        mUniqueId = uniqueId;

        mTtl = ttl;
        mFilename = filename;
        mDateStored = new Date();
    }
}

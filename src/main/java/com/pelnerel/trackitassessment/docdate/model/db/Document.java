package com.pelnerel.trackitassessment.docdate.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A document of the document screen, stored in the Document table. Rows are written and read with
 * raw SQL in DatabaseHelper, so the column names must match it: the date is kept in "Date", the
 * item type in "Type", the version in "Version" and the AWS file name in "Link". parentId holds
 * the id of the card (document type) the document belongs to.
 */
@DatabaseTable
public class Document {

    /**
     * Row key. Inserts leave it out, so the database assigns it; nothing reads it.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "DocId")
    private String docId;
    @DatabaseField(columnName = "DocName")
    private String docName;
    @DatabaseField(columnName = "Date")
    private String docDate;
    @DatabaseField(columnName = "Type")
    private String itemType;
    @DatabaseField(columnName = "ParentId")
    private String parentId;
    @DatabaseField(columnName = "Version")
    private String docVersion;
    @DatabaseField(columnName = "Link")
    private String docLink;

    public String getDocDate() {
        return docDate;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocLink() {
        return docLink;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocVersion() {
        return docVersion;
    }

    public String getItemType() {
        return itemType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocVersion(String docVersion) {
        this.docVersion = docVersion;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}

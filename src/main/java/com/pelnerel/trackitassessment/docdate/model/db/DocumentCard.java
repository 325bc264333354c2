package com.pelnerel.trackitassessment.docdate.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A document category (folder) of the document screen, stored in the DocumentCard table. Rows are
 * written and read with raw SQL in DatabaseHelper, so the column names must match it. Kotlin
 * callers use the getters and setters as properties (cardId, cardName, parentId, hasChild,
 * selected).
 */
@DatabaseTable
public class DocumentCard {

    /**
     * Row key. Inserts leave it out, so the database assigns it.
     */
    @DatabaseField(columnName = "Id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "CardId")
    private String cardId;
    @DatabaseField(columnName = "CardName")
    private String cardName;
    @DatabaseField(columnName = "ParentId")
    private String parentId;
    /**
     * "Yes" when the card has child cards.
     */
    @DatabaseField(columnName = "HasChild")
    private String hasChild;
    /**
     * Display state of the folder list only; not stored.
     */
    private boolean selected;

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getHasChild() {
        return hasChild;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Serializable pair of an item id and its last score, both ints that default to 0 when unset.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class CustomInputUndo implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Package-private, so code in the same package can read these without the getters.
     */
    int itemId,lastscore;


    public int getLastscore() {
        return lastscore;
    }

    public void setLastscore(int lastscore) {
        this.lastscore = lastscore;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

}

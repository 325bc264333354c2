package com.pelnerel.trackitassessment.models;

/**
 * Tag carried by the views of the roadeo (cone and course) scoring dialogs. itemId is the form
 * item the view scores, count is its current touch count and id tells the views of one dialog
 * apart, for example so undo can find the last touched view.
 */
public class RoadeoModel {

    private String itemId;
    private int count;
    private int id;

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}

/*
 * Serializable pair of a string id and a selected position. The position is an Integer, so unlike
 * a primitive int it reads as null when never set.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class Demo implements Serializable{

    private static final long serialVersionUID = 1L;
    private String id;
    private Integer selected_position;


    public String getId() {
        return id;
    }

    public Integer getSelected_position() {
        return selected_position;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected_position(Integer selected_position) {
        this.selected_position = selected_position;
    }


}

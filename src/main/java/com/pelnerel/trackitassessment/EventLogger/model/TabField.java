/*
 * Serializable description of one field on a tab, holding its name, label, data type, field type,
 * current value, extra data and display position. S3FileTransferHelper writes an uploaded object's
 * key into value.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

public class TabField implements Serializable {
    private String dataType;
    private String label;
    private String name;
    private String value;
    /**
     * fieldType and displaySequence have no accessor and appear only in toString; label has a
     * getter but no setter.
     */
    private String fieldType;
    private String extraData;
    private int displaySequence;

    public String getDataType() {
        return dataType;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration-independent order, starting with name and ending
        // with displaySequence, with nulls shown as null.
        return "TabField{" +
                "name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", dataType='" + dataType + '\'' +
                ", value='" + value + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", extraData='" + extraData + '\'' +
                ", displaySequence=" + displaySequence +
                '}';
    }
}

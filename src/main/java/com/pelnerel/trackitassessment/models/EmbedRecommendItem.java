package com.pelnerel.trackitassessment.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One recipient of a recommendation mail: a manager or a manager group. Not an ORMLite table. It
 * travels as a Parcelable in the mail-list intent extras and is kept in the Serializable
 * Assessment, so it implements both. Fields travel in the fixed order id, name, type, checked.
 */
public class EmbedRecommendItem implements Parcelable, Serializable {

    private String id;
    private String name;
    /**
     * "Group" for a manager group, "Manager" for a manager.
     */
    private String type;
    /**
     * Selection state of the recipient list row; false until set.
     */
    private boolean checked;

    public static final Parcelable.Creator<EmbedRecommendItem> CREATOR = new Parcelable.Creator<EmbedRecommendItem>() {
        @Override
        public EmbedRecommendItem createFromParcel(Parcel source) {
            return new EmbedRecommendItem(source);
        }

        @Override
        public EmbedRecommendItem[] newArray(int size) {
            return new EmbedRecommendItem[size];
        }
    };

    public EmbedRecommendItem() {

    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    private EmbedRecommendItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

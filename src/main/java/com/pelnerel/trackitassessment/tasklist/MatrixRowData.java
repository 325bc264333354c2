/*
 * Maps one row of task_probability through ORMLite, keyed on id, and the sync task fills it from
 * PROBABILITIES entries. It also implements Parcelable so a row can be passed in a Bundle or
 * Intent; writeToParcel and the Parcel constructor move the same three strings.
 */
package com.pelnerel.trackitassessment.tasklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_probability")
public class MatrixRowData implements Parcelable {
    @DatabaseField(id = true)
    String id;
    @DatabaseField
    String name;
    @DatabaseField
    String displayOrder;

    public MatrixRowData() {
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads in the order writeToParcel writes them, id, name, displayOrder; changing one order
     * without the other mixes up the fields.
     */
    protected MatrixRowData(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayOrder = in.readString();
    }

    public static final Creator<MatrixRowData> CREATOR = new Creator<MatrixRowData>() {
        @Override
        public MatrixRowData createFromParcel(Parcel in) {
            return new MatrixRowData(in);
        }

        @Override
        public MatrixRowData[] newArray(int size) {
            return new MatrixRowData[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(displayOrder);
    }

    public MatrixRowData(String id, String name, String displayOrder) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
    }
}

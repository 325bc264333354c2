/*
 * Parcelable holder for a joined group's id, name, type and read message count, so instances can
 * travel in intents and bundles. writeToParcel and the Parcel constructor must keep the same field
 * order, or values land in the wrong fields.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.db.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinedGroupDetail implements Parcelable {


    public String group_ID;
    private String group_Name;
    private String group_Type;
    public long messageReadCount;

    public static final Parcelable.Creator<JoinedGroupDetail> CREATOR = new Parcelable.Creator<JoinedGroupDetail>() {
        @Override
        public JoinedGroupDetail createFromParcel(Parcel source) {
            return new JoinedGroupDetail(source);
        }

        @Override
        public JoinedGroupDetail[] newArray(int size) {
            return new JoinedGroupDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, type, then read count, matching the reads in the Parcel
        // constructor.
        dest.writeString(this.group_ID);
        dest.writeString(this.group_Name);
        dest.writeString(this.group_Type);
        dest.writeLong(this.messageReadCount);
    }

    public JoinedGroupDetail() {

    }

    private JoinedGroupDetail(Parcel in) {
        this.group_ID = in.readString();
        this.group_Name = in.readString();
        this.group_Type = in.readString();
        this.messageReadCount = in.readLong();
    }
}

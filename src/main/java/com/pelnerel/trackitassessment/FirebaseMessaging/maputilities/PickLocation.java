/*
 * Holds a picked location as latitude and longitude strings, plus an image URL and a caption. Gson
 * field names are fixed by SerializedName, and Parcelable support lets the object travel as an
 * intent extra. The caption is excluded from Realtime Database mapping by Exclude but still
 * travels through Gson and parcels.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.maputilities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.gson.annotations.SerializedName;

public class PickLocation implements Parcelable {
    /**
     * Exclude is read by the Realtime Database mapper only; Gson still writes this field as
     * captionText.
     */
    @Exclude
    @SerializedName("captionText")
    private String captionText;
    @SerializedName("imageurl")
    private String mImageurl;
    @SerializedName("latitude")
    private String mLatitude;
    @SerializedName("longitude")
    private String mLongitude;


    public String getCaptionText() {
        return captionText;
    }

    public String getImageurl() {
        return mImageurl;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public void setImageurl(String imageurl) {
        mImageurl = imageurl;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }


    /**
     * Leaves the caption null; set it separately with setCaptionText.
     */
    public PickLocation(String imageurl, String latitude, String longitude) {
        mImageurl = imageurl;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is image URL, latitude, longitude, caption, matching the reads in the Parcel
        // constructor.
        dest.writeString(this.mImageurl);
        dest.writeString(this.mLatitude);
        dest.writeString(this.mLongitude);
        dest.writeString(this.captionText);
    }

    private PickLocation(Parcel source) {
        this.mImageurl = source.readString();
        this.mLatitude = source.readString();
        this.mLongitude = source.readString();
        this.captionText = source.readString();
    }

    public static final Creator<PickLocation> CREATOR = new Creator<PickLocation>() {
        @Override
        public PickLocation createFromParcel(Parcel source) {
            return new PickLocation(source);
        }

        @Override
        public PickLocation[] newArray(int size) {
            return new PickLocation[size];
        }
    };
}

/*
 * Type strings that the adapter compares case-insensitively with each message's type.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

public class MessageType {
    public static final String TYPE_TEXT="TEXT";
    public static final String TYPE_IMAGE="IMAGE";
    public static final String TYPE_FILE="FILE";
    public static final String TYPE_LOCATION="LOCATION";
}

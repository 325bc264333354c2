/*
 * Describes a chat user as stored in the Firebase Realtime Database and turns it into key/value
 * maps for writing back. @IgnoreExtraProperties lets stored records carry keys this class does not
 * declare, and the @Exclude field is left out of automatic mapping. objectToMap and
 * objectToOfflineMap build their maps by hand and set the isOnline value to true or false rather
 * than copying the field.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class ChatUserModel {

    public String user_ID;
    public String user_Name;
    private String company_Name;
    private String user_Role;
    private long lastOnline;
    private Boolean isOnline;

    /**
     * Excluded from automatic mapping, yet both map builders copy it explicitly through its
     * getter, so it is still written when those maps are used; it starts at 0.
     */
    @Exclude
    private int isUserOnline = 0;

    public String getCompany_Name() {
        return company_Name;
    }
    public Boolean getIsOnline() {
        return isOnline;
    }
    public int getIsUserOnline() {
        return isUserOnline;
    }
    public long getLastOnline() {
        return lastOnline;
    }
    public String getUser_ID() {
        // A null id reads as an empty string, so neither map builder stores a null user_ID.
        return user_ID==null?"":user_ID;
    }
    public String getUser_Name() {
        return user_Name;
    }
    public String getUser_Role() {
        return user_Role;
    }
    /**
     * Reads from the argument rather than this instance and writes seven keys, with isOnline set
     * to true whatever the field holds.
     */
    public Map<String, Object> objectToMap(ChatUserModel chatUserModel) {
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("user_Name", chatUserModel.getUser_Name());
        userMap.put("user_ID", chatUserModel.getUser_ID());
        userMap.put("company_Name", chatUserModel.getCompany_Name());
        userMap.put("user_Role", chatUserModel.getUser_Role());
        userMap.put("isOnline", true);
        userMap.put("isUserOnline", chatUserModel.getIsUserOnline());
        userMap.put("lastOnline", chatUserModel.getLastOnline());
        return userMap;
    }
    /**
     * Same as objectToMap except isOnline is set to false and there is no lastOnline key, so
     * lastOnline is not part of the written data.
     */
    public Map<String, Object> objectToOfflineMap(ChatUserModel chatUserModel) {
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("user_Name", chatUserModel.getUser_Name());
        userMap.put("user_ID", chatUserModel.getUser_ID());
        userMap.put("company_Name", chatUserModel.getCompany_Name());
        userMap.put("isOnline", false);
        userMap.put("user_Role", chatUserModel.getUser_Role());
        userMap.put("isUserOnline", chatUserModel.getIsUserOnline());
        return userMap;
    }
    public void setCompany_Name(String company_Name) {
        this.company_Name = company_Name;
    }
    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }
    public void setIsUserOnline(int isUserOnline) {
        this.isUserOnline = isUserOnline;
    }
    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }
    public void setUser_ID(String user_ID) {
        this.user_ID = user_ID;
    }
    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }
    public void setUser_Role(String user_Role) {
        this.user_Role = user_Role;
    }
}

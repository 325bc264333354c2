/*
 * Models a chat group: name, company, id, access role, type, message counters, last message and
 * member list. Local-only state is marked @Exclude so Firebase mapping skips it. Two map builders
 * produce the data for writing a group; the second adds a timestamp and a placeholder last
 * message. The class is Parcelable so a group can pass between Android components, but only the
 * eight scalar fields cross the parcel. The member list and every excluded field come back at
 * their defaults, and the nested JoinUser records one member and is Parcelable on its own.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@IgnoreExtraProperties
public class GroupDetailModel implements Parcelable {
    public String group_Name;
    private String company_Name;
    public String group_ID;
    public String group_access_role;
    public String group_Type;
    /**
     * Starts at 0, and getTotalMessage reports any negative value as 0.
     */
    public long totalMessage = 0;
    public String last_message;
    public long lastUpdated;

    @Exclude
    private long unReadMessageCount = 0;
    @Exclude
    private long isUserOnline = 0;
    @Exclude
    private String runningStatus = "";
    /**
     * Local flag read through isListnerSet and changed only through setListnerSet. It is not
     * parceled, so a group rebuilt from a parcel has false here.
     */
    @Exclude
    private boolean isListnerSet = false;
    /**
     * Holds an Android view alongside the data. It is excluded from Firebase mapping and not
     * parceled, so a rebuilt group has null here.
     */
    @Exclude
    private TextView mTextView;
    /**
     * Not parceled, so it is null in a group rebuilt from a parcel; getGroup_User_list_ids needs
     * it set.
     */
    public ArrayList<JoinUser> group_User_list;

    /**
     * No-argument constructor that Firebase uses to build instances from stored data.
     */
    public GroupDetailModel() {
    }

    /**
     * Private, yet both map builders use it to copy company_Name.
     */
    private String getCompany_Name() {
        return company_Name;
    }

    private String getGroup_access_role() {
        return group_access_role;
    }

    public String getGroup_ID() {
        return group_ID;
    }

    public String getGroup_Name() {
        return group_Name;
    }

    public String getGroup_Type() {
        return group_Type;
    }

    public ArrayList<JoinUser> getGroup_User_list() {
        return group_User_list;
    }

    public String getGroup_User_list_ids() {
        // Appends each member's user_ID followed by a comma: members "a" and "b" give "a,b," with
        // a trailing comma, and an empty list gives "". A member with a null id adds "null,", and
        // a null list throws NullPointerException.
        Iterator<JoinUser> iterator = group_User_list.iterator();
        String ids = "";
        while (iterator.hasNext()) {
            ids = ids + iterator.next().user_ID + ",";
        }

        return ids;
    }

    public long getIsUserOnline() {
        return isUserOnline;
    }
    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getLast_message() {
        // A null message reads as an empty string, so callers can show or compare it directly.
        return last_message==null?"":last_message;
    }

    public String getRunningStatus() {
        return runningStatus;
    }

    public long getTotalMessage() {
        // Negative counts clamp to zero: -2 reads as 0, while 5 reads as 5.
        return totalMessage<=0?0:totalMessage;
    }

    public long getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public TextView getmTextView() {
        return mTextView;
    }

    public boolean isListnerSet() {
        return isListnerSet;
    }

    /**
     * Reads from the argument rather than this instance and writes six keys; the member list goes
     * in as the JoinUser list itself.
     */
    public Map<String, Object> objectToMap(GroupDetailModel g) {
        Map<String, Object> chatGroup = new HashMap<>();
        chatGroup.put("group_Name", g.getGroup_Name());
        chatGroup.put("company_Name", g.getCompany_Name());
        chatGroup.put("group_ID", g.getGroup_ID());
        chatGroup.put("group_User_list", g.getGroup_User_list());
        chatGroup.put("group_Type", g.getGroup_Type());
        chatGroup.put("group_access_role", g.getGroup_access_role());
        return chatGroup;
    }

    /**
     * Same six keys as objectToMap, plus lastUpdated and a last_message set to the "Tap to start
     * chat" prompt whatever last_message holds.
     */
    public Map<String, Object> objectToMapUser(GroupDetailModel g) {
        Map<String, Object> chatGroup = new HashMap<>();
        chatGroup.put("company_Name", g.getCompany_Name());
        chatGroup.put("group_Name", g.getGroup_Name());
        chatGroup.put("group_ID", g.getGroup_ID());
        chatGroup.put("group_User_list", g.getGroup_User_list());
        chatGroup.put("group_Type", g.getGroup_Type());
        chatGroup.put("group_access_role", g.getGroup_access_role());
        chatGroup.put("lastUpdated", g.getLastUpdated());
        chatGroup.put("last_message", "Tap to start chat");
        return chatGroup;
    }

    public void setCompany_Name(String company_Name) {
        this.company_Name = company_Name;
    }

    public void setGroup_ID(String group_ID) {
        this.group_ID = group_ID;
    }

    public void setGroup_Name(String group_Name) {
        this.group_Name = group_Name;
    }

    public void setGroup_Type(String group_Type) {
        this.group_Type = group_Type;
    }

    public void setGroup_User_list(ArrayList<JoinUser> group_User_list) {
        this.group_User_list = group_User_list;
    }

    public void setGroup_access_role(String group_access_role) {
        this.group_access_role = group_access_role;
    }

    public void setIsUserOnline(long isUserOnline) {
        this.isUserOnline = isUserOnline;
    }

    public void setLast_message(String last_message) {

        this.last_message = last_message;
    }

    public void setListnerSet(boolean listnerSet) {
        isListnerSet = listnerSet;
    }

    public void setRunningStatus(String runningStatus) {
        this.runningStatus = runningStatus;
    }

    public void setTotalMessage(long totalMessage) {
        this.totalMessage = totalMessage;
    }
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setUnReadMessageCount(long unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public void setmTextView(TextView mTextView) {
        this.mTextView = mTextView;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    // Write order must match the read order in GroupDetailModel(Parcel)
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the eight scalar fields; the member list and all @Exclude state are dropped.
        parcel.writeString(group_Name);
        parcel.writeString(company_Name);
        parcel.writeString(group_ID);
        parcel.writeString(group_access_role);
        parcel.writeString(group_Type);
        parcel.writeLong(totalMessage);
        parcel.writeString(last_message);
        parcel.writeLong(lastUpdated);
    }
    /**
     * Android finds this parcel factory by the name CREATOR and uses it to rebuild a group through
     * the Parcel constructor.
     */
    public static final Creator<GroupDetailModel> CREATOR = new Creator<GroupDetailModel>() {
        @Override
        public GroupDetailModel createFromParcel(Parcel in) {
            return new GroupDetailModel(in);
        }

        @Override
        public GroupDetailModel[] newArray(int size) {
            return new GroupDetailModel[size];
        }
    };
    /**
     * Field initializers still run in this constructor, so the excluded fields start from their
     * declared defaults while these eight come from the parcel.
     */
    protected GroupDetailModel(Parcel in) {
        group_Name = in.readString();
        company_Name = in.readString();
        group_ID = in.readString();
        group_access_role = in.readString();
        group_Type = in.readString();
        totalMessage = in.readLong();
        last_message = in.readString();
        lastUpdated = in.readLong();
    }

    /**
     * One group member: id, name, role and join time. It uses Parcelable with the order user_ID,
     * join_time, user_Name, user_Role.
     */
    public static class JoinUser implements Parcelable {
        public String user_ID;
        public String user_Name;
        long join_time;

        String user_Role;

        public long getJoin_time() {
            return join_time;
        }

        public void setJoin_time(long join_time) {
            this.join_time = join_time;
        }

        public String getUser_Role() {
            return user_Role;
        }

        public void setUser_Role(String user_Role) {
            this.user_Role = user_Role;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The long sits between the strings, and the Parcel constructor reads in this same
            // sequence; moving a line in only one place would put values in the wrong fields.
            parcel.writeString(user_ID);
            parcel.writeLong(join_time);
            parcel.writeString(user_Name);
            parcel.writeString(user_Role);
        }


        public JoinUser(String user_ID, String user_Name, String user_Role, long join_time) {
            this.user_ID = user_ID;
            this.join_time = join_time;
            this.user_Name = user_Name;
            this.user_Role = user_Role;
        }

        public static final Creator<JoinUser> CREATOR = new Creator<JoinUser>() {
            @Override
            public JoinUser createFromParcel(Parcel in) {
                return new JoinUser(in);
            }

            @Override
            public JoinUser[] newArray(int size) {
                return new JoinUser[size];
            }
        };
        protected JoinUser(Parcel in) {
            user_ID = in.readString();
            join_time = in.readLong();
            user_Name = in.readString();
            user_Role= in.readString();
        }

        /**
         * No-argument constructor that Firebase uses to build members from stored group data.
         */
        public JoinUser() {

        }
    }
}

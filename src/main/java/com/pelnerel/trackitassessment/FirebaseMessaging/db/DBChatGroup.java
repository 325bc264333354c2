/*
 * Holds a chat group's id, name, total count, last message and last-updated time. Acting as a
 * ValueEventListener, it replaces groupTotalCount with the long value of each non-null snapshot it
 * receives and logs cancellations under the group name. The constructor copies these fields and
 * builds a database reference to the user's messageReadCount entry for this group under
 * MESSAGING/USER_TABLE. getJoinUserList turns a JSON array string into JoinUser objects through
 * Gson.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.db;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;

import java.util.ArrayList;

public class DBChatGroup implements ValueEventListener {

    public String groudID;
    public long groupTotalCount = 0;
    public String last_message;
    public long lastUpdated;
    private String groupName;

    public DBChatGroup(DatabaseHelper db, FirebaseDatabase mFirebaseDatabase, String userID, final String groudID, String groupName, String groupType,
                       String groupLogo, String string, final long groupTotalCount, String last_message, final long lastUpdated, String description) {
        this.groudID = groudID;
        this.groupName = groupName;
        this.groupTotalCount = groupTotalCount;
        this.last_message = last_message;
        this.lastUpdated = lastUpdated;
        mFirebaseDatabase.getReference("MESSAGING/USER_TABLE/" + userID + "/Joined_Groups/" + groudID + "/messageReadCount");
    }

    public DBChatGroup() {
    }

    /**
     * A null or empty string gives a new empty list instead of a Gson parse.
     */
    public ArrayList<GroupDetailModel.JoinUser> getJoinUserList(String joinUsers) {
        if (joinUsers!=null && joinUsers.length()>0) {
            Gson gson = new Gson();
            return gson.fromJson(joinUsers, new TypeToken<ArrayList<GroupDetailModel.JoinUser>>() {}.getType());
        } else {
            return new ArrayList<>();
        }

    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        Log.e(groupName, error.getMessage());
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (snapshot.getValue() != null) {
            // Realtime Database returns whole numbers as Long, so the cast works for integer
            // counts; a non-integer stored value would throw ClassCastException.
            groupTotalCount = (long) snapshot.getValue();
        }
    }
}

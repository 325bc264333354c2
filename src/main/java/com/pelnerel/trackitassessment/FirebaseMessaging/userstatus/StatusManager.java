/*
 * Publishes the user's presence to Firebase Realtime Database under MESSAGING/USER_TABLE and
 * stores the current FCM token under MESSAGING/FCM_USER_TOKEN. Both are keyed by company and user.
 * Writes happen only while the vigilManagerLogin preference is "true". away and connect check
 * foreground state on a new thread. away writes AWAY only when the app is not in the foreground,
 * and connect writes ONLINE only when it is. disconnect writes DISCONNECTED on the caller's thread
 * with no check.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.userstatus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.ChatUserModel;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.Calendar;
import java.util.List;

public class StatusManager implements StatusListner {
    SharedPreferences mPreferences;

    Context mContext;
    /**
     * These three fields are read again from preferences on every write.
     */
    private String mCompanyName = "";
    private String mAppWebURL = "";
    private String mUserId = "";

    public StatusManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * True only if some running process has the app's package name and foreground importance; a
     * null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void setupFirbaseChatUser(final UserStatus status) {

        // A missing preference gives "", so nothing is written until login stores "true", in any
        // case.
        if (!mPreferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
            return;
        }

        try {
            mAppWebURL = mPreferences.getString("vigilManagerWebSiteURL", mContext.getString(R.string.vigilManagerWebSiteURL));
            // The company name is the second-to-last "/" segment: "x/acme/app" gives "acme", and a
            // trailing "/" is dropped by split. A URL without a "/" throws, and the catch below
            // posts it.
            String[] split = mAppWebURL.split("/");
            mCompanyName = split[split.length - 2];
            mUserId = mPreferences.getString("ProxyUsername", "");

            final String userName = mPreferences.getString("user_logged_in", "");
            String userId = mPreferences.getString("Chat_User_Id", "");

            final ChatUserModel model = new ChatUserModel();
            model.setUser_Name(userName);
            // Dots are stripped because Firebase database keys cannot contain "."; the record key
            // below strips them from ProxyUsername too.
            model.setUser_ID(userId.replace(".", ""));
            model.setCompany_Name(mCompanyName);
            model.setIsUserOnline(status.getLevelCode());
            model.setUser_Role("MANAGER");
            // Only ONLINE stamps lastOnline and uses the full map; other statuses write the
            // offline map. updateChildren merges these fields into the record rather than
            // replacing it.
            if (status == UserStatus.ONLINE) {
                model.setLastOnline(Calendar.getInstance().getTimeInMillis());
                VigilAssessmentApplication.firebaseDatabase.getReference("MESSAGING/USER_TABLE")
                        .child(mCompanyName + "_" + mUserId.replace(".", ""))
                        .updateChildren(model.objectToMap(model));
            } else {
                VigilAssessmentApplication.firebaseDatabase.getReference("MESSAGING/USER_TABLE")
                        .child(mCompanyName + "_" + mUserId.replace(".", ""))
                        .updateChildren(model.objectToOfflineMap(model));
            }

            // The token is stored as both the child key and its value, so each device token gets
            // its own entry under the user.
            VigilAssessmentApplication.firebaseDatabase
                    .getReference("MESSAGING/FCM_USER_TOKEN/" + mCompanyName + "_" + mUserId.replace(".", ""))
                    .child(FirebaseInstanceId.getInstance().getToken()).setValue(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    @Override
    public void away() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (!isAppOnForeground(mContext)) {
                    setupFirbaseChatUser(UserStatus.AWAY);
                }
            }
        });
        thread.start();
    }

    @Override
    public void connect() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (isAppOnForeground(mContext)) {
                    setupFirbaseChatUser(UserStatus.ONLINE);
                }
            }
        });
        thread.start();

    }

    @Override
    public void disconnect() {
        setupFirbaseChatUser(UserStatus.DISCONNECTED);
    }
}

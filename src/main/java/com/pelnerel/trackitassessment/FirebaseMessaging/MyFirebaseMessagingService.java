/*
 * Runs when a push data message arrives. It copies the payload into mapData and takes the display
 * text from messageBody: the caption of an attachment if the body is in JSON-object form,
 * otherwise the raw body. It then switches on messageType. Chat types record a delivery timestamp
 * through updateMessageRecivedStatus and getFirebaseRef, and may notify. System events store the
 * payload in preferences and notify. Any other type notifies with an empty title.
 * buildNotification relies on mNotificationManager, which onMessageReceived assigns first, so it
 * must not run before a message has arrived.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.AttachmentDetail;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageDeliveryStatusModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.SharedPreference;
import com.pelnerel.trackitassessment.MainActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Receives FCM data messages, builds a notification and a MainActivity intent from them, and
 * records delivery in the Realtime Database. Declared for the MESSAGING_EVENT; a new token goes to
 * MyFirebaseInstanceIDService's onNewToken.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * One fixed channel id is used for every notification, so on Android O and later each call
     * re-registers the same channel instead of creating new ones.
     */
    private static final String CHANNEL_ID = "com.pelnerel.trackitassessment.FirebaseMessaging.MyFirebaseMessagingService";
    private static final String CHANNEL_NAME = "MessagingService";
    /**
     * Assigned at the top of onMessageReceived and dereferenced by buildNotification, which
     * therefore needs a message to have been received first.
     */
    private NotificationManager mNotificationManager;

    /**
     * Set only when a body parses as an attachment, so it may still hold a value from an earlier
     * message.
     */
    private AttachmentDetail mAttachmentDetail;

    /**
     * Replaced with a new map for each message; after handling, it also carries a "title" entry.
     */
    HashMap<String, String> mapData = new HashMap<>();

    private String message;

    /**
     * Uses the application's shared database if there is one, otherwise the default instance.
     * Returns null if anything fails, so callers must check the result.
     */
    public static DatabaseReference getFirebaseRef(String messageKey) {
        DatabaseReference firebaseRef = null;
        try {
            FirebaseDatabase firebaseDatabase = VigilAssessmentApplication.firebaseDatabase;
            if (firebaseDatabase == null) {
                firebaseDatabase = FirebaseDatabase.getInstance();
                try {
                    // Enabling persistence throws once the database has already been used, so the
                    // failure is logged and the instance is still used.
                    firebaseDatabase.setPersistenceEnabled(true);
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
            // For a key "abc" the path becomes
            // MESSAGING/MESSAGE_TABLE/abc/message_delivery_status/. A null key makes replace
            // throw, and the method returns null.
            String messageFirebasePath = "MESSAGING/MESSAGE_TABLE/_MESSAGE_KEY_/message_delivery_status/"
                    .replace("_MESSAGE_KEY_", messageKey);
            firebaseRef = firebaseDatabase.getReference(messageFirebasePath);
            // Keeps this path's local cache synced even when no listener is attached.
            firebaseRef.keepSynced(true);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return firebaseRef;
    }

    private void storeNotificationInPref(String eventType, HashMap<String, String> remoteData) {
        try {
            // Serialises the whole payload map to a JSON string and passes it with the event type
            // to the "notification_pref" store.
            String remoteDataJSON = new Gson().toJson(remoteData);

            new SharedPreference(this, "notification_pref").putString(eventType, remoteDataJSON);
        } catch (JsonSyntaxException e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Writes one delivery record per user under the message's status path, containing the user id
     * and the current time in epoch milliseconds. If getFirebaseRef returned null, nothing is
     * written.
     */
    public static void updateMessageRecivedStatus(String messageKey, String user_id) {
        try {
            MessageDeliveryStatusModel messageDeliveryStatusModel = new MessageDeliveryStatusModel();
            TreeMap<String, MessageDeliveryStatusModel> deliveryStatusTreeMap = new TreeMap<>();
            deliveryStatusTreeMap.put(user_id, messageDeliveryStatusModel);
            messageDeliveryStatusModel.user_Id = user_id;
            messageDeliveryStatusModel.message_recived_time = Calendar.getInstance().getTimeInMillis();
            DatabaseReference firebaseReference = getFirebaseRef(messageKey);
            if (firebaseReference != null) {
                // setValue replaces whatever was stored for this user before, so a repeated
                // delivery overwrites the earlier timestamp.
                firebaseReference.child(user_id).setValue(messageDeliveryStatusModel);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

    }

    /**
     * Posts with notification id 0, so each new notification replaces the previous one from this
     * service. The caller's iconId is not read; both icons come from R.drawable.icon.
     */
    public void buildNotification(Context context, PendingIntent intent, CharSequence contentTitle, CharSequence contentText,
                                  int iconId) {

        NotificationCompat.DecoratedCustomViewStyle style = new NotificationCompat.DecoratedCustomViewStyle();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setWhen(0)
                .setContentTitle(contentTitle)
                .setStyle(style)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(intent);

        // From Android O a notification needs a channel, and lights, vibration and importance are
        // set on the channel rather than on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Vibration pattern values are milliseconds, alternating between wait and vibrate and
            // starting with a wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(0, mBuilder.build());


    }


    /**
     * Called when a message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must be set before any buildNotification call below.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Log.d(TAG, "Notification From: " + remoteMessage.getFrom());

        // A fresh map per message keeps keys from a previous payload from leaking into this one.
        mapData = new HashMap<>();
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {

            if (remoteMessage.getData() != null) {
                for (String keys : remoteMessage.getData().keySet()) {
                    try {
                        mapData.put(keys, remoteMessage.getData().get(keys));
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                }

            }

            try {
                // For example, a body "{...}" is parsed as an AttachmentDetail and its caption is
                // shown, while "hello" is shown as is. If messageBody is absent or the parse
                // fails, the catch falls back to the raw value, which may be null.
                if (mapData.get("messageBody").startsWith("{") && mapData.get("messageBody").endsWith("}")) {
                    Gson ob = new Gson();
                    mAttachmentDetail = ob.fromJson(mapData.get("messageBody"), AttachmentDetail.class);
                    message = mAttachmentDetail.getCaptionText();
                } else {
                    message = mapData.get("messageBody");
                }

            } catch (Exception e) {
                FirebasePostException.postException(e);
                    message = mapData.get("messageBody");
            }


            String messageType = mapData.get("messageType");

            // Stays "" unless the type is SystemMessage, so the equalsIgnoreCase calls in the
            // switch never see null.
            String messageEvent = "";

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("MESSAGE_NOTIFICATION", true);
            intent.putExtra("MESSAGE_TYPE", messageType);

            intent.putExtra("MESSAGE", message);
            // This check ignores case but the switch does not. A type of "systemmessage" gets the
            // event extra here but falls to the default case below.
            if ("SystemMessage".equalsIgnoreCase(messageType)) {
                messageEvent = mapData.get("message_Event");

                intent.putExtra("MESSAGE_EVENT", messageEvent);
            }

            intent.putExtra("MESSAGE_GROUP_ID", mapData.get("messageGroupId"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // ONE_SHOT makes the intent usable once. UPDATE_CURRENT refreshes the extras of an
            // existing pending intent with request code 0. IMMUTABLE stops the receiver from
            // altering it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to "", which is neither "true" nor "false", so neither branch keyed on this
            // value is taken.
            String vigil_manager_login = prefs.getString("vigilManagerLogin", "");
            String chat_user_id = prefs.getString("Chat_User_Id", "");

            String title = "";

            // A switch on a null String throws, so a null type is mapped to "" and handled by the
            // default case.
            switch (messageType != null ? messageType : "") {
                case "TEXT":
                case "FILE":
                case "IMAGE":
                case "LOCATION":
                    String messageId = mapData.get("messageId");
                    title = mapData.get("senderName") + " sent you a message";
                    if (vigil_manager_login.equalsIgnoreCase("false")) {
                        // A stored value of "false" hides the message text, leaving only the
                        // sender title.
                        message = "";
                    }

                    // Delivery is recorded for every chat message, whether or not a notification
                    // is shown.
                    updateMessageRecivedStatus(messageId, chat_user_id);
                    // If a current user name is set, a notification without a tap action is shown
                    // only when that name differs from the message's group id, and equal values
                    // show nothing. If it is empty, a tappable notification is shown, and managers
                    // also get firebaseMessage for TEXT messages.
                    if (VigilAssessmentApplication.currentUserName.length() > 0) {
                        if (!VigilAssessmentApplication.currentUserName.equalsIgnoreCase(mapData.get("messageGroupId"))) {
                            buildNotification(this, null, title, message, 0);
                        }
                    } else {
                        buildNotification(this, pendingIntent, title, message, 0);
                        if (vigil_manager_login.equalsIgnoreCase("true") && messageType.equalsIgnoreCase("TEXT")) {
                            CommanFunction.firebaseMessage(title, message, messageType,"",intent);
                        }
                    }

                    break;
                case "SystemMessage":
                    // A form update notifies only when checkFormUpdate reports one. Other event
                    // values produce no notification.
                    if (messageEvent.equalsIgnoreCase("formUpdate")) {
                        if (CommanFunction.checkFormUpdate(this)) {
                            Log.e("UPdate form ", "true");
                            title = "Application Form Update Available";
                            storeNotificationInPref(messageEvent, mapData);
                            buildNotification(this, pendingIntent, title, message, 1);
                            CommanFunction.firebaseMessage(title, message, messageType,messageEvent,null);
                        }
                    } else if (messageEvent.equalsIgnoreCase("infoMessage")) {
                        title = "Information Message";
                        storeNotificationInPref(messageEvent, mapData);
                        buildNotification(this, pendingIntent, title, message, 3);
                        CommanFunction.firebaseMessage(title, message, messageType,messageEvent,null);
                    }
                    break;
                default:
                    // Unknown or missing types still notify, with an empty title.
                    buildNotification(this, pendingIntent, "", message, 0);
                    break;
            }
            // Added after storeNotificationInPref has already serialised the map, so the stored
            // JSON has no title.
            mapData.put("title", title);
        }


    }

}

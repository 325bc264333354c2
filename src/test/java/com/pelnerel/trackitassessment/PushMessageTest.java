/*
 * Robolectric tests that hand push messages straight to the app's messaging service. Each test
 * then checks the notification posted, the intent it opens, the delivery record written to
 * Firebase Realtime Database and the values kept in shared preferences. The service is found by
 * asking the package manager which service handles the messaging event, not by naming a class.
 * Each push is built as a data Bundle wrapped in a RemoteMessage, and most tests log in first so
 * that the service has a user to act for.
 */
package com.pelnerel.trackitassessment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageDeliveryStatusModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, as the messaging service declared for MESSAGING_EVENT receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ManagerJobTest {

    /**
     * Builds and creates the app's messaging service; onMessageReceived and onNewToken are then
     * called on it directly.
     */
    private static MyFirebaseMessagingService messagingService(Context context) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // The first service resolved for the MESSAGING_EVENT action within this package is used;
        // if none is declared, get(0) throws.
        String name = context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        // asSubclass makes the resolved class fail fast unless it extends
        // MyFirebaseMessagingService, and create() runs its onCreate.
        return org.robolectric.Robolectric.buildService(Class.forName(name).asSubclass(MyFirebaseMessagingService.class)).create().get();
    }

    /**
     * The keys form the push's data payload. Group and message ids may be null, and the sender is
     * always the same name that the notification title shows.
     */
    private static Bundle push(String type, String body, String groupId, String messageId) {
        Bundle data = new Bundle();
        data.putString("messageType", type);
        data.putString("messageBody", body);
        data.putString("messageGroupId", groupId);
        data.putString("messageId", messageId);
        data.putString("senderName", "Bob Driver");
        return data;
    }

    /**
     * The shadow records every notification posted through the system NotificationManager, so
     * tests can read them back by index.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void chatPushesNotifyWithTheirTextAndOpenTheMainScreenOnTheirGroup() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        MyFirebaseMessagingService service = messagingService(application);

        service.onMessageReceived(new RemoteMessage(push("TEXT", "Running late", "G1", "m1")));
        Notification text = notifications().getNotification(0);
        // The title is formed from the sender's name.
        assertEquals("Bob Driver sent you a message", text.extras.getString(Notification.EXTRA_TITLE));
        // The expected text is empty when the stored login flag is the string false, and otherwise
        // it is the message body.
        assertEquals("false".equals(prefs.getString("vigilManagerLogin", "")) ? "" : "Running late",
                String.valueOf(text.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The content intent's saved Intent is what tapping the notification would start.
        Intent opens = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("G1", opens.getStringExtra("MESSAGE_GROUP_ID"));
        // The extra marks the start as coming from a notification, alongside the group to open.
        assertTrue(opens.getBooleanExtra("MESSAGE_NOTIFICATION", false));

        // an attachment's body is its details; its caption is the text
        prefs.edit().putString("vigilManagerLogin", "true").apply();
        // The body is JSON, holding the attachment's MIME type and a caption, and the caption is
        // what the notification shows.
        service.onMessageReceived(new RemoteMessage(push("IMAGE",
                "{\"mimeType\":\"image/jpeg\",\"captionText\":\"The bus at stop 4\"}", "G1", "m2")));
        assertEquals("The bus at stop 4", String.valueOf(notifications().getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // delivery is recorded for this user under the message
        AtomicReference<MessageDeliveryStatusModel> delivered = new AtomicReference<>();
        // The listener watches the delivery status stored under message m2 for the logged-in chat
        // user. It fires with the current value and again on each change, so it catches the
        // service's write whenever that lands.
        FirebaseDatabase.getInstance().getReference("MESSAGING/MESSAGE_TABLE/m2/message_delivery_status/"
                + prefs.getString("Chat_User_Id", "")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An empty node gives null, which keeps the wait below going until the record
                // exists.
                delivered.set(snapshot.getValue(MessageDeliveryStatusModel.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppStarter.waitFor("the delivery status", () -> delivered.get() != null);
        // A received time greater than zero shows that the service stamped the time of delivery.
        assertTrue(delivered.get().message_recived_time > 0);

        // the main screen that the notification opens shows the group's conversation
        ChatTest.joinGroup(prefs);
        // MainActivity is built with the notification's own intent, so it starts as a tap on the
        // notification would.
        MainActivity opened = org.robolectric.Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        // Both the Chat fragment's presence and its conversation layout's visibility are polled,
        // because the group is opened asynchronously.
        AppStarter.waitFor("the group's conversation", () -> AppStarter.shown(opened, "Chat") != null
                && AppStarter.shown(opened, "Chat").getView().findViewById(R.id.conversationLayout).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void whileAConversationIsOpenItsPushesAreQuietAndOthersDoNotOpenIt() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        MyFirebaseMessagingService service = messagingService(application);
        // currentUserName is static and is read by the service; G1 here stands for the
        // conversation that is open.
        VigilAssessmentApplication.currentUserName = "G1";
        try {
            service.onMessageReceived(new RemoteMessage(push("LOCATION", "{\"mimeType\":\"location\",\"captionText\":\"Here\"}", "G1", "m3")));
            // A push for the open group posts no notification at all.
            assertEquals(0, notifications().size());
            service.onMessageReceived(new RemoteMessage(push("FILE", "{\"mimeType\":\"application/pdf\",\"captionText\":\"Rota\"}", "G2", "m4")));
            // A push for another group is still shown, but it carries no intent to open anything.
            assertNull(notifications().getNotification(0).contentIntent);
        } finally {
            // Reset in finally because the static value would otherwise leak into later tests in
            // the same JVM.
            VigilAssessmentApplication.currentUserName = "";
        }
    }

    @Test
    public void aPushWithoutATypeIsShownOnAChannelTheAppMade() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        MyFirebaseMessagingService service = messagingService(application);
        Bundle untyped = push("TEXT", "Depot closed on Friday", null, null);
        // Removing the key, rather than setting it to null, leaves the push with no type at all.
        untyped.remove("messageType");
        service.onMessageReceived(new RemoteMessage(untyped));

        Notification shown = notifications().getNotification(0);
        assertEquals("Depot closed on Friday", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The channel the notification names must exist on the NotificationManager, which means
        // the app created it.
        assertNotNull(((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void anInformationPushIsKeptAndShownAndANewTokenIsStored() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        MyFirebaseMessagingService service = messagingService(application);
        Bundle info = push("SystemMessage", "Depot closed on Friday", null, null);
        // The message_Event value decides both the extra on the opened intent and the preference
        // key the message is kept under.
        info.putString("message_Event", "infoMessage");
        service.onMessageReceived(new RemoteMessage(info));

        Notification shown = notifications().getNotification(0);
        assertEquals("Information Message", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("infoMessage", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("MESSAGE_EVENT"));
        // The message is kept in the notification_pref preferences under the event's name;
        // contains allows other text to be stored around it.
        assertTrue(application.getSharedPreferences("notification_pref", Context.MODE_PRIVATE)
                .getString("infoMessage", "").contains("Depot closed on Friday"));

        service.onNewToken("token-2");
        // A new token replaces the stored firebase_token value.
        assertEquals("token-2", application.getSharedPreferences("Firebase", Context.MODE_PRIVATE).getString("firebase_token", null));
    }
}

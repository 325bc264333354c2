/*
 * Robolectric tests that drive the chat module and the messages screen through their real views
 * against the Firebase Realtime Database, using the `application` and `prefs` fields this class
 * inherits. Helpers play a second member, Bob, by writing his group, messages and delivery
 * statuses straight into the database. The app is then checked through its rows and icons and
 * through what it wrote back. Each step polls with AppStarter.waitFor, because database answers
 * and view updates arrive asynchronously. Lists are measured and laid out by hand before rows are
 * read, since rows only exist once their list has been laid out.
 */
package com.pelnerel.trackitassessment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.ChatAttachmentViewer;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.FancyStatus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.pelnerel.trackitassessment.FirebaseMessaging.CaptionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.InboxListAdapter;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.AttachmentDetail;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageDeliveryStatusModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.DirectionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocation;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocationActivity;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelnerel.trackitassessment.messages.MessageActivity;
import com.pelnerel.trackitassessment.models.Message;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;

import app.assessment.host.ChatMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat of a user with the chat module: the status sheet of the main screen, the presence, an attachment opened,
 * the chat section with its groups and messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ManagerJobTest {

    /**
     * Gives the view an exact width of 800 px and lets it grow to at most 1200 px in height, then
     * places it at its measured size. This layout pass is what makes a ListView or RecyclerView
     * create and bind the child rows the tests read, and it must be repeated after new data
     * arrives.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 800, view.getMeasuredHeight());
    }

    /**
     * Follows a status from the sheet on the main screen, through the database, to a fresh start
     * of the app.
     */
    @Test
    public void aStatusChosenInTheSheetIsSavedAndShownOnTheNextStart() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        TextView statusText = main.findViewById(R.id.statusText);
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusBottomSheet).getVisibility());

        statusText.performClick();
        RecyclerView statuses = main.findViewById(R.id.recyclerStatusListView);
        // The list is laid out again on every poll, because its adapter is filled after the click
        // and the three rows only appear once a layout pass runs with the data in place.
        AppStarter.waitFor("the statuses", () -> {
            layOut(statuses);
            return statuses.getChildCount() == 3;
        });
        // The second row, at index 1, is expected to be Busy, and clicking its radio button only
        // selects it; the status button below applies the choice.
        RadioButton busy = statuses.getChildAt(1).findViewById(R.id.radioStatusText);
        assertEquals("Busy", busy.getText().toString());
        busy.performClick();
        main.findViewById(R.id.statusButton).performClick();
        assertEquals("Busy", statusText.getText().toString());

        AtomicReference<FancyStatus> saved = new AtomicReference<>();
        // Statuses are stored under the chat user id read from prefs. The listener keeps the value
        // of the last child it iterates, so if several entries exist, the assertion checks the
        // last one in key order.
        FirebaseDatabase.getInstance().getReference("MESSAGING/STATUS_TABLE/" + prefs.getString("Chat_User_Id", ""))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot status : snapshot.getChildren()) {
                            saved.set(status.getValue(FancyStatus.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The listener fires asynchronously, so the test polls until it has set a value before
        // reading it.
        AppStarter.waitFor("the saved status", () -> saved.get() != null);
        assertEquals("Busy", saved.get().getStatus());

        // Starts the app again from its launcher. AppStarter.next yields the activity that the
        // launcher started, which must be a MainActivity, and it must show the status it reads
        // back rather than a default.
        MainActivity again = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        AppStarter.waitFor("the status shown", () -> "Busy".equals(((TextView) again.findViewById(R.id.statusText)).getText().toString()));
    }

    @Test
    public void theUserIsOnlineWhileTheAppIsInFrontAndAwayOnceItIsLeft() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        AtomicReference<Object> online = new AtomicReference<>();
        // Listens to the isUserOnline flag only. The flag is written as a number, so it comes back
        // as a Long and is compared with Long.valueOf(1) and Long.valueOf(0), never with an
        // Integer.
        FirebaseDatabase.getInstance().getReference("MESSAGING/USER_TABLE/" + prefs.getString("Chat_User_Id", "") + "/isUserOnline")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        online.set(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        AppStarter.waitFor("online", () -> Long.valueOf(1).equals(online.get()));

        // Builds a process entry for this app's own package and pid, with cached (background)
        // importance, and installs it as the only running process. Any check of the running
        // processes made during the stop that follows then sees the app as not in front.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // Only the onStop callback runs; the activity is neither paused nor destroyed by this
        // call.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        AppStarter.waitFor("away", () -> Long.valueOf(0).equals(online.get()));
    }

    @Test
    public void aFileAttachmentOpensInAnAppForItsType() throws Exception {
        // The activity is built directly from an intent with the URL, attachment type and display
        // name, rather than from a chat row.
        ChatAttachmentViewer viewer = Robolectric.buildActivity(ChatAttachmentViewer.class, new Intent(application, ChatAttachmentViewer.class)
                .putExtra("URL", "file:///data/attachments/rota.pdf").putExtra("ATTACHMENT_TYPE", "FILE")
                .putExtra("FILE_NAME", "Rota")).setup().get();
        // With the FILE type, the image view stays hidden and the name is shown instead.
        assertEquals(View.GONE, viewer.findViewById(R.id.attachmentImage).getVisibility());
        assertEquals("Rota", ((TextView) viewer.findViewById(R.id.attachmentName)).getText().toString());

        viewer.findViewById(R.id.openAttachment).performClick();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The FILE_NAME extra has no extension, so the application/pdf type can only come from the
        // .pdf ending of the URL.
        assertEquals("application/pdf", opened.getType());
    }

    /**
     * Bob's chat user id, used both as a group member id and as the key of his delivery status
     * under a message.
     */
    private static final String BOB = "DEMO_P2001";

    /**
     * Builds one entry of group_User_list, with keys spelled as the database fields.
     */
    private static Map<String, Object> member(String id, String name) {
        Map<String, Object> member = new HashMap<>();
        member.put("user_ID", id);
        member.put("user_Name", name);
        return member;
    }

    /**
     * The web Manager's part: group G1 of the user and Bob, which the user has joined.
     */
    static void joinGroup(SharedPreferences prefs) {
        String me = prefs.getString("Chat_User_Id", "");
        Map<String, Object> group = new HashMap<>();
        group.put("group_ID", "G1");
        group.put("group_Name", "North Depot");
        group.put("group_Type", "Group");
        // The list is stored as children 0 and 1, the user first and Bob second.
        group.put("group_User_list", Arrays.asList(member(me, "Alice Morgan"), member(BOB, "Bob Driver")));
        // The group starts with no messages, so the first message from either member makes the
        // total 1.
        group.put("totalMessage", 0);
        FirebaseDatabase.getInstance().getReference("MESSAGING/GROUP_TABLE/G1").setValue(group);
        // The group is written before the join entry. Neither write is awaited; the app is
        // expected to pick up both through its listeners.
        FirebaseDatabase.getInstance().getReference("MESSAGING/USER_TABLE/" + me + "/Joined_Groups/G1/group_ID").setValue("G1");
    }

    /**
     * Bob's app sending a text to G1: the message, then the group's message total.
     */
    private static String fromBob(String text, long total) {
        MessageModel message = new MessageModel("Bob Driver", text);
        message.setGroup_id("G1");
        message.setMessage_From(BOB);
        message.setMessage_type("TEXT");
        message.setMessage_Time(System.currentTimeMillis());
        // push() makes a new key that sorts after every earlier pushed key, which is what lets
        // messages() return messages oldest first.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("MESSAGING/MESSAGE_TABLE").push();
        ref.setValue(message);
        Map<String, Object> update = new HashMap<>();
        update.put("totalMessage", total);
        update.put("last_message", text);
        // updateChildren changes only the total and the last message and leaves the member list
        // alone. The total is taken as given, so callers pass the running count, for example 1 and
        // then 2.
        FirebaseDatabase.getInstance().getReference("MESSAGING/GROUP_TABLE/G1").updateChildren(update);
        // The push key lets a test reach this message's own path, for example its delivery
        // statuses.
        return ref.getKey();
    }

    /**
     * The value at this path once the database has answered.
     */
    private static DataSnapshot read(String path) throws InterruptedException {
        AtomicReference<DataSnapshot> read = new AtomicReference<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        // addValueEventListener returns the listener it was given, which is kept so it can be
        // removed once the first answer is in.
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The snapshot is non-null even when nothing is stored at the path; its getValue() is then
        // null, which openingAGroupMarksTheMessagesOfOthersSeen relies on.
        AppStarter.waitFor(path, () -> read.get() != null);
        // Removing the listener stops later changes from replacing the snapshot that is returned.
        ref.removeEventListener(listener);
        return read.get();
    }

    /**
     * The messages of G1 in the database, oldest first.
     */
    private static List<DataSnapshot> messages() throws InterruptedException {
        List<DataSnapshot> messages = new ArrayList<>();
        // Children come back ordered by key, and push keys sort by creation time, so index 0 is
        // the oldest message in the whole table. G1 is the only group the tests write to.
        for (DataSnapshot message : read("MESSAGING/MESSAGE_TABLE").getChildren()) {
            messages.add(message);
        }
        return messages;
    }

    /**
     * The main screen's chat section.
     */
    static ChatMessageFragment openChat(MainActivity main) throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.sectionTabs);
        // Tab index 5 is the chat section. Selecting it swaps in the fragment asynchronously, so
        // the test waits until AppStarter.shown finds it under the title Chat.
        tabs.selectTab(tabs.getTabAt(5));
        AppStarter.waitFor("the chat", () -> AppStarter.shown(main, "Chat") != null);
        return (ChatMessageFragment) AppStarter.shown(main, "Chat");
    }

    /**
     * The row of the group list at this position once it is laid out, else null.
     */
    private static View groupRow(ChatMessageFragment chat, int position) {
        ListView groups = chat.getView().findViewById(R.id.groupList);
        // getChildAt counts visible rows, so it matches the adapter position only while the list
        // is at its top, which holds for the one group these tests create.
        layOut(groups);
        return groups.getChildAt(position);
    }

    private static void openGroup(ChatMessageFragment chat) throws InterruptedException {
        // The item click is given the laid-out row, position 0 and id 0, as a tap on the first
        // group would be.
        AppStarter.waitFor("the group", () -> groupRow(chat, 0) != null);
        ((ListView) chat.getView().findViewById(R.id.groupList)).performItemClick(groupRow(chat, 0), 0, 0);
    }

    /**
     * The row of the open group's messages at this position once it is laid out, else null.
     */
    private static View messageRow(ChatMessageFragment chat, int position) {
        RecyclerView messages = chat.getView().findViewById(R.id.messageList);
        layOut(messages);
        // findViewHolderForAdapterPosition returns null until the row at that position has been
        // bound in a layout pass, which is why it is polled.
        RecyclerView.ViewHolder row = messages.findViewHolderForAdapterPosition(position);
        return row != null ? row.itemView : null;
    }

    private static View waitForMessage(ChatMessageFragment chat, int position) throws InterruptedException {
        AppStarter.waitFor("message " + position, () -> messageRow(chat, position) != null);
        // The row is looked up again, since the value found inside the wait is not kept.
        return messageRow(chat, position);
    }

    private static int icon(View row) {
        // The shadow records the resource id the message status drawable was loaded from, so it
        // can be compared with the R.drawable ids of the sent, delivered and seen icons.
        return shadowOf(((ImageView) row.findViewById(R.id.message_status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Carries one message from each side through the open group, then moves the user's own message
     * through Bob's delivery and seen statuses.
     */
    @Test
    public void textsAreReadAndSentInAGroupWithTheirDeliveryAndSeenStatus() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        joinGroup(prefs);
        // Bob's message is written before the chat opens, so it must be loaded as history at
        // position 0.
        fromBob("Running late", 1);
        ChatMessageFragment chat = openChat(main);
        openGroup(chat);
        View bobs = waitForMessage(chat, 0);
        assertEquals("Running late", ((TextView) bobs.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("Bob Driver", ((TextView) bobs.findViewById(R.id.txt_user)).getText().toString());
        // The message box lies above the collapsed status sheet
        View send = chat.getView().findViewById(R.id.sendButton);
        // Both positions are taken in window coordinates. Index 1 is the y value, so the bottom
        // edge of the send button must not pass the top edge of the status sheet.
        int[] sendAt = new int[2];
        int[] sheetAt = new int[2];
        // The send button only has a height once it has been laid out in the window.
        AppStarter.waitFor("the message box laid out", () -> send.getHeight() > 0);
        send.getLocationInWindow(sendAt);
        main.findViewById(R.id.statusBottomSheet).getLocationInWindow(sheetAt);
        assertTrue(sendAt[1] + send.getHeight() <= sheetAt[1]);

        ((EditText) chat.getView().findViewById(R.id.messageInput)).setText("On my way");
        chat.getView().findViewById(R.id.sendButton).performClick();
        View mine = waitForMessage(chat, 1);
        assertEquals("On my way", ((TextView) mine.findViewById(R.id.txt_message)).getText().toString());
        // Right after sending, no other member has a status on the message, so the plain sent icon
        // shows.
        assertEquals(R.drawable.ic_message_sent, icon(mine));
        Map<?, ?> group = (Map<?, ?>) read("MESSAGING/GROUP_TABLE/G1").getValue();
        // The app raised the total from Bob's 1 to 2 and made its own text the last message.
        assertEquals(2L, group.get("totalMessage"));
        assertEquals("On my way", group.get("last_message"));

        // Bob's app records the delivery, then Bob opens the group
        String key = messages().get(1).getKey();
        // A status with only a received time should turn the icon to delivered. The same object,
        // with a seen time and seen set to true, is then written again to the same path to turn it
        // to seen.
        MessageDeliveryStatusModel status = new MessageDeliveryStatusModel();
        status.user_Id = BOB;
        status.message_recived_time = System.currentTimeMillis();
        DatabaseReference bobsStatus = FirebaseDatabase.getInstance().getReference("MESSAGING/MESSAGE_TABLE/" + key + "/message_delivery_status/" + BOB);
        bobsStatus.setValue(status);
        // Each poll looks the row up again, since the row may be rebound when the status changes.
        AppStarter.waitFor("delivered", () -> icon(messageRow(chat, 1)) == R.drawable.ic_message_delived);
        status.message_seen_time = System.currentTimeMillis();
        status.seen = true;
        bobsStatus.setValue(status);
        AppStarter.waitFor("seen", () -> icon(messageRow(chat, 1)) == R.drawable.ic_message_seen);
    }

    @Test
    public void aMessageFromAnotherMemberRaisesTheUnreadCountUntilTheGroupIsOpened() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        joinGroup(prefs);
        ChatMessageFragment chat = openChat(main);
        AppStarter.waitFor("the group", () -> groupRow(chat, 0) != null);
        // With no messages, the unread badge is hidden rather than showing 0.
        assertEquals(View.GONE, groupRow(chat, 0).findViewById(R.id.unreadCount).getVisibility());

        fromBob("Running late", 1);
        // Each message from Bob raises the group total, and the badge follows it: 1 after the
        // first message, 2 after the second.
        AppStarter.waitFor("one unread", () -> "1".equals(((TextView) groupRow(chat, 0).findViewById(R.id.unreadCount)).getText().toString()));
        fromBob("Bus 12 is in the yard", 2);
        AppStarter.waitFor("two unread", () -> "2".equals(((TextView) groupRow(chat, 0).findViewById(R.id.unreadCount)).getText().toString()));

        openGroup(chat);
        // Once the group has been opened, clicking its name in the conversation header must leave
        // the list badge hidden.
        chat.getView().findViewById(R.id.groupName).performClick();
        AppStarter.waitFor("none unread", () -> groupRow(chat, 0).findViewById(R.id.unreadCount).getVisibility() == View.GONE);
    }

    @Test
    public void aTextSentAsAnotherMembersArrivesCountsBoth() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        joinGroup(prefs);
        ChatMessageFragment chat = openChat(main);
        openGroup(chat);
        // The conversation layout becomes visible only after the group has opened, so sending
        // before that point is not what is being tested.
        AppStarter.waitFor("the conversation", () -> chat.getView().findViewById(R.id.conversationLayout).getVisibility() == View.VISIBLE);

        // Bob's text reaches the database before this app has heard of it
        fromBob("Running late", 1);
        ((EditText) chat.getView().findViewById(R.id.messageInput)).setText("On my way");
        chat.getView().findViewById(R.id.sendButton).performClick();
        assertEquals(2L, ((Map<?, ?>) read("MESSAGING/GROUP_TABLE/G1").getValue()).get("totalMessage"));
    }

    @Test
    public void openingAGroupMarksTheMessagesOfOthersSeen() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        joinGroup(prefs);
        String key = fromBob("Running late", 1);
        ChatMessageFragment chat = openChat(main);
        AppStarter.waitFor("the group", () -> groupRow(chat, 0) != null);
        // Before the group is opened, Bob's message has no delivery statuses at all, so the value
        // at that path is null.
        assertEquals(null, read("MESSAGING/MESSAGE_TABLE/" + key + "/message_delivery_status").getValue());

        openGroup(chat);
        waitForMessage(chat, 0);
        // After the message has loaded, the user's own status under Bob's message must be marked
        // seen, with a seen time set.
        MessageDeliveryStatusModel seen = read("MESSAGING/MESSAGE_TABLE/" + key + "/message_delivery_status/"
                + prefs.getString("Chat_User_Id", "")).getValue(MessageDeliveryStatusModel.class);
        assertTrue(seen.message_seen_time > 0);
        assertEquals(Boolean.TRUE, seen.seen);
    }

    @Test
    public void theInboxMarksSeenAMessageWhoseStatusesAreOnlyOtherMembers() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        String me = prefs.getString("Chat_User_Id", "");
        MessageModel message = new MessageModel("Bob Driver", "Running late");
        // messageRefKey names the message path the status is written to, here
        // MESSAGING/MESSAGE_TABLE/M1.
        message.messageRefKey = "M1";
        MessageDeliveryStatusModel bobs = new MessageDeliveryStatusModel();
        bobs.user_Id = BOB;
        bobs.message_recived_time = System.currentTimeMillis();
        // The statuses are copied into a HashMap, because the map made by Map.of cannot be
        // modified.
        message.setMessage_delivery_status(new HashMap<>(Map.of(BOB, bobs)));

        // Called directly, with no screen involved. With only Bob's status on the message, it must
        // add a status under the user's own id.
        InboxListAdapter.updateMessageStatus(message, me);
        MessageDeliveryStatusModel seen = read("MESSAGING/MESSAGE_TABLE/M1/message_delivery_status/" + me)
                .getValue(MessageDeliveryStatusModel.class);
        assertTrue(seen.message_seen_time > 0);
    }

    /**
     * The attachment button, then this choice of its list.
     */
    private static void attach(ChatMessageFragment chat, int choice) {
        // The attachment button opens an AlertDialog list. In these tests, choice 0 takes a camera
        // picture, choice 1 picks a file and choice 2 picks a location.
        chat.getView().findViewById(R.id.attachButton).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A row view is built from the adapter to pass as the clicked view. The choice is used for
        // both the position and the id.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
    }

    /**
     * The caption screen that the main screen started, its caption typed and posted.
     */
    private static void post(Activity from, String caption) throws Exception {
        // AppStarter.next returns the activity that `from` started, which must be the caption
        // screen.
        CaptionActivity captionScreen = (CaptionActivity) AppStarter.next(from).get();
        ((EditText) captionScreen.findViewById(R.id.captionEditext)).setText(caption);
        captionScreen.findViewById(R.id.postButton).performClick();
        // Posting finishes the caption screen; the test waits for that before checking the chat
        // for the result.
        AppStarter.waitFor("the caption screen to close", captionScreen::isFinishing);
    }

    @Test
    public void anImageAndAFileAreSentWithTheirCaptions() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        joinGroup(prefs);
        ChatMessageFragment chat = openChat(main);
        openGroup(chat);

        // the camera app writes its picture into the file it was handed (the picker asks for storage too)
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // CommonFunctions' storage paths are fixed when it is first loaded, in an earlier test's storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(CommonFunctions.StoragePath.MAIN_PATH).getParentFile().toPath());
        // The app's attachment folder is created up front, so that the picture file the app hands
        // to the camera can be created inside it.
        File attachments = new File(CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/");
        attachments.mkdirs();
        attach(chat, 0);
        // Only the chooser intent is kept, so that its result can be delivered back later.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Exactly one file is expected: the empty target that the app created before starting the
        // camera.
        File[] pictures = attachments.listFiles();
        assertEquals(1, pictures.length);
        // A 40 × 30 PNG is written into that file, as a camera app would write its picture.
        try (FileOutputStream out = new FileOutputStream(pictures[0])) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data intent; the picture is only in the file that was handed
        // out.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        post(main, "The bus at stop 4");
        AppStarter.waitFor("the image", () -> messageRow(chat, 0) != null
                && "The bus at stop 4".equals(((TextView) messageRow(chat, 0).findViewById(R.id.txt_message)).getText().toString()));
        MessageModel image = messages().get(0).getValue(MessageModel.class);
        assertEquals("IMAGE", image.getMessage_type());
        // The attachment path is stored as a URI string. Its file must exist and must not be
        // empty.
        assertTrue(new File(Uri.parse(image.getMessage_Attachment().getAttachment_path()).getPath()).length() > 0);

        // a PDF in the device's downloads, picked in a file app
        File rota = new File(CommonFunctions.StoragePath.MAIN_PATH, "rota.pdf");
        try (FileOutputStream out = new FileOutputStream(rota)) {
            // Only the PDF header bytes are written; the test needs nothing more than a file with
            // a .pdf name.
            out.write("%PDF-1.4".getBytes());
        }
        attach(chat, 1);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The file app's answer is the file's URI as the result data.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rota)));
        post(main, "Next week's rota");
        waitForMessage(chat, 1);
        MessageModel file = messages().get(1).getValue(MessageModel.class);
        assertEquals("FILE", file.getMessage_type());
        // A FILE message keeps its details as JSON in the message body. The MIME type is stored as
        // the extension ".pdf", not as a MIME type.
        AttachmentDetail detail = new com.google.gson.Gson().fromJson(file.getMessage_body(), AttachmentDetail.class);
        assertEquals(".pdf", detail.getMimeType());
        assertEquals("Next week's rota", detail.getCaptionText());
        // Two posts bring the total from 0 to 2.
        assertEquals(2L, ((Map<?, ?>) read("MESSAGING/GROUP_TABLE/G1").getValue()).get("totalMessage"));
    }

    @Test
    public void aLocationPickedOnTheMapIsSentAndOpensItsDirections() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Gives the device a fix at 51.5074, -0.1278, with GPS enabled just before.
        PreAssessmentTest.fix(application, 51.5074, -0.1278);
        joinGroup(prefs);
        ChatMessageFragment chat = openChat(main);
        openGroup(chat);

        attach(chat, 2);
        PickLocationActivity pick = (PickLocationActivity) AppStarter.next(main).get();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.fragment_view_map)).getMapAsync(map::set);
        // The test waits until the camera is centred on the device's fix, within 1e-9 degrees of
        // latitude.
        AppStarter.waitFor("the device's fix on the map", () -> map.get() != null
                && Math.abs(map.get().getCameraPosition().target.latitude - 51.5074) < 1e-9);
        pick.findViewById(R.id.save).performClick();
        // Saving starts the caption screen from the pick screen, not from the main screen, so
        // `post` is given the pick screen.
        post(pick, "Depot gate");
        View row = waitForMessage(chat, 0);
        assertEquals("Depot gate", ((TextView) row.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("LOCATION", messages().get(0).getValue(MessageModel.class).getMessage_type());

        // Tapping the message's image opens the directions screen, carrying the location as a
        // parcelable extra.
        row.findViewById(R.id.frameImage).performClick();
        DirectionActivity directions = (DirectionActivity) AppStarter.next(main).get();
        PickLocation location = directions.getIntent().getParcelableExtra(DirectionActivity.KEY_LAT_LNG);
        // The latitude is carried as a string, so it is parsed before the comparison, with a
        // tolerance of 1e-6.
        assertEquals(51.5074, Double.parseDouble(location.getLatitude()), 1e-6);
        directions.findViewById(R.id.directionButton).performClick();
        Intent route = shadowOf(directions).getNextStartedActivity();
        // The route intent must contain the sent point as its destination (daddr) in
        // latitude,longitude order.
        assertTrue(route.getDataString(), route.getDataString().contains("daddr=51.5074,-0.1278"));
    }

    @Test
    public void drivingFasterThanTheLimitWithTheChatOpenRaisesTheSpeedAlert() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        // speedAlertCount is static, so its value is read first and only the increase is checked,
        // which keeps alerts raised by earlier tests out of the count.
        int alerts = MainActivity.speedAlertCount;
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openChat(main);
        Location moving = new Location(LocationManager.GPS_PROVIDER);
        moving.setLatitude(51.5074);
        moving.setLongitude(-0.1278);
        // Location speed is in metres per second, so 10 m/s is 36 km/h. The limit the app applies
        // must therefore be below that.
        moving.setSpeed(10);
        moving.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(moving);
        // The alert is recognised by its consent checkbox, so that any other dialog showing at
        // this point does not match.
        AppStarter.waitFor("the speed alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_consent) != null);
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        // Submitting without ticking consent must leave the alert open.
        alert.findViewById(R.id.btn_submitConsent).performClick();
        assertTrue(alert.isShowing());
        ((android.widget.CheckBox) alert.findViewById(R.id.checkbox_consent)).setChecked(true);
        alert.findViewById(R.id.btn_submitConsent).performClick();
        assertEquals(false, alert.isShowing());
        // One accepted alert raises the count by exactly one.
        assertEquals(alerts + 1, MainActivity.speedAlertCount);
    }

    @Test
    public void aReplyInTheMessagesScreenIsKeptPendingWhileTheHubIsNotConnected() throws Exception {
        AppStarter.loggedIn(application, "P1001", "demo1001");
        Message received = new Message();
        received.setMESSAGE_ID("M1");
        received.setSENDER_NAME("Bob Driver");
        received.setSENDER_PNO("P2001");
        received.setMESSAGE_TEXT("Can you cover route 7?");
        // The message is marked RECEIVED, so the screen shows it as a message from Bob, whose name
        // is shown as the sender.
        received.setMESSAGE_TYPE("RECEIVED");
        received.setSTATUS_MESSAGE("Received");
        received.setHAS_PARENT("");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, new Intent(application, MessageActivity.class)
                .putExtra("messageObj", new ArrayList<>(Arrays.asList(received)))).setup().get();
        assertEquals("Bob Driver", ((TextView) screen.findViewById(R.id.nameofsender)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_message)).setText("Yes, from 2pm");
        screen.findViewById(R.id.layout_send).performClick();
        ListView thread = screen.findViewById(R.id.lv_msgList);
        // The thread holds the received message at index 0 and the reply at index 1.
        assertEquals(2, thread.getAdapter().getCount());
        assertEquals("Pending", ((Message) thread.getAdapter().getItem(1)).getSTATUS_MESSAGE());
        // The reply is read from the local database through the generic DAO, matched on its
        // MESSAGE_TEXT column.
        Message stored = DatabaseManager.getInstance().getHelper().getGenericDao(Message.class).queryForEq("MESSAGE_TEXT", "Yes, from 2pm").get(0);
        assertEquals("Pending", stored.getSTATUS_MESSAGE());
        // HAS_PARENT holds the id of the received message, which links the reply to it.
        assertEquals("M1", stored.getHAS_PARENT());

        // back to the main screen's chat
        screen.findViewById(R.id.back).performClick();
        // The back button starts the main screen, which must then show its chat section.
        MainActivity main = (MainActivity) AppStarter.next(screen).get();
        AppStarter.waitFor("the chat", () -> AppStarter.shown(main, "Chat") != null);
    }
}

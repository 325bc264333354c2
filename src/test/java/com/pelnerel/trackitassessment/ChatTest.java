package com.pelnerel.trackitassessment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat of a user with the chat module: the status sheet of the main screen, the presence, an attachment opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ManagerJobTest {

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 800, view.getMeasuredHeight());
    }

    @Test
    public void aStatusChosenInTheSheetIsSavedAndShownOnTheNextStart() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        TextView statusText = main.findViewById(R.id.statusText);
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusBottomSheet).getVisibility());

        statusText.performClick();
        RecyclerView statuses = main.findViewById(R.id.recyclerStatusListView);
        AppStarter.waitFor("the statuses", () -> {
            layOut(statuses);
            return statuses.getChildCount() == 3;
        });
        RadioButton busy = statuses.getChildAt(1).findViewById(R.id.radioStatusText);
        assertEquals("Busy", busy.getText().toString());
        busy.performClick();
        main.findViewById(R.id.statusButton).performClick();
        assertEquals("Busy", statusText.getText().toString());

        AtomicReference<FancyStatus> saved = new AtomicReference<>();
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
        AppStarter.waitFor("the saved status", () -> saved.get() != null);
        assertEquals("Busy", saved.get().getStatus());

        MainActivity again = (MainActivity) AppStarter.next(AppStarter.launch(application).get()).get();
        AppStarter.waitFor("the status shown", () -> "Busy".equals(((TextView) again.findViewById(R.id.statusText)).getText().toString()));
    }

    @Test
    public void theUserIsOnlineWhileTheAppIsInFrontAndAwayOnceItIsLeft() throws Exception {
        MainActivity main = AppStarter.loggedIn(application, "P1001", "demo1001");
        AtomicReference<Object> online = new AtomicReference<>();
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

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        AppStarter.waitFor("away", () -> Long.valueOf(0).equals(online.get()));
    }

    @Test
    public void aFileAttachmentOpensInAnAppForItsType() throws Exception {
        ChatAttachmentViewer viewer = Robolectric.buildActivity(ChatAttachmentViewer.class, new Intent(application, ChatAttachmentViewer.class)
                .putExtra("URL", "file:///data/attachments/rota.pdf").putExtra("ATTACHMENT_TYPE", "FILE")
                .putExtra("FILE_NAME", "Rota")).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.attachmentImage).getVisibility());
        assertEquals("Rota", ((TextView) viewer.findViewById(R.id.attachmentName)).getText().toString());

        viewer.findViewById(R.id.openAttachment).performClick();
        Intent opened = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }
}

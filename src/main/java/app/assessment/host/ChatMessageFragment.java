/*
 * Shows the user's joined chat groups and, once one is opened, its message stream, switching
 * between a groups panel and a conversation panel. onCreateView seeds the group list from the
 * local helper and then listens to the user's joined groups node. That listener starts one
 * listener per group, and each group update refreshes the local table, the unread count and the
 * list row. A group update can also open the group named by the intent's MESSAGE_GROUP_ID extra.
 * openGroup and sendText write read counts, messages and group totals back to Firebase, and every
 * listener is detached in onDestroyView.
 */
package app.assessment.host;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.pelnerel.trackitassessment.FirebaseMessaging.CaptionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.ChatFirebaseAdapter;
import com.pelnerel.trackitassessment.FirebaseMessaging.MessageType;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.OnActivityResultForAttachments;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.ImagePickerUtils;
import com.pelnerel.trackitassessment.FirebaseMessaging.db.model.JoinedGroupDetail;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocationActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.speedtracking.SpeedTrackingManager;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.ConvertUriToFilePath;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chat section of the main screen: the groups the user has joined, each with its unread
 * count, and the open group's messages, with text sent here and attachments through
 * CaptionActivity. The open group is kept in selectedGroup/selectedGroupId, which CaptionActivity
 * and the message adapters read.
 */
public class ChatMessageFragment extends Fragment implements OnActivityResultForAttachments, SpeedTrackingManager.SpeedTrackingListner {

    /**
     * Static, so the last opened group stays set across fragment instances. closeGroup does not
     * clear it.
     */
    public static GroupDetailModel selectedGroup;
    public static String selectedGroupId;

    /**
     * The two request codes accepted by onActivityAttachment. Any other code there is ignored.
     */
    private static final int REQUEST_IMAGE = 1301;
    private static final int REQUEST_FILE = 1302;

    private SharedPreferences preferences;
    private DatabaseHelper databaseHelper;
    private FirebaseDatabase firebaseDatabase;
    /**
     * Read once in onCreate. An empty id makes sendText return without sending.
     */
    private String chatUserId;
    private String userName;

    /**
     * Backs groupAdapter by reference, so adding or replacing entries here and then calling
     * notifyDataSetChanged updates the list.
     */
    private final List<GroupDetailModel> groups = new ArrayList<>();
    /**
     * One listener per group id. The keys stop a group already watched from being subscribed again
     * when Joined_Groups changes, and let onDestroyView detach each listener from its own group
     * node.
     */
    private final Map<String, ValueEventListener> groupListeners = new HashMap<>();
    private DatabaseReference joinedGroupsRef;
    private ValueEventListener joinedGroupsListener;
    private ArrayAdapter<GroupDetailModel> groupAdapter;

    private View groupsLayout;
    private View conversationLayout;
    private TextView groupName;
    private TextView dateText;
    private RecyclerView messageList;
    private EditText messageInput;
    private ChatFirebaseAdapter messageAdapter;
    /**
     * File target of the camera capture started in chooseAttachment. It is kept until the result
     * arrives, so a capture that goes unused can be deleted.
     */
    private Uri cameraUri;
    private SpeedTrackingManager speedTrackingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        databaseHelper = DatabaseManager.getInstance().getHelper();
        // Uses the application's shared FirebaseDatabase when it is set, and otherwise the default
        // instance.
        firebaseDatabase = VigilAssessmentApplication.firebaseDatabase != null ? VigilAssessmentApplication.firebaseDatabase : FirebaseDatabase.getInstance();
        // Both values are an empty string when nothing is stored.
        chatUserId = preferences.getString("Chat_User_Id", "");
        userName = preferences.getString("user_logged_in", "");
        speedTrackingManager = new SpeedTrackingManager(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_message, container, false);
        groupsLayout = view.findViewById(R.id.groupsLayout);
        conversationLayout = view.findViewById(R.id.conversationLayout);
        groupName = view.findViewById(R.id.groupName);
        dateText = view.findViewById(R.id.dateText);
        messageList = view.findViewById(R.id.messageList);
        messageInput = view.findViewById(R.id.messageInput);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the latest messages at the bottom when the list first lays
        // out.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        // The groups kept in the Chat_Groups table, until the database answers
        groups.addAll(databaseHelper.getContactList(firebaseDatabase, chatUserId));
        groupAdapter = new ArrayAdapter<GroupDetailModel>(requireActivity(), R.layout.chat_group_item, groups) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_group_item, parent, false);
                }
                GroupDetailModel group = getItem(position);
                ((TextView) convertView.findViewById(R.id.groupName)).setText(group.getGroup_Name());
                ((TextView) convertView.findViewById(R.id.lastMessage)).setText(group.getLast_message());
                TextView unread = convertView.findViewById(R.id.unreadCount);
                unread.setText(String.valueOf(group.getUnReadMessageCount()));
                unread.setVisibility(group.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        ListView groupList = view.findViewById(R.id.groupList);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener((parent, row, position, id) -> openGroup(groups.get(position)));
        groupName.setOnClickListener(v -> closeGroup());
        view.findViewById(R.id.sendButton).setOnClickListener(v -> sendText());
        view.findViewById(R.id.attachButton).setOnClickListener(v -> chooseAttachment());
        // Started only after groupAdapter exists, because every group callback calls
        // notifyDataSetChanged on it.
        listenToJoinedGroups();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the open-group marker only while the conversation panel is showing, since
        // onPause clears it each time.
        if (selectedGroupId != null && conversationLayout.getVisibility() == View.VISIBLE) {
            VigilAssessmentApplication.currentUserName = selectedGroupId;
        }
        speedTrackingManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pushes of the open group notify again while the chat is not in front
        VigilAssessmentApplication.currentUserName = "";
        speedTrackingManager.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        speedTrackingManager.removeLocationListner();
        // Detaches the joined-groups listener and every per-group listener. Clearing
        // groupListeners lets the next onCreateView subscribe again, and clearing groups keeps the
        // next seed from the local table from duplicating rows.
        joinedGroupsRef.removeEventListener(joinedGroupsListener);
        for (Map.Entry<String, ValueEventListener> listener : groupListeners.entrySet()) {
            firebaseDatabase.getReference(CommanFunction.groupTable + listener.getKey()).removeEventListener(listener.getValue());
        }
        groupListeners.clear();
        groups.clear();
        // Drops the message adapter so the RecyclerView no longer holds it after the view is gone.
        messageList.setAdapter(null);
    }

    /**
     * The groups under MESSAGING/USER_TABLE/<user>/Joined_Groups; each group's details, message
     * total and last message follow its node in MESSAGING/GROUP_TABLE.
     */
    private void listenToJoinedGroups() {
        joinedGroupsRef = firebaseDatabase.getReference(CommanFunction.userTable + "/" + chatUserId + "/Joined_Groups");
        joinedGroupsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each change delivers the whole Joined_Groups node. Only ids without a listener
                // yet are subscribed.
                for (DataSnapshot joined : snapshot.getChildren()) {
                    JoinedGroupDetail joinedGroup = joined.getValue(JoinedGroupDetail.class);
                    if (!groupListeners.containsKey(joined.getKey())) {
                        // Passes the stored messageReadCount, or 0 when the child cannot be read
                        // as a JoinedGroupDetail.
                        listenToGroup(joined.getKey(), joinedGroup != null ? joinedGroup.messageReadCount : 0);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Errors are only reported. The listener is not attached again.
                FirebasePostException.postException(error.toException());
            }
        };
        joinedGroupsRef.addValueEventListener(joinedGroupsListener);
    }

    /**
     * readCount is captured once, when the group is subscribed, and that same value is saved to
     * the local table on every later update of the group.
     */
    private void listenToGroup(String groupId, long readCount) {
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                GroupDetailModel group = snapshot.getValue(GroupDetailModel.class);
                if (group == null) {
                    return;
                }
                // The id is set from the subscribed key, because indexOf and openGroup look groups
                // up by it.
                group.setGroup_ID(groupId);
                databaseHelper.addChatGroup(group, chatUserId, readCount);
                // While this group is open, its new messages count as read at once. selectedGroup
                // is replaced so that sendText and the attachments use the fresh totals and member
                // list.
                if (groupId.equals(selectedGroupId) && conversationLayout.getVisibility() == View.VISIBLE) {
                    selectedGroup = group;
                    markGroupRead(group);
                }
                // Unread is the server total minus the count stored locally, floored at zero. For
                // example, a total of 12 with 9 stored gives 3, and 9 stored against a total of 7
                // gives 0.
                group.setUnReadMessageCount(Math.max(0, group.getTotalMessage() - databaseHelper.getMessageCount(groupId, chatUserId)));
                int index = indexOf(groupId);
                if (index < 0) {
                    groups.add(group);
                } else {
                    groups.set(index, group);
                }
                groupAdapter.notifyDataSetChanged();
                // A group named in the launching intent is opened as soon as its data arrives.
                // Removing the extra stops later updates from opening it again.
                String openGroupId = requireActivity().getIntent().getStringExtra("MESSAGE_GROUP_ID");
                if (groupId.equals(openGroupId)) {
                    requireActivity().getIntent().removeExtra("MESSAGE_GROUP_ID");
                    openGroup(group);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                FirebasePostException.postException(error.toException());
            }
        };
        groupListeners.put(groupId, listener);
        firebaseDatabase.getReference(CommanFunction.groupTable + groupId).addValueEventListener(listener);
    }

    /**
     * Linear search by id. Returns -1 when the group is not in the list yet.
     */
    private int indexOf(String groupId) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroup_ID().equals(groupId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every message of the group counts as read: the count is kept in the Chat_Groups table and
     * in the user's Joined_Groups node.
     */
    private void markGroupRead(GroupDetailModel group) {
        // lastUpdated is passed to the local table as text.
        databaseHelper.updateGroupMessageCount(group.getGroup_ID(), chatUserId, group.getTotalMessage(), group.getLast_message(), String.valueOf(group.getLastUpdated()));
        firebaseDatabase.getReference(CommanFunction.userTable + "/" + chatUserId + "/Joined_Groups/" + group.getGroup_ID() + "/messageReadCount")
                .setValue(group.getTotalMessage());
        group.setUnReadMessageCount(0);
    }

    /**
     * Shows the group's messages; a message of another member is marked seen as it is shown.
     */
    public void openGroup(GroupDetailModel group) {
        selectedGroup = group;
        selectedGroupId = group.getGroup_ID();
        VigilAssessmentApplication.currentUserName = selectedGroupId;
        markGroupRead(group);
        groupAdapter.notifyDataSetChanged();
        groupName.setText(group.getGroup_Name());
        // A new adapter is built on each open, replacing the previous group's. Its query selects
        // only the messages whose group_id child equals the open group's id.
        messageAdapter = new ChatFirebaseAdapter(firebaseDatabase.getReference(CommanFunction.messageTable)
                .orderByChild("group_id").equalTo(selectedGroupId), requireActivity(), group, dateText);
        // Each inserted batch scrolls to the last item, so loaded, incoming and sent messages stay
        // in view.
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });
        messageList.setAdapter(messageAdapter);
        groupsLayout.setVisibility(View.GONE);
        conversationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * selectedGroup and selectedGroupId stay set. onResume uses them only while the conversation
     * panel is visible, which it no longer is.
     */
    private void closeGroup() {
        VigilAssessmentApplication.currentUserName = "";
        messageList.setAdapter(null);
        conversationLayout.setVisibility(View.GONE);
        groupsLayout.setVisibility(View.VISIBLE);
    }

    private void sendText() {
        String text = messageInput.getText().toString().trim();
        // Text that is whitespace only becomes empty after trimming and is not sent.
        if (text.isEmpty() || chatUserId.isEmpty()) {
            return;
        }
        MessageModel model = new MessageModel();
        model.setGroup_id(selectedGroupId);
        model.setMessage_sender_name(userName);
        model.setMessage_body(text);
        model.setMessage_From(chatUserId);
        // Recipients are the open group's member id list, so selectedGroup must be non-null when
        // this runs.
        model.setMessage_To(selectedGroup.getGroup_User_list_ids());
        model.setMessage_Time(Calendar.getInstance().getTimeInMillis());
        model.setMessage_type(MessageType.TYPE_TEXT);
        DatabaseReference messages = firebaseDatabase.getReference(CommanFunction.messageTable);
        // push() creates a new unique key under the messages node, and the message is written
        // there.
        messages.child(messages.push().getKey()).setValue(model);

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("lastUpdated", model.getMessage_Time());
        childUpdates.put("last_message", text);
        // The local total goes up by one at once. The server total uses ServerValue.increment, so
        // senders writing at the same time each add their own message instead of overwriting one
        // another's total.
        selectedGroup.totalMessage += 1;
        childUpdates.put("totalMessage", ServerValue.increment(1));
        firebaseDatabase.getReference(CommanFunction.groupTable + selectedGroupId).updateChildren(childUpdates);
        messageInput.setText("");
    }

    private void chooseAttachment() {
        new AlertDialog.Builder(requireActivity())
                .setItems(R.array.chatAttachmentChoices, (dialog, which) -> {
                    Activity activity = requireActivity();
                    if (which == 0) {
                        cameraUri = ImagePickerUtils.createTakePictureIntent(activity, REQUEST_IMAGE);
                    } else if (which == 1) {
                        // Started on the activity rather than the fragment, so the result is
                        // delivered to the activity.
                        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_FILE);
                    } else {
                        // The location picker is handed the group directly. No result for it is
                        // handled in this fragment.
                        startActivity(new Intent(activity, PickLocationActivity.class)
                                .putExtra(PickLocationActivity.KEY_GROUP_DETAIL, selectedGroup));
                    }
                }).show();
    }

    /**
     * The picked image or file (MainActivity hands its results on) goes to CaptionActivity.
     */
    @Override
    public void onActivityAttachment(int requestCode, int resultCode, Intent data) {
        // Only successful results for this fragment's two request codes go on.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_IMAGE && requestCode != REQUEST_FILE)) {
            return;
        }
        String path = null;
        try {
            if (requestCode == REQUEST_IMAGE) {
                Uri image = ImagePickerUtils.getFileUriOfImage(requireActivity(), data, cameraUri);
                // When the resolved image is not the prepared camera file, that file is deleted so
                // it does not stay behind unused.
                if (cameraUri != null && !cameraUri.equals(image)) {
                    ImagePickerUtils.deleteUnWantedFile(cameraUri);
                }
                path = image != null ? image.getPath() : null;
            } else if (data != null && data.getData() != null) {
                path = ConvertUriToFilePath.getPathFromURI(requireActivity(), data.getData());
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        if (path == null) {
            return;
        }
        CaptionActivity.FILE_TYPE fileType = fileType(path);
        startActivity(new Intent(requireActivity(), CaptionActivity.class)
                .putExtra(CaptionActivity.KEY_SELECTED_FILE_URI, path)
                .putExtra(CaptionActivity.KEY_SELECTED_FILE_TYPE, fileType)
                .putExtra(CaptionActivity.KEY_ATTACHMENT_TYPE, fileType == CaptionActivity.FILE_TYPE.IMAGE ? MessageType.TYPE_IMAGE : MessageType.TYPE_FILE)
                .putExtra(CaptionActivity.KEY_GROUP_DETAIL, selectedGroup));
    }

    private static CaptionActivity.FILE_TYPE fileType(String path) {
        String name = new File(path).getName().toLowerCase(Locale.US);
        // lastIndexOf gives -1 for a name with no dot, so the whole name is taken as the extension
        // and usually ends up as UNKNOWN. For report.PDF the result is pdf after lowercasing.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "png":
            case "jpg":
            case "jpeg":
                return CaptionActivity.FILE_TYPE.IMAGE;
            case "pdf":
                return CaptionActivity.FILE_TYPE.PDF;
            case "apk":
                return CaptionActivity.FILE_TYPE.APK;
            case "doc":
            case "docx":
                return CaptionActivity.FILE_TYPE.DOC;
            case "json":
                return CaptionActivity.FILE_TYPE.JSON;
            case "xml":
                return CaptionActivity.FILE_TYPE.XML;
            default:
                return CaptionActivity.FILE_TYPE.UNKNOWN;
        }
    }

    /**
     * Chatting is for a user who is not driving: above the speed limit the speed alert comes up.
     */
    @Override
    public void getSpeedInKmPerHour(float speed, Location mLastLocation, boolean isLocationEnable) {
        // isAdded is checked first because requireActivity throws once the fragment is detached.
        if (speed > SpeedTrackingManager.MAX_USER_SPEED_KM && isAdded()) {
            speedTrackingManager.showSpeedWarningDialog(requireActivity(), getString(R.string.speed_alert));
        }
    }
}

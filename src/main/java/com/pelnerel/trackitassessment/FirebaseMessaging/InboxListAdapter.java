/*
 * Renders a chat thread in a RecyclerView and keeps a delivery-status icon live for the user's own
 * messages. getItemViewType returns 1 when a message's sender equals the chat user id saved in
 * preferences, and 0 otherwise. onCreateViewHolder inflates the own-message layout for 1 and the
 * other layout for 0, and onBindViewHolder fills text, attachment or location previews. For own
 * messages, a Firebase listener on the message's delivery-status node switches the icon between
 * sent, delivered and seen. The listener is kept in the icon view's tag so the next bind of that
 * holder can detach it. Group membership and group type are read from the static
 * ChatMessageFragment.selectedGroup, and updateMessageStatus writes the current user's seen state
 * to the same node.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.host.ChatMessageFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageDeliveryStatusModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.ChatAttachmentViewer;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.DirectionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocation;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class InboxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read once at construction, so a different chat user id saved later is not picked up by this
     * adapter instance.
     */
    private final String chatUserId;
    private final SharedPreferences mPreferences;
    private final String mUserName;
    /**
     * View type of messages from other users, compared against in both onCreateViewHolder and
     * onBindViewHolder; own messages have type 1.
     */
    private final Integer isSameUsertView = 0;
    Context context;
    /**
     * The caller's own list is kept, not a copy, so rows read whatever that list holds at bind
     * time.
     */
    List<MessageModel> allDataList;
    private ConnectionDetector cd;
    /**
     * Overwritten with the selected group's member list on each call to addAllUserToStack.
     */
    private ArrayList<GroupDetailModel.JoinUser> allUserList;

    public InboxListAdapter(Activity context, List<MessageModel> chatMessageObject1) {

        this.context = context;
        this.allDataList = chatMessageObject1;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        chatUserId = mPreferences.getString("Chat_User_Id", "");
        mUserName = mPreferences.getString("user_logged_in", "");
    }

    /**
     * Returns a new stack holding the user_ID of each member of the selected group, or an empty
     * stack when no group is selected. A failure on one member is posted and only that member is
     * skipped, and a failure reading the list returns what was collected so far.
     */
    private Stack<String> addAllUserToStack() {
        Stack<String> userList = new Stack<>();
        try {
            if (ChatMessageFragment.selectedGroup != null) {
                allUserList = ChatMessageFragment.selectedGroup.getGroup_User_list();
                for (int i = 0; i < allUserList.size(); i++) {
                    try {
                        userList.add(allUserList.get(i).user_ID);
                    } catch (Exception ex) {
                        FirebasePostException.postException(ex);
                    }
                }
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return userList;
    }

    /**
     * Recounts from the full member list on every change. unseenUsers holds members who have not
     * seen the message, and unreceivedUsers holds members who have not received it.
     */
    private void addMessageStatusForGroup(final InboxListingViewholder rightHold, MessageModel messageStatus2) {
        // A recycled holder may still carry the listener of the message it showed before; without
        // detaching it, that older node would keep changing this row's icon.
        detachStatusListener(rightHold);
        final DatabaseReference query1 = getFirebaseRef(messageStatus2.messageRefKey);
        // The listener fires once with the current value and again on every change under the node,
        // and the whole tally is rebuilt each time.
        ValueEventListener listener = query1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Two separate stacks are built because each one loses members on its own rule;
                // sharing one stack would mix the seen and received counts.
                Stack<String> unseenUsers = addAllUserToStack();
                Stack<String> unreceivedUsers = addAllUserToStack();

                // No status node yet means nobody has received the message, so the sent icon
                // shows.
                if (dataSnapshot.getValue() == null) {
                    rightHold.message_status.setImageResource(R.drawable.ic_message_sent);
                } else {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        try {
                            MessageDeliveryStatusModel ms = postSnapshot.getValue(MessageDeliveryStatusModel.class);
                            // A seen entry also counts as received, so it leaves both stacks.
                            // Stack.remove drops only the first matching ID, so a member listed
                            // twice in the group stays once.
                            if (ms != null && ms.message_seen_time > 0) {
                                unseenUsers.remove(ms.user_Id);
                                unreceivedUsers.remove(ms.user_Id);
                            } else if (ms != null && ms.message_recived_time > 0) {
                                unreceivedUsers.remove(ms.user_Id);
                            }
                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                    }
                    // One remaining member is tolerated. With four members and three seen entries,
                    // unseenUsers has size 1 and the seen icon shows.
                    if (unseenUsers.size() <= 1) {
                        rightHold.message_status.setImageResource(R.drawable.ic_message_seen);
                    } else if (unreceivedUsers.size() <= 1) {
                        rightHold.message_status.setImageResource(R.drawable.ic_message_delived);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Stores the query and listener as a pair, which detachStatusListener takes apart on the
        // next bind.
        rightHold.message_status.setTag(new Object[]{query1, listener});
    }

    /**
     * Removes the listener stored by either status method and clears the tag. On a holder's first
     * bind the tag is null, so nothing is removed.
     */
    private void detachStatusListener(InboxListingViewholder hold) {
        Object old = hold.message_status.getTag();
        if (old instanceof Object[]) {
            ((Query) ((Object[]) old)[0]).removeEventListener((ValueEventListener) ((Object[]) old)[1]);
        }
        hold.message_status.setTag(null);
    }

    /**
     * Returns the delivery-status node of one message. It uses the application's shared database
     * when that is set, and otherwise the default instance.
     */
    public static DatabaseReference getFirebaseRef(String messageRefKey) {

        DatabaseReference mDatabase;
        FirebaseDatabase firebaseDatabase = VigilAssessmentApplication.firebaseDatabase;
        if (firebaseDatabase == null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
            try {
                // Firebase allows persistence to be turned on only before the instance is first
                // used, so later calls throw; the exception is posted and the reference is still
                // returned.
                firebaseDatabase.setPersistenceEnabled(true);
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
        // The message key replaces the placeholder; for key "k1" the path becomes
        // MESSAGING/MESSAGE_TABLE/k1/message_delivery_status/, whose children are keyed by user
        // id.
        mDatabase = firebaseDatabase.getReference("MESSAGING/MESSAGE_TABLE/_MESSAGE_KEY_/message_delivery_status/".replace("_MESSAGE_KEY_", messageRefKey));
        // Keeps the local cache of this node synced, so listeners and writes work against fresh
        // data.
        mDatabase.keepSynced(true);

        return mDatabase;
    }

    /**
     * Marks the message as seen by onlineUserName1 and writes only that user's child.
     */
    public static void updateMessageStatus(MessageModel chat, String onlineUserName1) {
        try {
            // This branch runs when the message already holds a status entry for this user, which
            // is then updated in place.
            if (chat.getMessage_delivery_status() != null && chat.getMessage_delivery_status().get(onlineUserName1) != null) {
                MessageDeliveryStatusModel messageStatus = chat.getMessage_delivery_status().get(onlineUserName1);
                messageStatus.user_Id = onlineUserName1;
                // An existing seen time means the seen state is already recorded, so no second
                // write is made and the log line below is skipped.
                if (messageStatus.message_seen_time > 0) {
                    return;
                }
                messageStatus.message_seen_time = Calendar.getInstance().getTimeInMillis();
                messageStatus.seen = true;
                // Writing only this user's child leaves other members' entries under the node as
                // they are.
                getFirebaseRef(chat.messageRefKey).child(onlineUserName1).setValue(messageStatus);
            } else {
                Map<String, MessageDeliveryStatusModel> userstatusMap = new TreeMap<>();
                MessageDeliveryStatusModel messageStatus = new MessageDeliveryStatusModel();
                userstatusMap.put(onlineUserName1, messageStatus);
                messageStatus.user_Id = onlineUserName1;
                // With no status of this user yet, received and seen are both stamped now, so a
                // single write records both.
                messageStatus.message_recived_time = Calendar.getInstance().getTimeInMillis();
                messageStatus.message_seen_time = Calendar.getInstance().getTimeInMillis();
                messageStatus.seen = true;
                getFirebaseRef(chat.messageRefKey).child(onlineUserName1).setValue(messageStatus);
            }
            // Logs the message key after each write.
            Log.e("User detail added", chat.messageRefKey);
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * One-to-one status: each child of the node sets the icon in turn, so a later child's state
     * replaces an earlier one within the same snapshot. Once a seen child is found the listener
     * removes itself and the seen icon stays; the tag still holds the pair.
     */
    public void addMessageStatusListener(final InboxListingViewholder rightHold, MessageModel messageStatus) {
        detachStatusListener(rightHold);
        final Query query1 = getFirebaseRef(messageStatus.messageRefKey);
        ValueEventListener listener = query1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    rightHold.message_status.setImageResource(R.drawable.ic_message_sent);
                } else {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        try {
                            MessageDeliveryStatusModel ms = postSnapshot.getValue(MessageDeliveryStatusModel.class);
                            if (ms == null) {
                                rightHold.message_status.setImageResource(R.drawable.ic_message_sent);
                            } else if (ms.message_seen_time > 0) {
                                rightHold.message_status.setImageResource(R.drawable.ic_message_seen);
                                query1.removeEventListener(this);
                            } else if (ms.message_recived_time > 0) {
                                rightHold.message_status.setImageResource(R.drawable.ic_message_delived);
                            }
                        } catch (Exception e) {
                            FirebasePostException.postException(e);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        rightHold.message_status.setTag(new Object[]{query1, listener});
    }


    @Override
    public int getItemCount() {
        // A null list is shown as an empty thread.
        return allDataList == null ? 0 : allDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isServerMessage = false;
        try {

            isServerMessage = chatUserId.equalsIgnoreCase(allDataList.get(position).getMessage_From());
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return isServerMessage ? 1 : 0;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Type 0 rows are messages from other users; they show the sender name and no delivery
        // icon.
        if (holder.getItemViewType() == isSameUsertView) {
            try {
                final InboxListingViewholder leftHold = (InboxListingViewholder) holder;
                leftHold.txtMessage.setVisibility(View.VISIBLE);
                // Text messages hide the attachment view. Every other type shows it, filled by the
                // branches below.
                if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_TEXT)) {
                    leftHold.attachment_view.setVisibility(View.GONE);

                } else {
                    try {
                        if (allDataList.get(position).getMessage_Attachment() != null) {
                            // The body holds the file name, and the icon is picked by the first
                            // matching substring in this order. For example, "a.pdf.png" gets the
                            // PDF icon, not an image preview.
                            String fileName = allDataList.get(position).getMessage_body();
                            if (fileName.contains(".pdf")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_pdf_type);
                            } else if (fileName.contains(".txt")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_txt_type);
                            } else if (fileName.contains(".json")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_json_type);
                            } else if (fileName.contains(".xml")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_xml_type);
                            } else if (fileName.contains(".doc") || fileName.contains("docx")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_doc_type);
                            } else if (fileName.contains(".apk")) {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_apk_type);
                            } else if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_IMAGE) ||
                                    fileName.contains(".png") ||
                                    fileName.contains(".jpg") ||
                                    fileName.contains(".jpeg")) {
                                // An empty path shows the generic image icon without a load. On a
                                // failed load the listener sets that same icon, and returning
                                // true keeps Glide from clearing it.
                                if (allDataList.get(position).getMessage_Attachment().attachment_path.length() > 0) {
                                    Glide.with(context).load(allDataList.get(position).getMessage_Attachment().attachment_path).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            leftHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(leftHold.attachment_view);
                                } else {
                                    leftHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                }
                            } else {
                                leftHold.attachment_view.setImageResource(R.drawable.ic_file_download);
                            }

                            // The row's message is stored in the tag so the click handler opens
                            // the attachment viewer with its path, type and body as file name.
                            leftHold.frameImage.setTag(allDataList.get(position));
                            leftHold.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MessageModel data = (MessageModel) view.getTag();
                                    context.startActivity(new Intent(context, ChatAttachmentViewer.class).putExtra("URL", data.getMessage_Attachment().getAttachment_path()).putExtra("ATTACHMENT_TYPE", data.getMessage_type()).putExtra("FILE_NAME", data.getMessage_body()));
                                }
                            });

                        } else if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_LOCATION)) {
                            leftHold.txtMessage.setVisibility(View.GONE);
                            PickLocation pl = new Gson().fromJson(allDataList.get(position).message_body, PickLocation.class);
                            Glide.with(context).load(pl.getImageurl()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    leftHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(leftHold.attachment_view);
                            // The parsed location rides in the tag so a tap passes it to
                            // showOnMap.
                            leftHold.frameImage.setTag(pl);
                            leftHold.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PickLocation pickLocation = (PickLocation) view.getTag();
                                    showOnMap(pickLocation);
                                }
                            });
                        } else {
                            // Any other non-text message without an attachment shows the loading
                            // icon.
                            leftHold.attachment_view.setImageResource(R.drawable.loading_icon);
                        }
                        // Reached for each non-text case; an exception in the branches above is
                        // posted before this line, leaving the view's visibility unchanged.
                        leftHold.attachment_view.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        FirebasePostException.postException(ex);
                    }
                }
                // The body is set for attachments too, so file-type rows show the file name under
                // the icon.
                leftHold.txtMessage.setText(allDataList.get(position).getMessage_body());
                leftHold.txtUser.setText(allDataList.get(position).getMessage_sender_name());
                leftHold.txt_time.setText(CommanFunction.convertMilisecandsToTImeline(allDataList.get(position).getMessage_Time()));

                // Consecutive messages from one sender (compared case-insensitively) show the name
                // only on the first. If positions 3 and 4 are both from X, row 4 hides it; row 0
                // always shows it.
                if (position > 0 && allDataList.get(position - 1).getMessage_From().equalsIgnoreCase(allDataList.get(position).getMessage_From())) {
                    leftHold.txtUser.setVisibility(View.GONE);
                } else {
                    leftHold.txtUser.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                FirebasePostException.postException(ex);
            }
        } else {
            // Type 1 rows are the user's own messages and carry the delivery-status icon.
            try {
                final InboxListingViewholder rightHold = (InboxListingViewholder) holder;
                if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_TEXT)) {
                    rightHold.txtMessage.setVisibility(View.VISIBLE);
                    rightHold.attachment_view.setVisibility(View.GONE);
                } else {
                    try {
                        // Unlike the other-user branch, own attachment rows show the text view
                        // here before a location branch hides it again.
                        rightHold.txtMessage.setVisibility(View.VISIBLE);
                        if (allDataList.get(position).getMessage_Attachment() != null) {
                            String fileName = allDataList.get(position).getMessage_body();
                            if (fileName.contains(".pdf")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_pdf_type);
                            } else if (fileName.contains(".xml")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_xml_type);
                            } else if (fileName.contains(".txt")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_txt_type);
                            } else if (fileName.contains(".json")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_json_type);
                            } else if (fileName.contains(".doc") || fileName.contains("docx")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_doc_type);
                            } else if (fileName.contains(".apk")) {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_apk_type);
                            } else if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_IMAGE) ||
                                    fileName.contains(".png") ||
                                    fileName.contains(".jpg") ||
                                    fileName.contains(".jpeg")) {

                                if (allDataList.get(position).getMessage_Attachment().attachment_path.length() > 0) {
                                    Glide.with(context).load(allDataList.get(position).getMessage_Attachment().attachment_path).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            rightHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(rightHold.attachment_view);
                                } else {
                                    rightHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                }
                            } else {
                                rightHold.attachment_view.setImageResource(R.drawable.ic_file_download);
                            }
                            rightHold.frameImage.setTag(allDataList.get(position));
                            rightHold.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MessageModel data = (MessageModel) view.getTag();
                                    context.startActivity(new Intent(context, ChatAttachmentViewer.class).putExtra("URL", data.getMessage_Attachment().getAttachment_path()).putExtra("ATTACHMENT_TYPE", data.getMessage_type()).putExtra("FILE_NAME", data.getMessage_body()));
                                }
                            });

                        } else if (allDataList.get(position).getMessage_type().equalsIgnoreCase(MessageType.TYPE_LOCATION)) {
                            rightHold.txtMessage.setVisibility(View.GONE);
                            PickLocation pl = new Gson().fromJson(allDataList.get(position).message_body, PickLocation.class);
                            Glide.with(context).load(pl.getImageurl()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    rightHold.attachment_view.setImageResource(R.drawable.ic_image_type);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(rightHold.attachment_view);
                            rightHold.frameImage.setTag(pl);
                            rightHold.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PickLocation pickLocation = (PickLocation) view.getTag();
                                    showOnMap(pickLocation);
                                }
                            });
                        } else {
                            rightHold.attachment_view.setImageResource(R.drawable.loading_icon);
                        }
                        rightHold.attachment_view.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        FirebasePostException.postException(ex);
                    }
                }
                rightHold.txtMessage.setText(allDataList.get(position).getMessage_body());
                // Resets the icon before the listener's first callback, so a recycled row never
                // shows the previous message's status.
                rightHold.message_status.setImageResource(R.drawable.ic_message_sent);
                rightHold.txt_time.setText(CommanFunction.convertMilisecandsToTImeline(allDataList.get(position).getMessage_Time()));
                // A group type of "Group" (any case) tallies members; any other type uses the
                // per-child listener. With no selected group this throws, the outer catch posts it
                // and no listener is attached.
                if (ChatMessageFragment.selectedGroup.getGroup_Type().equalsIgnoreCase("Group")) {
                    addMessageStatusForGroup(rightHold, allDataList.get(position));
                } else {
                    addMessageStatusListener(rightHold, allDataList.get(position));
                }

            } catch (Exception ex) {
                FirebasePostException.postException(ex);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        InboxListingViewholder inboxListingViewholder = null;
        if (i != isSameUsertView) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.message_view_own, viewGroup, false);
            inboxListingViewholder = new InboxListingViewholder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.message_view, viewGroup, false);
            inboxListingViewholder = new InboxListingViewholder(view);
        }

        return inboxListingViewholder;
    }

    /**
     * Opens the direction screen for a shared location only when the GPS provider is on. Otherwise
     * it shows a toast and opens the system location settings instead.
     */
    public void showOnMap(PickLocation pickLocation) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            Toast.makeText(context, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, DirectionActivity.class);
            intent.putExtra("KEY_LAT_LNG", pickLocation);
            context.startActivity(intent);
        }
    }
}

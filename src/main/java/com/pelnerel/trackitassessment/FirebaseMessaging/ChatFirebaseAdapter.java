/*
 * Binds chat messages from a Firebase Realtime Database query into a RecyclerView, using one row
 * layout for messages from other users and another for the local user's own messages.
 * getItemViewType compares each message's sender with the chat user id read from default
 * SharedPreferences, and onCreateViewHolder inflates the matching layout. populateViewHolder then
 * fills the row by message type: text, file or image attachment, or map location. For incoming
 * rows it writes a seen status back to the database through updateMessageStatus and
 * getFirebaseRef. For own rows it works out a sent, delivered or seen tick from the message's
 * per-user delivery map, and it also updates an external date label.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.host.ChatMessageFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.AttachmentDetail;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.GroupDetailModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageDeliveryStatusModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.ChatAttachmentViewer;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.DirectionActivity;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocation;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.FileUtilities;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import com.bumptech.glide.request.target.Target;

/**
 * Row type 0 is an incoming message and type 1 is the local user's own message; every other method
 * branches on this split.
 */
public class ChatFirebaseAdapter extends FirebaseRecyclerAdapter<MessageModel, ChatFirebaseAdapter.ViewHolder> {

    /**
     * Formats the day shown in the shared dateText label above the list.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy");
    /**
     * Formats each row's time on a 12-hour clock, so a time of 14:05 is shown as "02:05 PM".
     */
    private final DateFormat mTimeFormatter = new SimpleDateFormat("hh:mm a");
    /**
     * Held as an Activity rather than a plain Context because the adapter starts activities from
     * click handlers and passes it to Glide.
     */
    private final Activity context;
    /**
     * A label owned by the host screen, not by any row; own-message binds overwrite it, so it
     * shows the date of whichever own message was bound last.
     */
    private final TextView dateText;
    /**
     * Supplies the group member list that decides whether an own group message counts as
     * delivered.
     */
    private final GroupDetailModel mCurrentgroupDetailModel;
    /**
     * The local user's chat id, compared case-insensitively with each message's sender to pick the
     * row type and to decide which messages get marked seen.
     */
    private final String chatUserId;

    /**
     * The query feeds the superclass, which listens for changes and calls populateViewHolder for
     * each item; the layout passed up is only a default, because onCreateViewHolder inflates its
     * own.
     */
    public ChatFirebaseAdapter(Query ref, Activity activity,
                               GroupDetailModel currentgroupDetailModel,
                               TextView dateText) {
        super(MessageModel.class, R.layout.message_view, ViewHolder.class, ref);
        this.context = activity;
        this.dateText = dateText;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.mCurrentgroupDetailModel = currentgroupDetailModel;
        // If the preference has never been written the id is empty, so rows are treated as
        // incoming unless the sender field is also empty.
        chatUserId = prefs.getString("Chat_User_Id", "");
    }

    /**
     * Returns the delivery-status node of one message; callers add a child keyed by user id. For a
     * key "-Mk1", the path becomes MESSAGING/MESSAGE_TABLE/-Mk1/message_delivery_status/.
     */
    private static DatabaseReference getFirebaseRef(String chatKey) {
        FirebaseDatabase mFirebaseDatabase = VigilAssessmentApplication.firebaseDatabase;
        // Falls back to the default instance when the application has not set up a shared
        // database.
        if (mFirebaseDatabase == null) {
            mFirebaseDatabase = FirebaseDatabase.getInstance();
            // Firebase only accepts setPersistenceEnabled before the instance is first used, so a
            // later call throws; the exception is reported and the instance is still used.
            try {
                mFirebaseDatabase.setPersistenceEnabled(true);
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
        String statusPath = "MESSAGING/MESSAGE_TABLE/_MESSAGE_KEY_/message_delivery_status/"
                .replace("_MESSAGE_KEY_", chatKey);
        DatabaseReference ref = mFirebaseDatabase.getReference(statusPath);
        // Keeps this node mirrored locally, so writes and reads of statuses survive short offline
        // spells.
        ref.keepSynced(true);
        return ref;
    }

    /**
     * Opens directions to a shared location, but only when GPS is on; otherwise it sends the user
     * to the system location settings. If no LocationManager is returned, nothing happens.
     */
    private void showOnMap(PickLocation loc) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(context, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            } else {
                // DirectionActivity receives the whole PickLocation under the "KEY_LAT_LNG" extra.
                Intent intent = new Intent(context, DirectionActivity.class);
                intent.putExtra("KEY_LAT_LNG", loc);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Records that userid has seen the message stored under chatkey. An existing entry keeps its
     * received time and only gains a seen time. A missing entry is created with received and seen
     * times both set to now. All failures are caught and reported, so binding a row never throws
     * from here.
     */
    private static void updateMessageStatus(MessageModel model,
                                            String chatkey,
                                            String userid) {

        try {
            // The entry for this user decides between updating it and creating a fresh one.
            if (model.getMessage_delivery_status() != null &&
                    model.getMessage_delivery_status()
                            .get(userid) != null) {

                MessageDeliveryStatusModel status = model.getMessage_delivery_status()
                        .get(userid);
                status.user_Id = userid;
                // Writes only when no seen time exists yet, so binding the same row again, for
                // example while scrolling, does not rewrite the status.
                if (status.message_seen_time <= 0) {
                    status.message_seen_time = Calendar.getInstance()
                            .getTimeInMillis();
                    status.seen = true;
                    getFirebaseRef(chatkey).child(userid)
                            .setValue(status);
                }

            } else {

                // A user with no entry yet gets one marked received and seen at the same moment,
                // because opening the row is the first sign the message arrived.
                Map<String, MessageDeliveryStatusModel> status_map = new TreeMap<String, MessageDeliveryStatusModel>();
                MessageDeliveryStatusModel status = new MessageDeliveryStatusModel();
                status_map.put(userid, status);
                status.user_Id = userid;
                status.message_recived_time = Calendar.getInstance().getTimeInMillis();
                status.message_seen_time = Calendar.getInstance().getTimeInMillis();
                status.seen = true;


                getFirebaseRef(chatkey).child(userid).setValue(status);
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }

    }

    /**
     * Returns 1 when the local user sent the message and 0 otherwise. If the item cannot be read,
     * the position is logged, the exception is reported and the row falls back to the incoming
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            final MessageModel friendlyMessage = getItem(position);
            boolean result = chatUserId
                    .equalsIgnoreCase(friendlyMessage.getMessage_From());
            return result ? 1 : 0;
        } catch (Exception e) {
            Log.e("pos", position + "");
            FirebasePostException.postException(e);
        }
        return 0;
    }

    /**
     * Inflates message_view for incoming rows and message_view_own for own rows; both layouts use
     * the same ViewHolder class.
     */
    @Override
    public ChatFirebaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatFirebaseAdapter.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_own, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Fills a row from its MessageModel. Branch 0 handles messages from others and also marks them
     * seen. The other branch handles own messages and sets the delivery tick and the date label.
     * Each branch catches and reports its own exceptions, so one bad message leaves a partly
     * filled row instead of crashing the list.
     */
    @Override
    protected void populateViewHolder(final ViewHolder holder, MessageModel model, int position) {
        if (holder.getItemViewType() == 0) {
            try {
                // getRef(position).getKey() is the message's database key, which locates its
                // delivery-status node.
                if (!chatUserId
                        .equalsIgnoreCase(model.getMessage_From()))
                    updateMessageStatus(model, getRef(position).getKey(), chatUserId);

                holder.txtMessage.setVisibility(View.VISIBLE);
                // TEXT rows hide the attachment image; any other type shows it once the nested
                // block reaches its end.
                if (model.getMessage_type()
                        .equalsIgnoreCase("TEXT"))
                {
                    holder.txtMessage.setText(model.getMessage_body());
                    holder.attachment_view.setVisibility(View.GONE);
                } else {
                    try {
                        // Any message that carries an attachment object takes this path, whatever
                        // its type, before the LOCATION check below.
                        if (model.getMessage_Attachment() != null) {
                            String caption_string = "";
                            try {
                                Gson gson = new Gson();
                                // The body is expected to be an AttachmentDetail JSON; its mime
                                // type chooses the icon and its caption becomes the visible text.
                                AttachmentDetail attachmentDetail = gson.fromJson(model.message_body,
                                        AttachmentDetail.class);
                                caption_string = attachmentDetail.getMimeType();
                                holder.txtMessage.setText(attachmentDetail.getCaptionText());
                            } catch (Exception e) {
                                FirebasePostException.postException(e);
                                // If the body is not valid JSON, the raw body becomes both the
                                // caption and the string used to pick the icon.
                                caption_string = model.getMessage_body();
                                holder.txtMessage.setText(caption_string);
                            }
                            // File icons are drawn whole with FIT_CENTER, while location previews
                            // below use CENTER_CROP.
                            holder.attachment_view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // Substring checks run in order and the first match wins, so
                            // "report.docx" matches ".doc" and a pdf mime type wins over every
                            // later test. An IMAGE type or an image extension loads the real
                            // picture; anything else gets the download icon.
                            if (caption_string.contains(".pdf"))
                                holder.attachment_view.setImageResource(R.drawable.ic_pdf_type);
                            else if (caption_string.contains(".txt"))
                                holder.attachment_view.setImageResource(R.drawable.ic_txt_type);
                            else if (caption_string.contains(".json"))
                                holder.attachment_view.setImageResource(R.drawable.ic_json_type);
                            else if (caption_string.contains(".xml"))
                                holder.attachment_view.setImageResource(R.drawable.ic_xml_type);
                            else if (caption_string.contains(".doc") || caption_string.contains("docx"))
                                holder.attachment_view.setImageResource(R.drawable.ic_doc_type);
                            else if (caption_string.contains(".apk"))
                                holder.attachment_view.setImageResource(R.drawable.ic_apk_type);
                            else if (model.getMessage_type()
                                    .equalsIgnoreCase("IMAGE")
                                    || caption_string.contains(".png")
                                    || caption_string.contains(".jpg")
                                    || caption_string.contains(".jpeg")) {
                                // An empty attachment path has nothing to load, so the generic
                                // image icon is shown instead.
                                if (model.getMessage_Attachment().attachment_path.length() > 0) {
                                    // Glide loads the attachment URL straight into the row's image
                                    // view.
                                    Glide.with(context)
                                            .load(model.getMessage_Attachment().attachment_path)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                                    // Returning true tells Glide the failure is handled,
                                                    // so Glide does not apply its own error drawable
                                                    // over the fallback icon set here.
                                                    return true;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    // Returning false lets Glide put the loaded image
                                                    // into the view as usual.
                                                    return false;
                                                }
                                            }).into(holder.attachment_view);
                                } else {
                                    holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                }
                            } else
                                holder.attachment_view.setImageResource(R.drawable.ic_file_download);

                            // The model is stored on the view so the click handler reads the
                            // message this recycled row currently shows, not one captured by an
                            // earlier bind.
                            holder.frameImage.setTag(model);
                            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tap is routed by a string rebuilt from the body, not the
                                    // one used for the icon.
                                    MessageModel model = (MessageModel) v.getTag();
                                    String caption_string = model.getMessage_body();
                                    // For JSON bodies, the caption text wins and the mime type is
                                    // used only when the caption is null or empty.
                                    if (CommanFunction.isJsonData(model.getMessage_body())) {
                                        Gson gson = new Gson();
                                        AttachmentDetail attachmentDetail = gson.fromJson(model.getMessage_body(),
                                                AttachmentDetail.class);
                                        // For example, a body with caption "invoice" yields
                                        // "invoice", while an empty caption with mime type ".pdf"
                                        // yields ".pdf".
                                        caption_string = attachmentDetail.getCaptionText() != null &&
                                                attachmentDetail.getCaptionText().length() != 0 ?
                                                attachmentDetail.getCaptionText() : attachmentDetail.getMimeType();
                                    }

                                    // Only an exact ".pdf" goes to FileUtilities.openPdfFromUrl;
                                    // every other value opens ChatAttachmentViewer with the URL,
                                    // the message type and the raw body as file name.
                                    if (caption_string.equals(".pdf"))
                                        FileUtilities.openPdfFromUrl(context,
                                                model.getMessage_Attachment().getAttachment_path());
                                    else
                                        context.startActivity(new Intent(context, ChatAttachmentViewer.class)
                                                .putExtra("URL", model.getMessage_Attachment().getAttachment_path())
                                                .putExtra("ATTACHMENT_TYPE", model.getMessage_type())
                                                .putExtra("FILE_NAME", model.getMessage_body()));
                                }
                            });
                        } else if (model.getMessage_type()
                                .equalsIgnoreCase("LOCATION")) {
                            // A LOCATION body is parsed as PickLocation JSON, and its caption
                            // becomes the row text.
                            Gson gson = new Gson();
                            PickLocation location = gson.fromJson(model.message_body,
                                    PickLocation.class);
                            holder.txtMessage.setText(location.getCaptionText());
                            holder.attachment_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The API key is appended with "&", so the stored image URL must
                            // already contain a query string for the request to be well formed.
                            String imageUrl = location.getImageurl().trim() + "&key=" +
                                    context.getString(R.string.mapAPIKey);
                            Glide.with(context)
                                    .load(imageUrl)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(holder.attachment_view);

                            // The parsed location is kept on the view so a tap reopens the
                            // location of the row as currently bound.
                            holder.frameImage.setTag(location);
                            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PickLocation location = (PickLocation) v.getTag();
                                    showOnMap(location);
                                }
                            });

                        } else {
                            // A non-text message with no attachment and not of LOCATION type shows
                            // empty text and a loading image.
                            holder.txtMessage.setText("");
                            holder.attachment_view.setImageResource(R.drawable.loading_icon);
                        }
                        // Reached by the attachment, location and fallback paths alike; a failure
                        // earlier in the try leaves the image view's visibility as it was.
                        holder.attachment_view.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                }

                // Only incoming rows show the sender's name; own rows never set txtUser.
                holder.txtUser.setText(model.getMessage_sender_name());
                // getMessage_Time is read as epoch milliseconds for the Date constructor.
                holder.txt_time.setText(mTimeFormatter.format(new Date(model.getMessage_Time())));
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }

        } else {
            // Own messages are never passed to updateMessageStatus; their delivery state is only
            // read.
            try {
                if (model.getMessage_type()
                        .equalsIgnoreCase("TEXT")) {
                    // Both the text and image visibility are set here explicitly, because a
                    // recycled holder may last have shown an attachment.
                    holder.txtMessage.setText(model.getMessage_body());
                    holder.txtMessage.setVisibility(View.VISIBLE);
                    holder.attachment_view.setVisibility(View.GONE);
                } else {
                    try {
                        // The text view is made visible before parsing, so a failure further on
                        // still leaves it shown.
                        holder.txtMessage.setVisibility(View.VISIBLE);
                        if (model.getMessage_Attachment() != null) {
                            String caption_string = "";
                            try {
                                // Parses only bodies wrapped in braces; any other body is used
                                // directly as caption and icon string, which avoids a Gson
                                // exception for plain file names.
                                if (model.message_body.startsWith("{") && model.message_body.endsWith("}")) {
                                    Gson gson = new Gson();
                                    AttachmentDetail attachmentDetail = gson.fromJson(model.message_body,
                                            AttachmentDetail.class);
                                    caption_string = attachmentDetail.getMimeType();
                                    holder.txtMessage.setText(attachmentDetail.getCaptionText());
                                } else {
                                    caption_string = model.getMessage_body();
                                    holder.txtMessage.setText(caption_string);
                                }
                            } catch (Exception e) {
                                FirebasePostException.postException(e);
                                caption_string = model.getMessage_body();
                                holder.txtMessage.setText(caption_string);
                            }
                            // The icon and click logic from here on matches the incoming branch,
                            // except that ".xml" is tested before ".txt".
                            holder.attachment_view.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // The first matching substring decides the icon, in the order written.
                            if (caption_string.contains(".pdf"))
                                holder.attachment_view.setImageResource(R.drawable.ic_pdf_type);
                            else if (caption_string.contains(".xml"))
                                holder.attachment_view.setImageResource(R.drawable.ic_xml_type);
                            else if (caption_string.contains(".txt"))
                                holder.attachment_view.setImageResource(R.drawable.ic_txt_type);
                            else if (caption_string.contains(".json"))
                                holder.attachment_view.setImageResource(R.drawable.ic_json_type);
                            else if (caption_string.contains(".doc") || caption_string.contains("docx"))
                                holder.attachment_view.setImageResource(R.drawable.ic_doc_type);
                            else if (caption_string.contains(".apk"))
                                holder.attachment_view.setImageResource(R.drawable.ic_apk_type);
                            else if (model.getMessage_type()
                                    .equalsIgnoreCase("IMAGE")
                                    || caption_string.contains(".png")
                                    || caption_string.contains(".jpg")
                                    || caption_string.contains(".jpeg")) {
                                // An empty path skips Glide and shows the generic image icon.
                                if (model.getMessage_Attachment().attachment_path.length() > 0) {
                                    Glide.with(context)
                                            .load(model.getMessage_Attachment().attachment_path)
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                                    return true;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    return false;
                                                }
                                            }).into(holder.attachment_view);
                                } else {
                                    holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                }
                            } else
                                holder.attachment_view.setImageResource(R.drawable.ic_file_download);

                            // Tagging the current model keeps recycled rows from opening an
                            // earlier message's attachment.
                            holder.frameImage.setTag(model);
                            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rebuilds the routing string from the tagged model on each
                                    // tap; only an exact ".pdf" opens the PDF directly.
                                    MessageModel model = (MessageModel) v.getTag();
                                    String caption_string = model.getMessage_body();
                                    if (CommanFunction.isJsonData(model.getMessage_body())) {
                                        Gson gson = new Gson();
                                        AttachmentDetail attachmentDetail = gson.fromJson(model.getMessage_body(),
                                                AttachmentDetail.class);
                                        caption_string = attachmentDetail.getCaptionText() != null &&
                                                attachmentDetail.getCaptionText().length() != 0 ?
                                                attachmentDetail.getCaptionText() : attachmentDetail.getMimeType();
                                    }

                                    if (caption_string.equals(".pdf"))
                                        FileUtilities.openPdfFromUrl(context,
                                                model.getMessage_Attachment().getAttachment_path());
                                    else
                                        context.startActivity(new Intent(context, ChatAttachmentViewer.class)
                                                .putExtra("URL", model.getMessage_Attachment().getAttachment_path())
                                                .putExtra("ATTACHMENT_TYPE", model.getMessage_type())
                                                .putExtra("FILE_NAME", model.getMessage_body()));
                                }
                            });
                        } else if (model.getMessage_type()
                                .equalsIgnoreCase("LOCATION")) {
                            // Own location messages are parsed and shown the same way as incoming
                            // ones.
                            Gson gson = new Gson();
                            PickLocation location = gson.fromJson(model.message_body,
                                    PickLocation.class);
                            holder.txtMessage.setText(location.getCaptionText());
                            holder.attachment_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The map API key string resource is added to the stored preview URL.
                            String imageUrl = location.getImageurl().trim() + "&key=" +
                                    context.getString(R.string.mapAPIKey);
                            Glide.with(context)
                                    .load(imageUrl)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            holder.attachment_view.setImageResource(R.drawable.ic_image_type);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(holder.attachment_view);

                            holder.frameImage.setTag(location);
                            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PickLocation location = (PickLocation) v.getTag();
                                    showOnMap(location);
                                }
                            });

                        } else {
                            // Shown when a non-text own message has neither an attachment nor a
                            // LOCATION type.
                            holder.txtMessage.setText("");
                            holder.attachment_view.setImageResource(R.drawable.loading_icon);
                        }
                        holder.attachment_view.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        FirebasePostException.postException(e);
                    }
                }

                // Sets the sent tick by default so a recycled row never keeps a previous message's
                // delivered or seen icon; the checks below may replace it.
                holder.message_status.setImageResource(R.drawable.ic_message_sent);
                holder.txt_time.setText(mTimeFormatter.format(new Date(model.getMessage_Time())));
                // The chat kind comes from the fragment's static selectedGroup, not from
                // mCurrentgroupDetailModel, so it must be set before rows are bound.
                if (ChatMessageFragment.selectedGroup.getGroup_Type().equalsIgnoreCase("Group")) {
                    // Delivered once every other member has a status entry; seen once all of them have seen it
                    boolean delivered = false;
                    boolean seen = false;
                    // Holds one entry per user who has received the message, keyed by user id.
                    Map<String, MessageDeliveryStatusModel> deliveryStatuses = model.getMessage_delivery_status();
                    if (deliveryStatuses != null && deliveryStatuses.size() > 0) {
                        // The sender never gets an entry, so a group of 4 members counts as
                        // delivered when exactly 3 statuses exist; with 2 of 3 it stays at the
                        // sent tick.
                        delivered = (mCurrentgroupDetailModel.getGroup_User_list().size() - 1) == deliveryStatuses.size();
                        if (delivered) {
                            // Seen must hold for every entry: the loop stops at the first null
                            // entry or missing seen time and leaves seen false.
                            for (Map.Entry<String, MessageDeliveryStatusModel> entry : deliveryStatuses.entrySet()) {
                                try {
                                    MessageDeliveryStatusModel statusModel = entry.getValue();
                                    // A seen time above zero is the only test for seen; the seen
                                    // flag on the status is not read.
                                    if (statusModel != null && statusModel.message_seen_time > 0) {
                                        seen = true;
                                    } else {
                                        seen = false;
                                        break;
                                    }
                                } catch (Exception e) {
                                    FirebasePostException.postException(e);
                                }
                            }
                        }
                    }

                        // With neither flag set, the sent tick from above stays.
                        if (seen) holder.message_status.setImageResource(R.drawable.ic_message_seen);
                        else if (delivered)
                            holder.message_status.setImageResource(R.drawable.ic_message_delived);
                } else {
                    // In a one-to-one chat at most one other user writes a status, so the first
                    // map entry stands for the recipient.
                    Map<String, MessageDeliveryStatusModel> deliveryStatuses = model.getMessage_delivery_status();
                    if (deliveryStatuses != null && deliveryStatuses.size() > 0) {
                        // For example, a status with received time set and seen time 0 shows the
                        // delivered tick.
                        MessageDeliveryStatusModel status=deliveryStatuses.get(deliveryStatuses.keySet().iterator().next());
                        // If both times are zero, none of these branches match and the sent tick
                        // stays.
                        if (status == null)
                            holder.message_status.setImageResource(R.drawable.ic_message_sent);
                        else if (status.message_seen_time > 0)
                            holder.message_status.setImageResource(R.drawable.ic_message_seen);
                        else if (status.message_recived_time > 0)
                            holder.message_status.setImageResource(R.drawable.ic_message_delived);
                    }
                }
                // Each own-message bind shows the label and overwrites it, so the label follows
                // the own row bound most recently.
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(formatter.format(new Date(model.getMessage_Time())));
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
    }

    /**
     * Shared by both row layouts; the views are looked up once by id when the holder is created,
     * and an id missing from a layout leaves its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtUser;
        TextView txtMessage;
        TextView txt_time;
        ImageView attachment_view;
        ImageView message_status;
        FrameLayout frameImage;

        public ViewHolder(View itemView) {
            super(itemView);
            txtUser = (TextView) itemView.findViewById(R.id.txt_user);
            txtMessage = (TextView) itemView.findViewById(R.id.txt_message);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
            attachment_view = (ImageView) itemView.findViewById(R.id.attachment_view);
            message_status = (ImageView) itemView.findViewById(R.id.message_status);
            frameImage = (FrameLayout) itemView.findViewById(R.id.frameImage);
        }

    }

}

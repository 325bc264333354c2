/*
 * Supplies ListView rows for an assessment event's attachments (audio, photo, video and text
 * notes), each type with its own row layout and a tap action that opens the file in another app.
 * setEvent copies the event's attachment list into allAttachments and derives filteredAttachments
 * with the deleted-flagged entries left out; showAll picks which of the two lists every
 * position-based method indexes into. The delete and restore buttons appear only in show-all mode
 * and flip an attachment's deleted flag, which is then saved in a background update. clearAll and
 * DeleteConfirmListener instead remove files and database rows outright. Photo and video
 * thumbnails are kept in a synchronized map keyed by attachment URI.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentEvent;
import com.pelnerel.trackitassessment.models.AssessmentEventAttachment;
import com.pelnerel.trackitassessment.utilities.BitmapUtils;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.io.File;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AttachmentAdapter extends BaseAdapter {
    /**
     * Set by setEvent; reloadAttachments and clearAll dereference it, so setEvent must run before
     * either is called.
     */
    AssessmentEvent event = null;
    final Activity activity;
    /**
     * Read by AttachmentDeleteClickListener: true shows a confirmation dialog that removes the
     * attachment permanently, false only flags it as deleted so it can be restored.
     */
    boolean confirmDelete = false;
    /**
     * Holds the last path segment of the most recent video whose thumbnail was built in bindView.
     */
    private String currentFileName = "";
    /**
     * Wrapped as synchronized in the constructor because photo thumbnails are read and written
     * from AsyncTask background threads as well as the UI thread.
     */
    private final Map<String, Bitmap> thumbnailCache;
    private final LayoutInflater inflater;
    /**
     * Must be greater than the largest AttachmentType ordinal, since getItemViewType returns that
     * ordinal and ListView requires view types in the range 0 to getViewTypeCount() - 1.
     */
    private final int viewTypeCount;
    private final int columns;
    private ArrayList<AssessmentEventAttachment> allAttachments;
    /**
     * The same objects as allAttachments minus those flagged deleted; setAttachmentDeleted keeps
     * it in step when a flag changes.
     */
    private ArrayList<AssessmentEventAttachment> filteredAttachments;
    /**
     * True shows every attachment with delete or restore buttons; false shows only non-deleted
     * ones with no button.
     */
    private boolean showAll;

    public AttachmentAdapter(Activity activity, ListView listview, int viewTypeCount, int columns, boolean confirmDelete) {
        this.thumbnailCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.viewTypeCount = viewTypeCount;
        this.columns = columns;
        this.allAttachments = new ArrayList<AssessmentEventAttachment>();
        this.filteredAttachments = new ArrayList<AssessmentEventAttachment>();
        this.showAll = true;
        this.confirmDelete = confirmDelete;
    }

    /**
     * Deletes the file behind the attachment's URI, flags the attachment as deleted, and removes
     * its database row only when the id is positive, since an id of 0 has no stored row. A URI
     * that java.net.URI or File cannot parse as an absolute file URI throws before the flag is
     * set; any exception is posted rather than rethrown.
     */
    final void deleteAttachmentFile(AssessmentEventAttachment attachment) {
        try {
            URI path = new URI(attachment.getAttachmentUri());
            File file = new File(path);
            file.delete();
            attachment.setDeleted(true);
            if (attachment.getId() > 0) {
                DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEventAttachment.class).delete(attachment);
            }
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
    }

    /**
     * Single switch point between the two lists, so getCount, getItem and setAttachmentDeleted all
     * agree on what a position means.
     */
    private ArrayList<AssessmentEventAttachment> currentList() {
        return this.showAll ? this.allAttachments : this.filteredAttachments;
    }

    private AssessmentEventAttachment getAttachment(int position) {
        return (AssessmentEventAttachment) this.getItem(position);
    }

    private Uri shareableUri(String attachmentUri) {
        if (attachmentUri.contains("file://")) {
            File file = new File(Uri.parse(attachmentUri).getPath());
            // From Android N onward, handing a raw file URI to another app throws
            // FileUriExposedException, so a content URI is issued through FileProvider instead;
            // the authority string must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(activity,
                        "com.pelnerel.trackitassessment.provider",
                        file);
            }
            return Uri.fromFile(file);
        }
        return Uri.parse(attachmentUri);
    }


    /**
     * Returns a new list holding only the non-deleted entries, in their original order; an empty
     * input gives an empty list.
     */
    private ArrayList<AssessmentEventAttachment> filterDeleted(ArrayList<AssessmentEventAttachment> filteredAttachments) {
        ArrayList<AssessmentEventAttachment> list = new ArrayList<>();
        for (AssessmentEventAttachment attachment : filteredAttachments) {
            if (!attachment.isDeleted()) {
                list.add(attachment);
            }
        }
        return list;
    }


    /**
     * Picks the row layout from the attachment type; the layout must contain the views bindView
     * looks up for that type.
     */
    private View createRowView(ViewGroup parent, int position) {
        AssessmentEventAttachment.AttachmentType type = getAttachment(position).getAttachmentType();
        View v = null;
        switch (type) {
            case AUDIO:
                v = inflater.inflate(R.layout.row_eventconfirmation_audio, parent, false);
                break;
            case PHOTO:
                v = inflater.inflate(R.layout.row_eventconfirmation_picture, parent, false);
                break;
            case VIDEO:
                v = inflater.inflate(R.layout.row_eventconfirmation_video, parent, false);
                break;
            case TEXT:
                v = inflater.inflate(R.layout.row_eventconfirmation_note, parent, false);
                break;
        }

        return v;
    }


    /**
     * Opens the attachment in an external viewer using its stored MIME type, granting the receiver
     * read access to the content URI.
     */
    private void openAttachment(final int position, View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(shareableUri(getAttachment(position).getAttachmentUri()), getAttachment(position).getMimeType());
        this.activity.startActivity(intent);
    }

    /**
     * Fills a new or recycled row for the given position. It sets up the delete/restore button
     * first, then the type-specific content and tap action; the listeners capture position, so
     * they act on whatever sits at that index in the current list when tapped.
     */
    @SuppressLint("StaticFieldLeak")
    private void bindView(View view, ImageView thumbnailView, final int position, AssessmentEventAttachment.AttachmentType type) {
        // Show the delete button as appropriate
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.deleteAttachment);
        if (this.showAll) {
            deleteButton.setVisibility(View.VISIBLE);
            AssessmentEventAttachment attachment = getAttachment(position);
            // A flagged attachment is drawn with the striped disabled background and a restore
            // button that clears the flag again.
            if (attachment.isDeleted()) {
                view.setBackgroundResource(R.drawable.pine_stripe_disabled_pattern);
                deleteButton.setImageResource(R.drawable.restore);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAttachmentDeleted(position, false);
                    }
                });
            } else {
                // The background is reset explicitly because a recycled row may still carry the
                // striped background of a deleted attachment.
                view.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));
                deleteButton.setImageResource(R.drawable.ic_action_delete);
                deleteButton.setOnClickListener(new AttachmentDeleteClickListener(this, attachment, position));
            }
        } else {
            view.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));
            deleteButton.setVisibility(View.GONE);
        }

        switch (type) {
            case AUDIO:
                ImageButton audioPlaybackButton = (ImageButton) view.findViewById(R.id.audioPlaybackButton);
                audioPlaybackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Audio is always opened as "audio/amr" rather than with the attachment's
                        // stored MIME type.
                        intent.setDataAndType(shareableUri(getAttachment(position).getAttachmentUri()), "audio/amr");
                        activity.startActivity(intent);
                    }
                });
                break;
            case VIDEO:
                final ImageView vthumbnailView = (ImageView) view.findViewById(R.id.pictureAttachment);
                try {
                    Bitmap thumbnailBitmap;
                    // The cache is keyed by the full attachment URI, so each video's thumbnail is
                    // built only once per adapter.
                    if (!this.thumbnailCache.containsKey(getAttachment(position).getAttachmentUri())) {
                        String currentFileUri = getAttachment(position).getAttachmentUri();
                        String[] split = currentFileUri.split("/");
                        currentFileName = split[split.length - 1];
                        thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(new File(new URI("file:///storage/emulated/0/download/PelnerelAssessment/Attachments/" + currentFileName)).getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                        this.thumbnailCache.put(currentFileUri, thumbnailBitmap);
                    } else {
                        thumbnailBitmap = this.thumbnailCache.get(getAttachment(position).getAttachmentUri());
                    }
                    vthumbnailView.setImageBitmap(thumbnailBitmap);
                } catch (Exception ex) {
                    FirebasePostException.postException(ex);
                }
                vthumbnailView.setOnClickListener(v -> openAttachment(position, v));
                break;
            case PHOTO:
                final ImageView pthumbnailView = (ImageView) view.findViewById(R.id.pictureAttachment);
                final ProgressBar progressBar = view.findViewById(R.id.progressBar);
                try {
                    final String attachmentUri = getAttachment(position).getAttachmentUri();
                    // Photos are decoded off the UI thread. onPreExecute clears the image and
                    // shows the spinner so a recycled row does not keep showing the previous photo
                    // while loading.
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressBar.setVisibility(View.VISIBLE);
                            pthumbnailView.setImageBitmap(null);
                        }

                        @Override
                        protected Bitmap doInBackground(Void... voids) {
                            Bitmap thumbnailBitmap = null;
                            // On a cache miss the photo is first downsampled, then center-cropped
                            // to a 200x200 thumbnail, which is cached under its URI for later
                            // binds.
                            if (!AttachmentAdapter.this.thumbnailCache.containsKey(attachmentUri)) {
                                BitmapUtils bitmapUtils = new BitmapUtils();
                                Bitmap bitmapDownSampled = bitmapUtils.getDownsampledBitmap(activity, Uri.parse(attachmentUri), 800, 0);
                                thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmapDownSampled, 200, 200);
                                AttachmentAdapter.this.thumbnailCache.put(attachmentUri, thumbnailBitmap);
                            } else {
                                thumbnailBitmap = AttachmentAdapter.this.thumbnailCache.get(attachmentUri);
                            }
                            return thumbnailBitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            progressBar.setVisibility(View.GONE);
                            // After being cleared, the image view is set only when a bitmap came back.
                            if (bitmap != null) {
                                pthumbnailView.setImageBitmap(bitmap);
                            }
                        }
                    }.execute();
                } catch (Exception ex) {
                    FirebasePostException.postException(ex);
                }
                pthumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(shareableUri(getAttachment(position).getAttachmentUri()), getAttachment(position).getMimeType());
                        activity.startActivity(intent);
                    }
                });
                break;
            case TEXT:
                final TextView textView = view.findViewById(R.id.commentAttachment);
                textView.setText(getAttachment(position).getMetaData());
                textView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }
                );
                break;
        }
    }

    @Override
    public int getCount() {
        return currentList().size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list currently selected by
     * showAll.
     */
    @Override
    public Object getItem(int position) {
        return currentList().get(position);
    }

    /**
     * Positions past the end give -1 instead of throwing.
     */
    @Override
    public long getItemId(int position) {
        if (position < this.getCount()) {
            return this.getAttachment(position).getId();
        } else {
            return -1;
        }
    }

    /**
     * Uses the enum ordinal, e.g. with AUDIO, PHOTO, VIDEO, TEXT declared in that order, a PHOTO
     * row returns 1, so rows of different types are never recycled into each other.
     */
    @Override
    public int getItemViewType(int position) {
        return this.getAttachment(position).getAttachmentType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when ListView has no recycled view of the same type; binding
        // then runs for both new and recycled rows.
        if (convertView == null) {
            convertView = createRowView(parent, position);
        }
        bindView(convertView, null, position, this.getAttachment(position).getAttachmentType());
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }

    /**
     * Deletes every attachment's file and stored row, including flagged ones, then empties both
     * lists and the event's own list; it does not call notifyDataSetChanged.
     */
    public void clearAll() {
        for(AssessmentEventAttachment attachment : this.allAttachments) {
            deleteAttachmentFile(attachment);
        }
        this.allAttachments.clear();
        this.filteredAttachments.clear();
        this.event.getEventAttachments().clear();
    }

    /**
     * An id of 0 marks an attachment with no database row yet, the same test deleteAttachmentFile
     * uses before deleting a row.
     */
    public ArrayList<AssessmentEventAttachment> getNewAttachments() {
        ArrayList<AssessmentEventAttachment> newAttachments = new ArrayList<>();
        for (AssessmentEventAttachment attachment : this.allAttachments) {
            if (attachment.getId() == 0) {
                newAttachments.add(attachment);
            }
        }
        return newAttachments;
    }

    /**
     * Rebuilds both lists from the event, so any change made directly to the event's attachment
     * list shows up only after this call.
     */
    public void reloadAttachments() {
        this.allAttachments = new ArrayList<>(this.event.getEventAttachments());
        this.filteredAttachments = filterDeleted(allAttachments);
        this.notifyDataSetChanged();
    }

    public void setEvent(AssessmentEvent event) {
        this.event = event;
        this.reloadAttachments();
    }

    /**
     * The position is read from the current list. Deleting removes the entry from
     * filteredAttachments; restoring appends it at the end, so its filtered order can differ from
     * its order in allAttachments.
     */
    public void setAttachmentDeleted(int position, boolean deleted) {
        AssessmentEventAttachment ea = currentList().get(position);
        ea.setDeleted(deleted);
        if (deleted) {
            this.filteredAttachments.remove(ea);
        } else {
            this.filteredAttachments.add(ea);
        }
        // The new deleted flag is saved on a background thread; a SQLException is posted, and the
        // in-memory flag is kept even if the update fails.
        new AsyncTask<AssessmentEventAttachment, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(AssessmentEventAttachment... params) {
                try {
                    DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentEventAttachment.class).update(params[0]);
                    return Boolean.TRUE;
                } catch (SQLException e) {
                    FirebasePostException.postException(e);
                }
                return Boolean.FALSE;
            }
        }.execute(ea);
        notifyDataSetChanged();
    }

    /**
     * Pass refresh as false when the caller will refresh the list itself.
     */
    public void setShowAll(boolean showAll, boolean refresh) {
        this.showAll = showAll;
        if (refresh) {
            this.notifyDataSetChanged();
        }
    }
}

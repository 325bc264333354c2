package com.pelnerel.trackitassessment.FirebaseMessaging;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.assessment.host.ChatMessageFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.AttachmentDetail;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.AttachmentModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Models.MessageModel;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.ChatAttachmentViewer;
import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.FirebaseMessaging.maputilities.PickLocation;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.VigilAssessmentApplication;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FileUtilities;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CaptionActivity extends AppCompatActivity {

    /**
     * These are intent extra names. They only need to differ from each other and from other extras
     * on the same intent.
     */
    public static final String KEY_SELECTED_FILE_URI = "100";
    public static final String KEY_SELECTED_FILE_TYPE = "200";
    public static final String KEY_ATTACHMENT_TYPE = "300";
    public static final String KEY_PICK_LOCATION = "400";
    public static final String KEY_GROUP_DETAIL = "500";
    ImageView attachment_view;
    TextView viewFileText;
    ScrollView textScrollView;
    TextView txt_file_read;
    ImageButton postButton;
    EditText captionEditext;
    private SharedPreferences mPreferences;
    MaterialProgressDialog mProgressDialog;
    private FirebaseDatabase mDatabase = VigilAssessmentApplication.firebaseDatabase;
    private DatabaseReference myRef;
    String mFileUri;
    String mAttachmentType;
    FILE_TYPE mFile_type;
    private String lastMessageKey;
    String captionText = "";
    private final String UserRoleForMessaging="";
    private String mUserName;
    private String mUserId;
    private String chatUser_ID;
    private String mCompanyName = "";
    protected ConnectionDetector mConnectionDetector;
    private boolean isPost = false;
    PickLocation mPickLocation;
    private StorageReference mStorageRef;
    private StorageReference attachmentRef;
    private DatabaseReference mSelectedGroupRefrence;

    /**
     * Add new chat message to firebase when you send any message
     *
     * @param attachment_path
     * @param fileType
     */
    private String addMessageToFirebase(Uri attachment_path, String fileType) {
        String message_text = "";
        MessageModel model = new MessageModel();
        model.setGroup_id(ChatMessageFragment.selectedGroupId); // set group id
        model.setMessage_sender_name(mUserName);// sender name
        // fileType is the "."-prefixed extension from getMimeType. Together with the trimmed
        // caption it forms the JSON message body.
        AttachmentDetail attachmentDetail = new AttachmentDetail(fileType, captionText);// this is attachment model set attachment type and caption text with attachment
        message_text = new Gson().toJson(attachmentDetail);//pass this model as json string
        model.setMessage_body(message_text);// set message body
        model.setMessage_From(chatUser_ID);// sender number
        if (ChatMessageFragment.selectedGroup != null) {
            model.setMessage_To(ChatMessageFragment.selectedGroup.getGroup_User_list_ids());//get comma seperated active user list
        }
        // The device clock is used, so message times follow each sender's local clock.
        model.setMessage_Time(Calendar.getInstance().getTimeInMillis());// set device calender time
        Uri file_uri = ChatAttachmentViewer.getFileUriFromFile(this, attachment_path.getPath());//get uri from file path
        // This uses ChatAttachmentViewer's getMimeType, not this class's extension helper. Any
        // MIME type containing "image" is sent as IMAGE.
        if (ChatAttachmentViewer.getMimeType(this, file_uri).contains("image")) {
            model.setMessage_type("IMAGE");// if image set message body type IMAGE
        } else {
            model.setMessage_type(mAttachmentType);// else set attachment type as it is
        }


        // push() generates the key on the client, so it is available before the write. setValue is
        // not awaited, and the key is returned either way.
        String key = myRef.push().getKey(); // get message id
        myRef.child(key).setValue(model); // push model with associated message id
        return key;
    }

    /**
     * Add new chat message to firebase when you send any message
     *
     * @param attachment_path
     * @param fileType
     */
    private String addMessageToFirebaseWithAttachment(Uri attachment_path, String fileType, AttachmentModel attachmentModel) {
        MessageModel model = new MessageModel();
        model.setGroup_id(ChatMessageFragment.selectedGroupId); // set group id
        model.setMessage_sender_name(mUserName);// sender name
        model.setMessage_Attachment(attachmentModel);
        AttachmentDetail attachmentDetail = new AttachmentDetail(fileType, captionText);// this is attachment model set attachment type and caption text with attachment
        String message_text = new Gson().toJson(attachmentDetail);//pass this model as json string
        model.setMessage_body(message_text);// set message body
        model.setMessage_From(chatUser_ID);// sender number
        if (ChatMessageFragment.selectedGroup != null) {
            model.setMessage_To(ChatMessageFragment.selectedGroup.getGroup_User_list_ids());//get comma seperated active user list
        }
        model.setMessage_Time(Calendar.getInstance().getTimeInMillis());// set device calender time
        Uri file_uri = ChatAttachmentViewer.getFileUriFromFile(this, attachment_path.getPath());//get uri from file path
        if (ChatAttachmentViewer.getMimeType(this, file_uri).contains("image")) {
            model.setMessage_type("IMAGE");// if image set message body type IMAGE
        } else {
            model.setMessage_type(mAttachmentType);// else set attachment type as it is
        }


        String key = myRef.push().getKey(); // get message id
        myRef.child(key).setValue(model); // push model with associated message id
        return key;
    }

    /**
     * get deafult firebase instance to perform database relate operations
     */
    private void firbaseSetUp() {
        // Persistence is enabled only on an instance obtained here, not on the application's
        // shared one. setPersistenceEnabled throws if the instance has already been used, so the
        // exception is reported rather than propagated.
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            try {
                mDatabase.setPersistenceEnabled(true);
            } catch (Exception ex) {
                FirebasePostException.postException(ex);
            }
        }
        myRef = mDatabase.getReference("MESSAGING/MESSAGE_TABLE/");
        // Keeps the message table cached locally, so writes made offline are queued and sent
        // later.
        myRef.keepSynced(true);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            mUserId = mPreferences.getString("ProxyUsername", "");
            // get user name
            mUserName = mPreferences.getString("user_logged_in", "");
            // get default firebase key
            chatUser_ID = mPreferences.getString("Chat_User_Id", "");
            // get username
            mUserName = mPreferences.getString("user_logged_in", "");
            // get name of company
            String URL = mPreferences.getString("vigilManagerWebSiteURL", getString(R.string.vigilManagerWebSiteURL));
            String[] company_url = URL.split("/");
            // The company name is the second-to-last "/" segment of the site URL. "x/acme/page"
            // gives "acme". String.split drops trailing empty strings, so "x/acme/" gives "x".
            // Fewer than two segments throws, which is caught here and leaves mCompanyName as "".
            mCompanyName = company_url[company_url.length - 2];
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
    }

    /**
     * class for webview
     */
    class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("Finish", "Finish");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e("Error", "" + error.toString());
        }


    }

    public static String getMimeType(Context context, Uri uri) {
        String extension = "";
        try {
            //Check uri scheme
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                //If scheme is a content
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                //If scheme is a File
                //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

            }

            Log.e("Selected File Type", extension);
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
        // The result always starts with ".". If an exception occurred the result is "." alone. If
        // the extension lookup returned null, Java string concatenation yields ".null".
        return "." + extension;
    }

    public enum FILE_TYPE {IMAGE, LOCATION, TEXT, PDF, APK, DOC, JSON, XML, UNKNOWN}

    /**
     * Method to read text from Json/Text/Xml/Doc files from their temp path
     *
     * @param selectedFileFilePath
     */
    private void readTextfromFile(File selectedFileFilePath) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // This will reference one line at a time
        String line = null;
        BufferedReader bufferedReader = null;
        try {
            FileReader fileReader =
                    new FileReader(selectedFileFilePath);
            // Always wrap FileReader in BufferedReader.
            bufferedReader =
                    new BufferedReader(fileReader);
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException ex) {
            FirebasePostException.postException(ex);
        } finally {
            if (bufferedReader != null) {
                // Always close files.
                bufferedReader.close();
            }
        }
        txt_file_read.setText(stringBuilder.toString());
        textScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caption);
        // The screen stays in the current orientation family. Sensor variants still follow
        // 180-degree turns. An undefined orientation leaves the request unchanged.
        setScreenOrientationLock(true);
        // A missing extra leaves mFile_type null, which falls through to the generic download icon
        // in onStart.
        mFile_type = (FILE_TYPE) getIntent().getSerializableExtra(KEY_SELECTED_FILE_TYPE);// selected file type
        mFileUri = getIntent().getStringExtra(KEY_SELECTED_FILE_URI);//  temp file URI
        mAttachmentType = getIntent().getStringExtra(KEY_ATTACHMENT_TYPE);//attachment type
        mPickLocation = getIntent().getParcelableExtra(KEY_PICK_LOCATION);//passing location details

        // ChatMessageFragment.selectedGroup must be set before this activity is created, because
        // it is dereferenced here without a null check.
        mSelectedGroupRefrence = mDatabase.getReference("MESSAGING/GROUP_TABLE/" + ChatMessageFragment.selectedGroup.getGroup_ID());

        captionEditext = (EditText) findViewById(R.id.captionEditext);
        attachment_view = (ImageView) findViewById(R.id.attachment_view);
        viewFileText = (TextView) findViewById(R.id.viewFileText);
        //to let know user inner information of the file
        textScrollView = (ScrollView) findViewById(R.id.textScrollView);
        txt_file_read = findViewById(R.id.txt_file_read);

        postButton = (ImageButton) findViewById(R.id.postButton);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mConnectionDetector is assigned further down in onCreate. That is enough because
                // this listener can only run after onCreate has returned.
                if (mConnectionDetector.isConnectingToInternet()) {
                    // With no chat user id, or with a post already running, a tap does nothing and
                    // shows no message.
                    if (chatUser_ID == null || chatUser_ID.length() == 0) {
                        //No chat user id available, nothing is sent
                    }
                    else if (isPost) {
                        //Check if post running
                    }
                    else {
                        // The flag is set before any upload or write starts, so further taps are
                        // ignored. The upload failure paths clear it; every path that completes a send
                        // finishes the activity.
                        isPost = true; //Post start
                        captionText = captionEditext.getText().toString().trim();
                        if (mPickLocation != null) {

                            mPickLocation.setCaptionText(captionText);
                            addMessageToFirebase(mPickLocation);
                        } else {
                            // mFileUri is treated as a local file path, not parsed as a URI
                            // string.
                            uploadFileToServer(Uri.fromFile(new File(mFileUri)));
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
        mConnectionDetector = new ConnectionDetector(this);
        firbaseSetUp();
    }

    /**
     * 1) get selected file type
     * 2) if file is JSON,DOC,XML THEN READ TEXT AND CONVERT IN STRING
     * 3) if file is IMAGE then load it into the preview
     * 4) if file is APK or PDF then show its icon
     * 5) if file is LOCATION then load the map image
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The preview is chosen in onStart, so it runs again each time the activity returns to the
        // foreground.
        if (mFile_type == FILE_TYPE.PDF) {
            attachment_view.setVisibility(View.VISIBLE);
            attachment_view.setImageResource(R.drawable.ic_pdf);
            viewFileText.setVisibility(View.VISIBLE);
            viewFileText.setPaintFlags(viewFileText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // underline text
            viewFileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileUtilities.openPdf(CaptionActivity.this, mFileUri);
                }
            });
        }
        else if (mFile_type == FILE_TYPE.JSON || mFile_type == FILE_TYPE.DOC || mFile_type == FILE_TYPE.XML) {
            try {
                // DOC files are read as plain text like JSON and XML.
                readTextfromFile(new File(mFileUri));
            } catch (IOException ex) {
                FirebasePostException.postException(ex);
            }
        } else if (mFile_type == FILE_TYPE.APK) {
            attachment_view.setVisibility(View.VISIBLE);
            attachment_view.setImageResource(R.drawable.ic_apk_type);
        } else if (mFile_type == FILE_TYPE.IMAGE) {
            attachment_view.setVisibility(View.VISIBLE);
            // mFileUri is loaded directly as the image source.
            Glide.with(this)
                    .load(mFileUri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load shows the generic image icon. Returning true keeps
                            // Glide from clearing it with its null error drawable.
                            attachment_view.setImageResource(R.drawable.ic_image_type);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(attachment_view);
        } else if (mFile_type == FILE_TYPE.LOCATION) {
            attachment_view.setVisibility(View.VISIBLE);
            try {
                RequestOptions options = new RequestOptions();
                options.centerInside().error(R.drawable.ic_file_download);
                // The key is appended with "&", so the stored image URL must already contain a
                // query string.
                String image_uri = mPickLocation.getImageurl().trim();
                image_uri = image_uri + "&key=" + getString(R.string.mapAPIKey); // pass map api key
                Glide.with(this).load(new GlideUrl(image_uri)).apply(options).into(attachment_view);
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        } else {
            attachment_view.setVisibility(View.VISIBLE);
            attachment_view.setImageResource(R.drawable.ic_file_download);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlocks on stop, so the lock lasts only while the activity is visible.
        setScreenOrientationLock(false);
    }


    /**
     * Method to allow or restrict screen orientation
     *
     * @param allow
     */
    private void setScreenOrientationLock(boolean allow) {
        // Only landscape and portrait are handled. Any other reported orientation requests
        // nothing.
        if (allow) {
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void uploadFileToServer(Uri file) {
        // The dialog is not cancelable by outside touch. Its dismissal through cancelDialog is
        // what ends the activity after an upload.
        showDialog();

        // Create a storage reference from our app
        mStorageRef = FirebaseStorage.getInstance().getReference();
        final String SelectedFiletype = getMimeType(this, file);
        // Storage object names are the current epoch milliseconds plus the extension from
        // getMimeType. For example, 1234567890123 and ".pdf" give
        // "Attachments_Uploads/1234567890123.pdf".
        String storagePath = String.valueOf(Calendar.getInstance().getTimeInMillis()) + SelectedFiletype;

        // attachmentRef is kept in a field because the continuation in getUrifromUploadTask reads it
        // to fetch the download URL.
        attachmentRef = mStorageRef.child("Attachments_Uploads/" + storagePath);

        attachmentRef.putFile(file)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Get the upload session uri
                        Uri downloadUrl = taskSnapshot.getUploadSessionUri();
                        String fileSize = CommanFunction.getFileSize(taskSnapshot.getTotalByteCount());
                        StorageTask task = taskSnapshot.getTask();
                        // The chat message is written only in the continuation started here, once
                        // the download URL resolves. The getDownloadUrl listener below only logs.
                        getUrifromUploadTask(task, fileSize, SelectedFiletype);
                        attachmentRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Log.e("URI", uri.toString());

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                            }
                        });
                        // The display name is read from the signed-in Firebase user, which must
                        // exist at this point.
                        MessageModel messageModel=new MessageModel(FirebaseAuth.getInstance().getCurrentUser().getDisplayName(),"- Attachment Image - ",downloadUrl.toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        FirebasePostException.postException(exception);
                        mProgressDialog.dismiss();
                        isPost = false;
                    }
                });
    }

    /**
     * The group update and finish() run only while the dialog is showing. Dismissing it first
     * makes a second call do nothing.
     */
    public void cancelDialog() {

        // A null dialog means no upload was started, so nothing is updated or finished.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            updateRecentChatGroupCount();
            finish();
        }
    }

    public void getUrifromUploadTask(final StorageTask<UploadTask.TaskSnapshot> task, final String fileSize, final String selectedFiletype) {

        task.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the chained task fail, so onComplete takes the failure branch
                // instead of asking for a download URL.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return attachmentRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            private void updateMessageWithAttachment(Uri downloadUri) {


                AttachmentModel attachmentModel = new AttachmentModel();// add attchment detail to get url from fircebase
                attachmentModel.setAttachmeent_Type(mAttachmentType);//attachment type;
                attachmentModel.setAttachment_path(downloadUri.toString());// set download url from firebase storage
                attachmentModel.setAttachment_Size(fileSize);// set Size

                // The local file is passed only to choose the message type (IMAGE or
                // mAttachmentType). The stored attachment path is the remote download URL held in
                // attachmentModel.
                lastMessageKey = addMessageToFirebaseWithAttachment(Uri.fromFile(new File(mFileUri)), selectedFiletype, attachmentModel);
                cancelDialog();//close dialog
            }

            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // On success the message is written, the dialog is closed and the activity
                // finishes before the toast appears.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    updateMessageWithAttachment(downloadUri);
                    Log.e("File Path", downloadUri.toString());
                    Toast.makeText(CaptionActivity.this, "File sent", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressDialog.dismiss();
                    isPost = false;
                    Toast.makeText(CaptionActivity.this, "File upload failed, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showDialog() {
        mProgressDialog = new MaterialProgressDialog(this);
        mProgressDialog.setTitle("File uploading");
        mProgressDialog.setMessage("please wait..");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void updateRecentChatGroupCount() {
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("lastUpdated", Calendar.getInstance().getTimeInMillis());
        // last_message stores the attachment type, not the caption text.
        childUpdates.put("last_message", mAttachmentType);
        // The total is incremented on the shared in-memory group and on the server as a
        // server-side increment.
        ChatMessageFragment.selectedGroup.totalMessage += 1;
        childUpdates.put("totalMessage", ServerValue.increment(1));
        // updateChildren writes only these three keys and leaves the rest of the group node
        // untouched.
        mSelectedGroupRefrence.updateChildren(childUpdates);
    }

    private String addMessageToFirebase(PickLocation mPickLocation) {

        MessageModel model = new MessageModel();
        model.setGroup_id(ChatMessageFragment.selectedGroupId); // set group id in which message will associate
        model.setMessage_sender_name(mUserName);// sender name
        // The body is the whole PickLocation as JSON, including the caption set just before the
        // call.
        model.setMessage_body(new Gson().toJson(mPickLocation));// if we have want to send any additional info we have to serial it to json and pass as attachment type model
        model.setMessage_From(chatUser_ID); // sender number
        if (ChatMessageFragment.selectedGroup != null) {
            model.setMessage_To(ChatMessageFragment.selectedGroup.getGroup_User_list_ids());//get comma seperated active user list
        }
        model.setMessage_Time(Calendar.getInstance().getTimeInMillis()); // get device calender time for web device time may varry

        model.setMessage_type(mAttachmentType); // always set attachment type


        String key = myRef.push().getKey(); // get messgge id
        myRef.child(key).setValue(model);
        // The location path writes and finishes immediately, with no progress dialog and without
        // waiting for the write to complete.
        updateRecentChatGroupCount();
        finish();
        return key;
    }
}

/*
 * Runs one S3 upload of an assessment file through the AWS TransferUtility and mirrors each
 * transfer event in a status-bar notification, in the stored assessment record and in broadcasts
 * sent through SubmitExportService. Both constructors run init, which builds the S3 client from
 * values in default shared preferences and prepares the progress notification. Callers then pass a
 * file to startUploadingJob and call startXmlUploading, which registers this object as the
 * transfer listener. The callbacks onStateChanged, onProgressChanged and onError move the
 * assessment between AWS_UPLOADING, PAUSED, AWS_INTERNET_REQUIRED and SUBMITTED, committing each
 * change through DatabaseManager. The fields jobID, isPaused and assessmentTryCount are shared by
 * these callbacks and by the resume paths gettingConnectivityAgain and restartJOB, which resume
 * the transfer by jobID.
 */
package com.pelnerel.trackitassessment.services.aws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.services.SubmitExportService;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.NotificationUtil;

import java.io.File;

public class AWSUploader implements TransferListener {
    private final NotificationManager mNotificationManager;
    private final Assessment mAssessment;
    private final RemoteViews contentView;
    private final Intent mSubmitExportStatusIntent;
    private final SubmitExportService mSubmitExportService;
    /**
     * Highest value assessmentTryCount may reach in gettingConnectivityAgain before the upload is
     * given up.
     */
    private final int maxTryCount = 5;
    SharedPreferences sharedPreferences;
    int attachmentTryCount = 1;
    private Context mContext;
    private NotificationCompat.Builder mBaseNotification;
    private TransferUtility mTransferUtility;
    private File mFile;
    private NotificationCompat.Builder mNotificationAssessmentBuilder;
    /**
     * Starts at 1 and rises by one on each gettingConnectivityAgain call that finds the transfer
     * stalled.
     */
    private int assessmentTryCount = 1;
    private ConnectivityManager connectivityManager;
    /**
     * Set by onError and cleared on RESUMED_WAITING or IN_PROGRESS; while set, onStateChanged does
     * not replace the paused notification with the network-failure one.
     */
    private boolean isPaused = false;
    private TransferObserver uploadObserver;
    /**
     * Transfer id used to pause, resume and delete the transfer; set by startXmlUploading, the
     * JobID constructor or onStateChanged.
     */
    private int jobID;
    private GetAssessmentUploadingStatus mAssessmentUploadingCallback;

    /**
     * Leaves jobID at 0 until startXmlUploading stores the id of the new transfer.
     */
    public AWSUploader(SubmitExportService SubmitExportService, Intent SubmitExportStatusIntent, RemoteViews contentView, NotificationManager NotificationManager, NotificationCompat.Builder BaseNotification, Assessment Assessment) {
        this.mSubmitExportService = SubmitExportService;
        this.mSubmitExportStatusIntent = SubmitExportStatusIntent;
        this.mAssessment = Assessment;
        this.mNotificationManager = NotificationManager;
        this.mBaseNotification = BaseNotification;
        this.contentView = contentView;
        init();
    }

    /**
     * Takes the id of an existing transfer, so restartJOB can resume it without a fresh upload.
     */
    public AWSUploader(SubmitExportService SubmitExportService, Intent SubmitExportStatusIntent, RemoteViews contentView, NotificationManager NotificationManager, NotificationCompat.Builder BaseNotification, Assessment Assessment, int JobID) {
        this.mSubmitExportService = SubmitExportService;
        this.mSubmitExportStatusIntent = SubmitExportStatusIntent;
        this.mAssessment = Assessment;
        this.mNotificationManager = NotificationManager;
        this.mBaseNotification = BaseNotification;
        this.contentView = contentView;
        this.jobID = JobID;
        init();
    }

    /**
     * Replaces the assessment's notification with a non-ongoing, high-priority one built on
     * contentView, with the progress bar hidden and a failure title and text.
     */
    public void failUploading() {

        mNotificationManager.cancel(mAssessment.getId());

        mBaseNotification = new NotificationCompat.Builder(mContext)
                .setContent(contentView)
                .setOnlyAlertOnce(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setTicker("Fail submitting assessment...")
                .setSmallIcon(R.drawable.cross_red);

        // Notifications need a channel from Android O onward; the channel id comes from Constants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBaseNotification.setChannelId(Constants.CHANNEL_ID);
        }

        Log.e("Notification ", "Filter ");
        mBaseNotification.build().icon = R.drawable.cross_red;
        mBaseNotification.build().flags &= ~Notification.FLAG_ONGOING_EVENT;
        mBaseNotification.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE);
        mBaseNotification.build().contentView.setViewVisibility(R.id.text, View.VISIBLE);
        mBaseNotification.build().contentView.setTextViewText(R.id.title, "Failed");
        mBaseNotification.build().contentView.setTextViewText(R.id.text, "Assessment uploading is failed.");
        mBaseNotification.build().contentView.setImageViewResource(R.id.image, R.drawable.cross_red);
        mNotificationManager.notify(mAssessment.getId(), mBaseNotification.build());

    }

    public Assessment getAssessment() {
        return mAssessment;
    }

    /**
     * The result is passed as the bucket argument of upload and appears in the URL logged on
     * completion.
     */
    public String getBucket() {

        return mContext.getString(R.string.assessmentUploadBucket) + File.separator + mSubmitExportService.getSiteName();
    }

    public Context getContext() {
        return mContext;
    }

    public NotificationCompat.Builder getNotificationAssessmentBuilder() {
        return mNotificationAssessmentBuilder;
    }

    public int getNotificationAssessmentID() {
        return mAssessment.getId();
    }

    /**
     * Acts only when the transfer is in one of the five stalled states that isInProgress treats as
     * not running. With the counter starting at 1, the first four calls resume (counts 2 to 5) and
     * the fifth call, at count 6, gives up.
     */
    public void gettingConnectivityAgain() {
        if (uploadObserver != null && (TransferState.WAITING.equals(uploadObserver.getState()) || TransferState.PAUSED.equals(uploadObserver.getState()) || TransferState.FAILED.equals(uploadObserver.getState()) || TransferState.WAITING_FOR_NETWORK.equals(uploadObserver.getState()) || TransferState.PENDING_NETWORK_DISCONNECT.equals(uploadObserver.getState()))) {
            assessmentTryCount = assessmentTryCount + 1;

            if (uploadObserver != null && maxTryCount >= assessmentTryCount) {
                // For example, 250 of 1000 bytes gives 250 / 1000 * 100 = 25.0, shown as 25.
                float percentage = (float) uploadObserver.getBytesTransferred() / (float) uploadObserver.getBytesTotal() * 100;

                // Passes false, so only the notification changes; AWS_UPLOADING is stored later by
                // the IN_PROGRESS callback.
                manageResumed(mNotificationAssessmentBuilder, (int) percentage, mAssessment.getId(), false);
                // resume returns a new observer, so the listener is set on it to keep callbacks
                // reaching this object.
                uploadObserver = mTransferUtility.resume(jobID);
                uploadObserver.setTransferListener(AWSUploader.this);
            } else {
                // Gives up: reports the error, detaches this uploader from the service and shows
                // the re-upload notice without changing the stored status.
                mSubmitExportService.reportSubmitError(mAssessment, new Exception("Please upload assessment again.Its having issue while uploading."));
                mSubmitExportService.removeUploader(mAssessment.getId());
                manageRetryPolicy(mNotificationAssessmentBuilder, mAssessment.getId(), false);
            }
        }
    }

    /**
     * mContext must be set first, since the preferences, connectivity service, TransferUtility and
     * notification all use it.
     */
    public void init() {
        mContext = mSubmitExportService.getApplicationContext();
        // The SDK's network-loss handler is created before TransferUtility is built, so transfers
        // can react to connectivity changes.
        TransferNetworkLossHandler.getInstance(mSubmitExportService);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        BasicAWSCredentials credentials = new BasicAWSCredentials(sharedPreferences.getString("AWS_ACCESS", ""), sharedPreferences.getString("AWS_SECRET", ""));
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // The SDK retries a failed request up to 6 times, over HTTPS, with a 25 s connect timeout
        // and a 40 s socket timeout (values in milliseconds).
        clientConfiguration.setMaxErrorRetry(6);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setConnectionTimeout(25000);
        clientConfiguration.setSocketTimeout(40000);

        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        AmazonS3Client s3Client = new AmazonS3Client(credentials, clientConfiguration);
        // Endpoint comes from preferences and defaults to s3.amazonaws.com when the key is absent.
        s3Client.setEndpoint(sharedPreferences.getString("awsS3Endpoint", "s3.amazonaws.com"));
        mTransferUtility = TransferUtility.builder().context(mContext).s3Client(s3Client).build();

        mNotificationAssessmentBuilder = NotificationUtil.makeNotification("Uploading Assessment", "Assessment", "Uploading Assessment", mContext, mNotificationManager, NotificationCompat.PRIORITY_MAX);

        // Progress starts at 0 of a 100-step bar, which onProgressChanged fills in as a
        // percentage.
        mNotificationAssessmentBuilder.setProgress(100, 0, false);
    }

    /**
     * Returns true before any upload has started (no observer) and for any state outside the five
     * stalled ones, COMPLETED included.
     */
    public boolean isInProgress() {
        return uploadObserver == null || (!TransferState.WAITING.equals(uploadObserver.getState()) && !TransferState.PAUSED.equals(uploadObserver.getState()) && !TransferState.FAILED.equals(uploadObserver.getState()) && !TransferState.WAITING_FOR_NETWORK.equals(uploadObserver.getState()) && !TransferState.PENDING_NETWORK_DISCONNECT.equals(uploadObserver.getState()));
    }

    /**
     * Called from onError after the transfer has been paused. It shows a notification with an
     * Upload Resume action and stores PAUSED together with jobID, so the transfer can later be
     * resumed by its id.
     */
    public void lowBandWidthFailure(NotificationCompat.Builder Builder, int UploadingId) {
        Intent intent = new Intent(SubmitExportService.keyResume);
        intent.putExtra("AssessmentID", getAssessment().getId());

        // The assessment id as request code gives each uploader its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its AssessmentID extra with this assessment's id.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, getAssessment().getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // addAction appends to this list, so clearing it first stops repeated failures from
        // stacking duplicate Upload Resume buttons.
        Builder.mActions.clear();

        Builder.setSmallIcon(R.drawable.ic_disconnected)
                .setContentTitle("Please check your network settings.Unable to upload connection is very poor.")
                .setContentText(mAssessment.getAssessmentForm().getFormName() + "Uploading failed.")
                .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(0)
                .addAction(R.drawable.upload_cloud_button_icon, "Upload Resume", pIntent)
                .setProgress(0, 0, false);

        mNotificationManager.notify(UploadingId, Builder.build());

        // The status is set before updateManageAssessmentList, because that broadcast reads the
        // status from mAssessment.
        mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.PAUSED);
        mAssessment.setSubmitError(null);
        mAssessment.setAwsUploaderID(jobID);

        DatabaseManager.getInstance().commitAssessment(mAssessment);
        updateManageAssessmentList();

    }

    /**
     * Shown while the SDK waits for network and no pause is in effect; unlike lowBandWidthFailure
     * it offers no resume action and stores AWS_INTERNET_REQUIRED.
     */
    public void manageFailure(NotificationCompat.Builder Builder, int UploadingId) {
        Builder.setSmallIcon(R.drawable.ic_disconnected)
                .setContentTitle("Please check your network settings.")
                .setContentText(mAssessment.getAssessmentForm().getFormName() + "Uploading failed.")
                .setProgress(0, 0, false);

        // Clears actions left from an earlier paused state before building, so this notification
        // has no buttons.
        Builder.mActions.clear();

        mNotificationManager.notify(UploadingId, Builder.build());

        mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_INTERNET_REQUIRED);
        mAssessment.setSubmitError(null);
        DatabaseManager.getInstance().commitAssessment(mAssessment);
        updateManageAssessmentList();

    }

    /**
     * Always refreshes the notification; when isComeFromBroadcast is true it also stores
     * AWS_UPLOADING and broadcasts it. onStateChanged and restartJOB pass true, and
     * gettingConnectivityAgain passes false.
     */
    public void manageResumed(NotificationCompat.Builder Builder, int Percentage, int UploadingId, boolean isComeFromBroadcast) {
        Builder.setSmallIcon(R.drawable.ic_connected)
                .setContentTitle("Uploading")
                .setContentText("Uploading on AWS resume")
                .setProgress(100, Percentage, false);

        Builder.mActions.clear();

        mNotificationManager.notify(UploadingId, Builder.build());

        if (isComeFromBroadcast) {
            mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_UPLOADING);
            mAssessment.setSubmitError(null);
            DatabaseManager.getInstance().commitAssessment(mAssessment);
            updateManageAssessmentList();
        }
    }

    /**
     * Cancels the progress notification and the given id, which are the same at the call in
     * gettingConnectivityAgain, then posts a non-ongoing re-upload notice under UploadingId.
     */
    public void manageRetryPolicy(NotificationCompat.Builder Builder, int UploadingId, boolean isComeFromBroadcast) {

        mNotificationManager.cancel(getNotificationAssessmentID());
        mNotificationManager.cancel(UploadingId);

        Builder.setSmallIcon(R.drawable.ic_connected)
                .setContentTitle("Assessment ")
                .setProgress(0, 0, false)
                .setContentText("Please upload assessment again.Its having issue while uploading." + mAssessment.getAssessmentForm().getFormName())
                .setOngoing(false);

        mNotificationManager.notify(UploadingId, Builder.build());

        // Only in this case is the assessment set back to PENDING_SUBMISSION; with false the
        // stored status stays as it was.
        if (isComeFromBroadcast) {
            mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.PENDING_SUBMISSION);
            mAssessment.setSubmitError(null);
            DatabaseManager.getInstance().commitAssessment(mAssessment);
            updateManageAssessmentList();
        }
    }

    @Override
    public void onError(int id, Exception exception) {

        FirebasePostException.postException(exception);

        Log.e("Uploading Fail", "before");
        mTransferUtility.pause(id);

        isPaused = true;
        lowBandWidthFailure(mNotificationAssessmentBuilder, mAssessment.getId());
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        float percentage = ((float) bytesCurrent / (float) bytesTotal * 100);
        Log.d("percentage", percentage + "");

        mNotificationAssessmentBuilder.setProgress(100, (int) percentage, false);
        mNotificationManager.notify(mAssessment.getId(), mNotificationAssessmentBuilder.build());
        mAssessment.setUploadingAssessmentProgress((int) (percentage));
        // The assessment is committed on every progress callback, so the stored progress follows
        // the notification.
        DatabaseManager.getInstance().commitAssessment(mAssessment);

        if (mAssessmentUploadingCallback != null) {
            // An exception from the listener is reported and swallowed so it does not escape into
            // the SDK's callback.
            try {
                mAssessmentUploadingCallback.onProgressChanged((int) (percentage));
            } catch (Exception E) {
                FirebasePostException.postException(E);
            }
        }
    }

    @Override
    public void onStateChanged(int id, TransferState state) {

        // Order on completion: clear progress, show success, persist SUBMITTED, broadcast it,
        // detach from the service, drop the transfer record, then let the service check whether it
        // can stop.
        if (TransferState.COMPLETED.equals(state)) {
            // The logged URL uses the file name as the object key, as given to upload in
            // startXmlUploading.
            Log.e("AWS urls", "https://" + getBucket() + ".s3.amazonaws.com/" + uploadObserver.getKey());
            mNotificationManager.cancel(mAssessment.getId());
            mSubmitExportService.sendBroadcast(new Intent().putExtra("Data", 100));

            uploadSuccessfully();

            mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.SUBMITTED);
            mAssessment.setSubmitError(null);
            DatabaseManager.getInstance().commitAssessment(mAssessment);
            AssessmentUtilities.updateAssessmentStatus(mAssessment, Assessment.AssessmentStatus.SUBMITTED);

            mSubmitExportStatusIntent.putExtra("assessmentId", mAssessment.getId());
            mSubmitExportStatusIntent.putExtra("status", mAssessment.getAssessmentStatus().toString());
            mSubmitExportService.sendBroadcast(mSubmitExportStatusIntent);

            mSubmitExportService.removeUploader(mAssessment.getId());

            // Removes the finished transfer from TransferUtility's records so its id is not
            // resumed again.
            mTransferUtility.deleteTransferRecord(jobID);

            mSubmitExportService.scheduleStopCheck();
        } else if (TransferState.FAILED.equals(state) || (isPaused && !TransferState.RESUMED_WAITING.equals(state) && !TransferState.IN_PROGRESS.equals(state))) {
            mSubmitExportService.sendBroadcast(new Intent().putExtra("Data", 100));
            // Records the id so a later resume targets this transfer.
            jobID = id;

        } else if (!isPaused && (TransferState.FAILED.equals(state) || TransferState.WAITING.equals(state) || TransferState.WAITING_FOR_NETWORK.equals(state) || TransferState.PENDING_NETWORK_DISCONNECT.equals(state))) {
            mSubmitExportService.sendBroadcast(new Intent().putExtra("Data", 100));
            jobID = id;

            manageFailure(mNotificationAssessmentBuilder, mAssessment.getId());
        } else if (TransferState.RESUMED_WAITING.equals(state)) {
            isPaused = false;

            float percentage = ((float) uploadObserver.getBytesTransferred() / (float) uploadObserver.getBytesTotal() * 100);

            manageResumed(mNotificationAssessmentBuilder, (int) percentage, mAssessment.getId(), true);

        } else if (TransferState.IN_PROGRESS.equals(state)) {
            // Stores AWS_UPLOADING without broadcasting; a broadcast goes out only when
            // manageResumed or completion changes the status.
            mAssessment.setAssessmentStatus(Assessment.AssessmentStatus.AWS_UPLOADING);
            mAssessment.setSubmitError(null);
            DatabaseManager.getInstance().commitAssessment(mAssessment);

            isPaused = false;
        }
    }

    /**
     * Resumes the transfer held in jobID and stores AWS_UPLOADING; unlike gettingConnectivityAgain
     * it does not count against maxTryCount.
     */
    public void restartJOB() {

        uploadObserver = mTransferUtility.resume(jobID);
        uploadObserver.setTransferListener(AWSUploader.this);

        float percentage = ((float) uploadObserver.getBytesTransferred() / (float) uploadObserver.getBytesTotal() * 100);

        manageResumed(mNotificationAssessmentBuilder, (int) percentage, mAssessment.getId(), true);
    }

    public void setAssessmentUploadingCallback(GetAssessmentUploadingStatus mAssessmentUploadingCallback) {
        this.mAssessmentUploadingCallback = mAssessmentUploadingCallback;
    }

    public void setNotificationAssessmentBuilder(NotificationCompat.Builder NotificationAssessmentBuilder) {
        this.mNotificationAssessmentBuilder = NotificationAssessmentBuilder;
    }

    /**
     * Only records the file, and only if it exists; otherwise mFile keeps its previous value and
     * startXmlUploading does nothing.
     */
    public void startUploadingJob(File XmlUploadingFile) {
        if (XmlUploadingFile.exists()) {
            mFile = XmlUploadingFile;
        }
    }

    public void startXmlUploading() {
        if (mFile != null && mFile.exists()) {
            // The object key is the file name and the object is stored with a private ACL.
            uploadObserver = mTransferUtility.upload(getBucket(), mFile.getName(), mFile, CannedAccessControlList.Private);
            if (uploadObserver != null) {
                uploadObserver.setTransferListener(AWSUploader.this);
                // The observer's id becomes jobID, which the pause, resume and delete calls later
                // use.
                jobID = uploadObserver.getId();
            }

        }
    }

    /**
     * Reuses one intent each time; putExtra overwrites the earlier assessmentId and status values.
     */
    public void updateManageAssessmentList() {
        mSubmitExportStatusIntent.putExtra("assessmentId", mAssessment.getId());
        mSubmitExportStatusIntent.putExtra("status", mAssessment.getAssessmentStatus().toString());
        mSubmitExportService.sendBroadcast(mSubmitExportStatusIntent);
    }

    /**
     * Posts the success notification in place of the progress notification under the same
     * assessment id.
     */
    public void uploadSuccessfully() {


        mNotificationManager.cancel(mAssessment.getId());

        mBaseNotification = new NotificationCompat.Builder(mContext)
                .setContent(contentView)
                .setOnlyAlertOnce(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setTicker("Submitted assessment...")
                .setSmallIcon(R.drawable.notification_tick_icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBaseNotification.setChannelId(Constants.CHANNEL_ID);
        }

        Log.e("Notification ", "Filter ");
        mBaseNotification.build().icon = R.drawable.notification_tick_icon;
        mBaseNotification.build().flags &= ~Notification.FLAG_ONGOING_EVENT;
        mBaseNotification.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE);
        mBaseNotification.build().contentView.setViewVisibility(R.id.text, View.VISIBLE);

        String title = AssessmentUtilities.getAssessmentTitle("Assessment is uploaded and submitted successfully", mAssessment);
        mBaseNotification.build().contentView.setTextViewText(R.id.title, title);
        // If getAssessmentTitle returns the default message unchanged, the text line is left blank
        // so the message is not shown twice.
        mBaseNotification.build().contentView.setTextViewText(R.id.text, title.equals("Assessment is uploaded and submitted successfully") ? "" : "Assessment is uploaded and submitted successfully.");
        mBaseNotification.build().contentView.setImageViewResource(R.id.image, R.drawable.notification_tick_icon);
        mNotificationManager.notify(mAssessment.getId(), mBaseNotification.build());

    }

    /**
     * onProgressChanged receives the whole-number percentage computed in this class's
     * onProgressChanged.
     */
    public interface GetAssessmentUploadingStatus {
        void onProgressChanged(int progress);

        void onPause();
    }
}

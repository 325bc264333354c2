/*
 * Moves files between the device and S3 through the AWS TransferUtility and reports on each
 * transfer. The constructor builds one S3 client and transfer utility from credentials and an
 * endpoint stored in default shared preferences. uploadFile starts an upload under a site-specific
 * prefix and registers this object as its listener, so progress drives the shared progress dialog
 * and completion writes the object key into the given TabField. downloadFile uses its own
 * anonymous listener, which updates a single notification and, when done, makes that notification
 * open the file. Only one upload is tracked at a time, because each call overwrites the stored
 * observer, id and field.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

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
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.docdate.DownloadAwsFile;
import com.pelnerel.trackitassessment.docdate.model.db.Document;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class S3FileTransferHelper implements TransferListener {
    private final Context context;
    private final MaterialProgressDialog progressDialog;
    /**
     * Built once in initTransferClient and used for every upload and download.
     */
    private TransferUtility transferUtility;
    /**
     * Observer of the latest upload; onStateChanged reads its key, so it must come from
     * uploadFile.
     */
    private TransferObserver transferObserver;
    private int transferId;
    private TabField tabField;
    AmazonS3Client s3Client;
    SharedPreferences prefs;
    TextView statusText;

    public S3FileTransferHelper(MaterialProgressDialog progressDialog, final Context context, TextView statusText) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.statusText = statusText;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initTransferClient();
    }

    /**
     * The context must be an EventsLoggerActivity or the cast throws. The bucket string, the
     * activity's site code and EventLogger are joined with File.separator, e.g.
     * bucket/SITE1/EventLogger.
     */
    private String buildKeyPrefix() {
        String prefix = context.getString(R.string.EventLoggBucket) + File.separator
                + ((EventsLoggerActivity) context).getSiteCode() + File.separator
                + "EventLogger";
        return prefix;
    }

    private void initTransferClient() {

        // Obtains the SDK's network-loss handler with this context before the TransferUtility is
        // built.
        TransferNetworkLossHandler.getInstance(context);
        // Credentials are read from default shared preferences each time a helper is constructed.
        BasicAWSCredentials awsCreds = new BasicAWSCredentials(prefs.getString("AWS_ACCESS", ""), prefs.getString("AWS_SECRET", ""));
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Failed requests are retried up to 3 times over HTTPS, with 25 s allowed to connect and
        // 40 s for each socket read before timing out.
        clientConfiguration.setMaxErrorRetry(3);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setConnectionTimeout(25 * 1000);
        clientConfiguration.setSocketTimeout(40 * 1000);

        s3Client = new AmazonS3Client(awsCreds, clientConfiguration);
        // The endpoint can be overridden in preferences; otherwise the standard S3 endpoint is
        // used.
        s3Client.setEndpoint(prefs.getString("awsS3Endpoint", "s3.amazonaws.com"));
        transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build();

    }

    /**
     * Does nothing when there is no dialog or it is already hidden, so every outcome path can call
     * it.
     */
    void dismissProgressDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

    public void downloadFile(String key, File file) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");
        builder.setContentTitle(file.getName())
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.download_icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS);
        // Every update for this download is posted under notification id 1, so each post replaces
        // the previous one, and downloads running at the same time share that one slot.
        notificationManager.notify(1, builder.build());

        Uri path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            path = FileProvider.getUriForFile(context,
                    "com.pelnerel.trackitassessment.provider", file);
        else path = Uri.fromFile(file);
        final Uri finalPath = path;

        // Downloads from the bucket string alone, so key must be the full object path, including
        // any prefix such as the one buildKeyPrefix makes.
        transferUtility.download(context.getString(R.string.EventLoggBucket), key, file, new TransferListener() {
            @Override
            public void onStateChanged(int i, TransferState transferState) {

                // Only COMPLETED is acted on; other states leave the notification as it is.
                if (transferState.equals(TransferState.COMPLETED)) {
                    builder.setContentText("Downloaded (Internal storage/download)").setProgress(0, 0, false);
                    Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(finalPath, "*/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    else
                        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                    builder.setContentIntent(pendingIntent);
                    notificationManager.notify(1, builder.build());
                }
            }

            @Override
            public void onProgressChanged(int i, long l, long l1) {
                // The percentage is computed in long before the cast, so large byte counts stay in
                // range: 512 of 2048 bytes gives 51200 / 2048 = 25.
                builder.setProgress(100, (int) (l * 100 / l1), false);
                notificationManager.notify(1, builder.build());
            }

            @Override
            public void onError(int i, Exception e) {
                // Errors only show a toast; the notification keeps its last progress.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void downloadDocument(String keyName, Document document) {
        // Hands the work to DownloadAwsFile along with this helper; the context must be an
        // Activity.
        new DownloadAwsFile((Activity) context, keyName, document, this);
    }

    public URL getPresignedUrl(String keyValue) {
        // Expiry is one day after now, e.g. a URL made at noon stays valid until noon the next
        // day.
        Calendar c = Calendar.getInstance();
        Date now = new Date();
        c.setTime(now);
        c.add(Calendar.DATE, 1);
        Date date = c.getTime();
        // Signed for the bucket string alone, so keyValue must be the full object path.
        URL url = s3Client.generatePresignedUrl(context.getString(R.string.EventLoggBucket), keyValue, date);
        return url;
    }

    public void uploadFile(File file, TabField tabField) {
        progressDialog.setMessage("Uploading file...");
        if (file != null && file.exists()) {
            // The first argument is the bucket parameter, so the site prefix travels with the
            // bucket name and the object key is only the file name; the key stored later is
            // therefore that name.
            transferObserver = transferUtility.upload(buildKeyPrefix(), file.getName(), file, CannedAccessControlList.Private);
            if (transferObserver != null) {
                transferObserver.setTransferListener(this);
                transferId = transferObserver.getId();
            }
            // The field that receives the object key once onStateChanged sees COMPLETED.
            this.tabField = tabField;
        } else {
            // A null or absent file only logs: no transfer starts and no field changes.
            Log.e("File", "Not Exist");
        }
    }

    @Override
    public void onError(int id, Exception e) {
        // The failure is reported through FirebasePostException and the dialog closed; the
        // TabField keeps its old value.
        FirebasePostException.postException(e);
        Log.e("Uploading Fail", "before");
        dismissProgressDialog();
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Float division keeps fractions: 1500 of 6000 bytes gives 25.0, shown as 25.
        float percentage = (float) bytesCurrent / bytesTotal * 100;
        Log.d("percentage", "" + percentage);
        if (progressDialog != null)
            progressDialog.setProgress((int) percentage);
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        Log.e("TransferState :", "" + state);
        if (TransferState.COMPLETED.equals(state)) {
            // On success the field's value becomes the object key, here the uploaded file's name.
            tabField.setValue(transferObserver.getKey());
            dismissProgressDialog();
        }
        // On failure the user is told, the status label is cleared and the dialog closed; any
        // other state is only logged.
        if (TransferState.FAILED.equals(state)) {
            Toast.makeText(context, "File upload failed, please try again", Toast.LENGTH_SHORT).show();
            if (statusText != null)
                statusText.setText("");
            dismissProgressDialog();

        }

    }


}

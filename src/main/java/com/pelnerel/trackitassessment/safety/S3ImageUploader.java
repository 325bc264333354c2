/*
 * Uploads image files one at a time to an S3 folder named after the current site, and moves the
 * hosting SafetySuggestionActivity through its image sequence. The constructor builds a
 * TransferUtility from credentials kept in the default SharedPreferences. uploadFile starts one
 * transfer and registers this object as its listener. Progress callbacks update the shared dialog.
 * On COMPLETED the object's public URL is added to the caller's list, and the activity then either
 * submits or uploads the next image. On error or FAILED the dialog is dismissed and the activity's
 * static currentUploadIndex is reset to 0.
 */
package com.pelnerel.trackitassessment.safety;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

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
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class S3ImageUploader implements TransferListener {
    /**
     * Must be a SafetySuggestionActivity, because getBucketPath and onStateChanged cast it to one
     * and would throw ClassCastException for any other Activity.
     */
    private final Context context;
    private final MaterialProgressDialog progressDialog;
    /**
     * This list belongs to the caller; this class only appends one URL to it per completed
     * transfer and never clears it.
     */
    private final ArrayList<String> uploadedUrls;
    SharedPreferences preferences;
    /**
     * Holds only the most recent transfer, and onStateChanged reads its key to build the URL, so
     * uploads must run one after another for each URL to match its file.
     */
    private TransferObserver transferObserver;
    private TransferUtility transferUtility;

    S3ImageUploader(MaterialProgressDialog progressDialog, Activity context, ArrayList<String> uploadedUrls) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.uploadedUrls = uploadedUrls;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        initTransferUtility();
    }

    /**
     * The site name is folded into the bucket argument, so the object key is just the file name,
     * e.g. bucket "b" and site "S" give "b/S".
     */
    private String getBucketPath() {
        String baseBucket = context.getString(R.string.safetySuggestionBucket);
        String siteName = ((SafetySuggestionActivity)context).getSiteName();
        String path = baseBucket + File.separator + siteName;
        return path;
    }

    private void initTransferUtility() {
        // Set up before the TransferUtility is built, so the SDK can pause and resume transfers
        // when the network drops and returns.
        TransferNetworkLossHandler.getInstance(context);

        BasicAWSCredentials credentials = new BasicAWSCredentials(preferences.getString("AWS_ACCESS", ""), preferences.getString("AWS_SECRET", ""));
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Values are milliseconds: 25 s to connect, 40 s per socket read, with up to six retries
        // on failed requests.
        clientConfiguration.setMaxErrorRetry(6);
        clientConfiguration.setProtocol(Protocol.HTTPS);
        clientConfiguration.setConnectionTimeout(25000);
        clientConfiguration.setSocketTimeout(40000);

        AmazonS3Client client = new AmazonS3Client(credentials, clientConfiguration);

        transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(client)
                .build();
    }

    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * A null or missing file starts no transfer, so no listener callback follows and the caller
     * gets no completion or failure signal.
     */
    void uploadFile(File filePath) {
        if (filePath != null) {
            if (filePath.exists()) {
                // PublicRead lets the URL built on completion be fetched without credentials.
                transferObserver = transferUtility.upload(getBucketPath(), filePath.getName(), filePath, CannedAccessControlList.PublicRead);

                if (transferObserver != null) {
                    transferObserver.setTransferListener(this);
                    transferObserver.getId();
                }
            }
        }
    }

    @Override
    public void onError(int id, Exception e) {
        // Resetting the index makes a retry start again from the first selected image; URLs
        // already collected stay in uploadedUrls.
        FirebasePostException.postException(e);
        Log.e("Uploading Fail", "before");
        dismissProgressDialog();
        SafetySuggestionActivity.currentUploadIndex = 0;
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        // For example, current 512 of total 2048 gives 25.0, shown as 25. When total is 0 the
        // division yields NaN, which casts to 0.
        float percentage = ((float) current / (float) total) * 100;

        Log.d("percentage", percentage + "");

        progressDialog.setProgress((int) (percentage));
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        Log.e("TransferState :", state + "");

        if (TransferState.COMPLETED.equals(state)) {
            String uploadedUrl = "https://" + context.getString(R.string.safetySuggestionBucket) + ".s3.amazonaws.com/" + ((SafetySuggestionActivity)context).getSiteName() + File.separator + transferObserver.getKey();
            uploadedUrls.add(uploadedUrl);

            // All selected images uploaded: submit, otherwise continue with the next one
            if (SafetySuggestionActivity.currentUploadIndex >= ((SafetySuggestionActivity)context).selectedImages.size()) {
                ((SafetySuggestionActivity)context).submitSuggestion();
            } else {
                // Shows the index plus one over the total, e.g. index 1 with three selected images
                // reads "Uploading Images 2/3".
                progressDialog.setMessage("Uploading Images " + (SafetySuggestionActivity.currentUploadIndex+1) + "/" + ((SafetySuggestionActivity)context).selectedImages.size());
                ((SafetySuggestionActivity)context).uploadNextImage();
            }
        }

        if (TransferState.FAILED.equals(state)) {
            // Same cleanup as onError, plus a toast, so the user can restart the whole sequence.
            Toast.makeText(context, "Submission failed, please try again", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            SafetySuggestionActivity.currentUploadIndex = 0;
        }
    }
}

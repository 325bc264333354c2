package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Network check bound to one Context. It also stores the graphical view that the roadeo dialogs
 * capture for an assessment.
 */
public class ConnectionDetector {

    private final Context mContext;

    public ConnectionDetector(Context context) {
        this.mContext = context;
    }

    /**
     * True when ConnectivityManager reports an active network that is connected. A null context
     * (for example a detached fragment's activity) counts as offline.
     */
    public boolean isConnectingToInternet() {
        return mContext != null && Utilities.isOnline(mContext);
    }

    /**
     * Writes the bitmap as a JPEG into the attachments folder and records its file Uri as the
     * graphical image of the session's assessment, which the export sends as the GraphicView
     * element. Each assessment has one file, so a later save replaces the earlier picture. Nothing
     * is stored when the bitmap, the session or its assessment is missing.
     */
    public void saveBitmap(Bitmap bitmap, AssessmentSession session) {
        if (bitmap == null || session == null || session.getAssessment() == null) {
            return;
        }
        Assessment assessment = session.getAssessment();
        File directory = new File(CommonFunctions.StoragePath.MAIN_PATH, PelnerelPaths.ATTACHMENTS_PATH);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File imageFile = new File(directory, "GraphicalView_" + assessment.getId() + ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                return;
            }
            outputStream.flush();
        } catch (IOException e) {
            FirebasePostException.postException(e);
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    FirebasePostException.postException(e);
                }
            }
        }
        assessment.setAssessmentGraphicalImage(Uri.fromFile(imageFile).toString());
        DatabaseManager.getInstance().commitAssessment(assessment);
    }
}

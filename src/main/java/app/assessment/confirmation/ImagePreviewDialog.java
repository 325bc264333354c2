/*
 * Shows a full-screen translucent preview of a server-held image and mirrors it into the calling
 * ImageView. showPreview stores the context, source view and requested id in static fields and
 * builds the dialog. It then reuses cachedBitmap when loadedImageId matches the requested id, or
 * otherwise starts LoadPreviewTask. The task fetches a Base64 string through
 * VigilManagerWebServicesHelper in the background, then decodes it, fills both views and records
 * the id and bitmap as the new cache. Every path that shows an image also sets
 * PreAssessmentActivity.lockedFlag.
 */
package app.assessment.confirmation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnerel.trackitassessment.PreAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

public class ImagePreviewDialog {
    private static Context context;
    /**
     * Id of the image held in cachedBitmap; it stays empty until a load succeeds.
     */
    private static String loadedImageId="";
    private static Dialog dialog;
    private static ImageView previewImage;
    private static ImageView sourceImage;
    public static Bitmap cachedBitmap;

    private static void closeDialog(View view) {
        dialog.dismiss();
    }

    public static String imageId;

    static class LoadPreviewTask extends AsyncTask<Void, Void, Boolean> {
        String encodedImage = "";
        /**
         * These field initializers copy the static id, dialog and views when the task is
         * constructed, so a later showPreview call does not redirect a task that is already
         * running.
         */
        final String taskImageId = imageId;
        final Dialog taskDialog = dialog;
        final ImageView taskPreviewImage = previewImage;
        final ImageView taskSourceImage = sourceImage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // URL and credentials come from preferences, falling back to string resources when
            // none are stored.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                encodedImage=VigilManagerWebServicesHelper.getImage(preferences.getString("vigilManagerWebServiceURL", context.getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", context.getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", context.getString(R.string.vigilManagerWebServicePassword)),
                        preferences.getString("ProxyUsername", ""), context, taskImageId);
            } catch (IOException e) {
                FirebasePostException.postException(e);
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
            }
            System.out.println(">>>>>>>>>>>>>>>"+encodedImage);
            // A caught fetch failure leaves encodedImage empty. That yields false here, and
            // onPostExecute then dismisses the dialog and shows a toast.
            return !encodedImage.equalsIgnoreCase("");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result!=false){
                byte[] decodeString = Base64.decode(encodedImage, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which clears both
                // views. The null cache then makes the next showPreview for this id load again.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                taskPreviewImage.setImageBitmap(decodedByte);
                loadedImageId=taskImageId;
                cachedBitmap=decodedByte;
                taskSourceImage.setImageBitmap(decodedByte);
                PreAssessmentActivity.lockedFlag=true;
            }else{
                taskDialog.dismiss();
                Toast.makeText(context,"No image available",Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void showPreview(Context context, String imageId,View sourceImageView) {
        ImagePreviewDialog.context = context;
        sourceImage=(ImageView)sourceImageView;
        ImagePreviewDialog.imageId = imageId;
        // Each call replaces the static dialog; setCancelable lets the back key close it.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        // Also marks the calling activity's window secure, which blocks screenshots of it. Nothing
        // here clears that flag when the preview closes.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Activity)context).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.showimage_preview);

        Button ivClose = (Button) dialog.findViewById(R.id.btnIvClose);
        previewImage = (ImageView) dialog.findViewById(R.id.iv_preview_image);
        System.out.println(";;;;;;;;"+loadedImageId+","+imageId);
        // Reuse the cached bitmap only when it belongs to the requested image
        if(loadedImageId.equalsIgnoreCase(""))
            new LoadPreviewTask().execute();
        else if(!loadedImageId.equalsIgnoreCase(imageId)) {
            // Ids are compared ignoring case, so ids that differ only in case reuse the cache.
            new LoadPreviewTask().execute();
        }else{
            // A matching id with no cached bitmap still loads again.
            if(cachedBitmap!=null){
                previewImage.setImageBitmap(cachedBitmap);
                sourceImage.setImageBitmap(cachedBitmap);
                PreAssessmentActivity.lockedFlag=true;
            }else{
                new LoadPreviewTask().execute();
            }
        }

        // Close only dismisses the dialog; the cache is kept for the next call.
        ivClose.setOnClickListener(v -> closeDialog(v));

        dialog.show();

    }
}

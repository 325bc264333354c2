/*
 * Starts an image pick from a camera app or the gallery and turns the activity result into a file
 * Uri. createTakePictureIntent checks permissions and prepares an empty timestamped .png file. It
 * then opens a chooser that pairs a gallery GET_CONTENT intent with one capture intent per
 * installed camera app, each told to write into that file. The caller keeps the returned Uri.
 * After the result arrives, getFileUriOfImage uses the picked content Uri, converted to a file
 * path, when the result carries one, and otherwise falls back to the kept Uri; deleteUnWantedFile
 * removes the prepared file if it is still empty. dispatchTakePictureIntent is a separate
 * camera-only path that hands the camera a FileProvider Uri.
 */
package com.pelnerel.trackitassessment.FirebaseMessaging.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConvertUriToFilePath;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImagePickerUtils {

    /**
     * Request code used only by dispatchTakePictureIntent; createTakePictureIntent uses the code
     * its caller passes in.
     */
    public static final int CAMERA_REQUEST_CODE = 1011;

    /**
     * Returns true only when camera and, below API 33, write and read storage are granted.
     * Otherwise it asks for just the missing ones under request code 124 and returns false, so the
     * caller has to try again after the permission result arrives.
     */
    private static boolean checkAndRequestPermissions(Activity context) {
        int WExtstorePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int ReadExtStorePer = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        // On API 33 and above neither storage permission is added, so only the camera permission
        // can block the pick there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ReadExtStorePer != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 124);
            return false;
        }
        return true;
    }

    /**
     * Reads the MediaStore DATA column of the result Uri's first row and wraps that path as a file
     * Uri.
     */
    private static Uri convertMediaUriToPath(Activity context, Intent intent) {
        Uri uri = intent.getData();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String picturePath = cursor.getString(column_index);
        cursor.close();
        return Uri.fromFile(new File(picturePath));
    }

    /**
     * Resolves the result's content Uri to a filesystem path through ConvertUriToFilePath; any
     * exception is reported and null is returned.
     */
    private static Uri convertUriPathFromActivityResult(Activity context, Intent intent) {
        Uri outPutUri = null;
        try {
            String path = ConvertUriToFilePath.getPathFromURI(context, intent.getData());
            outPutUri = Uri.fromFile(new File(path));
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return outPutUri;
    }

    /**
     * Names the file by the current time in milliseconds, as "<millis>.png", under MAIN_PATH plus
     * a fixed Attachments subfolder. An existing file with that name is deleted and recreated so
     * the capture starts from an empty file. Creation failures are reported, but the Uri is
     * returned either way.
     */
    private static Uri createFileForCamera() {
        String path = CommonFunctions.StoragePath.MAIN_PATH + "PelnerelAssessment/Attachments/";
        long sysTime = Calendar.getInstance().getTimeInMillis();
        File filename = new File(path, sysTime + ".png");
        if (!filename.exists()) {
            try {
                filename.createNewFile();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        } else {
            filename.delete();
            try {
                filename.createNewFile();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
        return Uri.fromFile(filename);
    }

    /**
     * Builds a name such as "IMG_yyyyMMdd_HHmmss_". createTempFile adds a unique suffix and
     * ".jpg", so two calls in the same second still get distinct files. Locale.US keeps the
     * timestamp digits ASCII whatever the device language.
     */
    private static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = new File(CommonFunctions.StoragePath.MEDIA_PATH);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public static Uri createTakePictureIntent(Activity activity, int selectCode) {
        // A null return means a permission request has just been started; the caller should call
        // again once it is granted.
        if (!checkAndRequestPermissions(activity)) return null;
        Uri outputFileUri = createFileForCamera();
        if (outputFileUri == null) throw new NullPointerException("Uri cannot be null");
        List<Intent> allIntent = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent per camera app lets each appear as its own chooser entry carrying
        // the EXTRA_OUTPUT target.
        List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            allIntent.add(intent);
        }
        // gallery intent
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery intent is the chooser's main target, and the camera intents are added beside
        // it as initial intents.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntent.toArray(new Parcelable[0]));
        activity.startActivityForResult(chooserIntent, selectCode);
        // Camera apps write into this Uri rather than returning data, so the caller must keep it
        // and pass it to getFileUriOfImage as currentUri.
        return outputFileUri;
    }

    public static void deleteUnWantedFile(Uri uri) {
        File file = null;
        file = new File(uri.getEncodedPath());
        // Only a zero-length file is deleted, so a file a camera has actually written is kept.
        if (file.exists()) {
            if (file.length() == 0) {
                try {
                    file.delete();
                } catch (Exception e) {
                    FirebasePostException.postException(e);
                }
            }
        }
    }

    public static Uri dispatchTakePictureIntent(Activity mContext) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        File imageFile = null;
        // When no app can handle image capture, nothing is started and the method returns null.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                imageFile = createImageFile(mContext);
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest. The camera receives this content Uri, while the method
                // returns a plain file Uri of the same file.
                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                mContext.startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
        return imageFile != null ? Uri.fromFile(imageFile) : null;
    }

    public static Uri getFileUriOfImage(Activity activity, Intent data, Uri currentUri) {
        Uri returnUri = null;
        try {
            if (data != null)
                returnUri = data.getData();
            // A result with data means the gallery returned a content Uri; without data a camera
            // wrote into currentUri. Any exception is reported, and whatever returnUri held at
            // that point is returned.
            if (returnUri != null) {
                returnUri = convertUriPathFromActivityResult(activity, data);
            } else returnUri = currentUri;
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return returnUri;
    }
}

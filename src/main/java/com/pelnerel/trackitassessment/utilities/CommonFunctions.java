package com.pelnerel.trackitassessment.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonFunctions {

    private static final String TAG = "CommonFunctions";

    /**
     * The GPS dialog opened by showGPSDialog. It is static so every screen and the GPS receiver
     * see the same dialog and only one is shown at a time.
     */
    public static AlertDialog mAlertDialog;

    /**
     * Storage folders. Each ends in a slash, so a relative path such as
     * "PelnerelAssessment/Attachments/" can be appended directly. On the device MAIN_PATH is
     * "/storage/emulated/0/download/", the folder Utilities.attachUri reads attachments from.
     */
    public static class StoragePath {
        public static final String MAIN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
        public static final String MEDIA_PATH = MAIN_PATH + PelnerelPaths.MEDIA_PATH;
    }

    /**
     * Adds days to a "dd-MMM-yyyy" date (the event logger's day format) and returns the result in
     * the same format, for example "30-Jan-2024" plus 3 gives "02-Feb-2024". Text that is not in
     * that format gives "".
     */
    public static String addDaysInSelectedDate(String selectedDate, int days) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat.parse(selectedDate));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return dayFormat.format(calendar.getTime());
        } catch (ParseException e) {
            Log.e(TAG, "Not a dd-MMM-yyyy date: " + selectedDate, e);
            return "";
        }
    }

    /**
     * Shows a message with a single OK button that closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = CommanFunction.buildAlertDialog(context, title, message, "OK", null, null, null);
        if (builder != null) {
            builder.show();
        }
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the soft keyboard for the focused view, or for the window when nothing has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            focusedView = activity.getWindow().getDecorView();
        }
        Utilities.closeKeyboard(activity, focusedView);
    }

    /**
     * True when the device location setting is on, whichever providers it uses.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static void showL(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Reads a Location stored by convertLocationToBytes. Returns null for bytes that do not hold a
     * serialized Location.
     */
    public Location convertBytesToLocation(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object value = inputStream.readObject();
            return value instanceof Location ? (Location) value : null;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Detail value is not a serialized Location", e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Serializes the Location into the bytes kept as an assessment detail value.
     */
    public byte[] convertLocationToBytes(Location location) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(byteStream);
            outputStream.writeObject(location);
            outputStream.close();
        } catch (IOException e) {
            FirebasePostException.postException(e);
            return null;
        }
        return byteStream.toByteArray();
    }

    /**
     * Finds, at any depth under parent, the first view whose Demo tag holds the given row
     * position (Demo.getSelected_position), as the details adapters tag their map fields.
     * Returns null when no view matches.
     */
    public View getChildViewByID(ViewGroup parent, int id) {
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() instanceof Demo
                    && Integer.valueOf(id).equals(((Demo) child.getTag()).getSelected_position())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View match = getChildViewByID((ViewGroup) child, id);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * With lock true, keeps the activity in its current orientation (either direction of it,
     * following the sensor); with lock false, lets it rotate freely again.
     */
    public void setScreenOrientationLock(boolean lock, Activity activity) {
        if (activity == null) {
            return;
        }
        if (lock) {
            int orientation = activity.getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public boolean checkGpsEnabled(LocationManager locationManager) {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn GPS on, with a Settings button that opens the location settings. The
     * dialog cannot be cancelled; checkAndCloseDialog closes it once GPS is back on. Nothing new is
     * shown while the previous GPS dialog is still showing.
     */
    public void showGPSDialog(final Context context) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle("Location Services Not Active");
        builder.setMessage("Please go to Settings and enable GPS");
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * Closes the GPS dialog if it is showing and forgets it.
     */
    public void checkAndCloseDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }
}

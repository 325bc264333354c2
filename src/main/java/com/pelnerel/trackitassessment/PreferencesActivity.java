/*
 * Hosts the app's settings screens. A header list loaded from XML leads to one preference fragment
 * per section, and a fragment class may be opened only if its name is on a fixed list. Most
 * sections only inflate a preference XML file. The diagnostics and scanner sections offer to
 * download an APK, asking for install-from-unknown-sources permission on Android 8.0+ first, then
 * hand the file to the package installer. The sensor, update and general sections sync Bluetooth
 * and BLE state, schedule auto-updates from a picked time, and switch live tracking on or off
 * behind a server-checked password.
 */
package com.pelnerel.trackitassessment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.Progress;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelnerel.trackitassessment.LiveTracking.TrackerService;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.sensors.SensorConfiguration;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import update.AutoUpdateScheduler;
import vehicle.division.VehicleDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;

/**
 * Settings activity built on the header/fragment model of PreferenceActivity. fragmentClassNames
 * lists each fragment that isValidFragment accepts. The names use the '$' form that Class.getName
 * gives nested classes, so a fragment that is added or renamed must be listed here in that form or
 * it cannot be opened. TimePickerFragment is not on the list because it is shown directly as a
 * dialog, not through a header.
 */
public class PreferencesActivity extends PreferenceActivity
{
    //region Private Variables
    private final String[] fragmentClassNames = {
            "com.pelnerel.trackitassessment.PreferencesActivity$GeneralPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$AssessmentFormsPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$WidgetPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$SensorPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$VigilManagerPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$ConnectionPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$DiagnosticPreferencesFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$UpdateDataFragment",
            "com.pelnerel.trackitassessment.PreferencesActivity$ScoringFragment"
    };
    //endregion

    //region Time picker
    public static class TimePickerFragment extends DialogFragment
    {
        /**
         * A public no-argument constructor is needed because the framework re-creates fragments by
         * reflection.
         */
        public TimePickerFragment() { }

        /**
         * Hour (0–23) and minute the picker opens with, copied from the Calendar given to
         * newInstance.
         */
        private int hour;
        private int minute;
        /**
         * Receives the picked time. The dialog passes it straight to TimePickerDialog, so the
         * listener is what turns a pick into an action.
         */
        TimePickerDialog.OnTimeSetListener listener = null;

        /**
         * Copies the start time out of the calendar instead of keeping the calendar. For example,
         * a calendar at 14:05 gives hour 14 and minute 5, and the dialog opens showing 2:05 PM.
         */
        public static TimePickerFragment newInstance(Calendar calendar, TimePickerDialog.OnTimeSetListener timeSetListener)
        {
            TimePickerFragment fragment = new TimePickerFragment();

            fragment.hour = calendar.get(Calendar.HOUR_OF_DAY);
            fragment.minute = calendar.get(Calendar.MINUTE);
            fragment.listener = timeSetListener;
            return fragment;
        }

        /**
         * The last argument, false, asks for a 12-hour picker with AM/PM, not a 24-hour one. The
         * picked time still reaches the listener as a 0–23 hour.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, hour, minute, false);
        }
    }
    //endregion

    //region PeferenceFragments
    
    //region PreferencesScoring
    public static class ScoringFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // The scoring section is defined entirely by this XML resource. No listeners are
            // attached, so stored values change only through the preferences' own behaviour.
            addPreferencesFromResource(R.xml.preferences_scoring);
        }
    }
    //endregion

    //region PreferencesDiagnostics
    public static class DiagnosticPreferencesFragment extends PreferenceFragment
    {
        /**
         * Click target that starts the check, confirm, download and install flow for the app named
         * by screenMePackageName.
         */
        Preference screenMePreference;
        /**
         * Package name checked with isAppInstalled to decide between offering the download and
         * saying the app is already there.
         */
        private final String screenMePackageName = "com.projector.screenmeet.support";
        /**
         * Connectivity as read when the user confirms the download. Nothing else reads it.
         */
        private boolean hasInternet = false;
        private ConnectionDetector connectionDetector;
        PreferenceScreen preferenceScreen;

        /**
         * Downloads the APK with PRDownloader into the app's external downloads directory and
         * shows a horizontal progress dialog while it runs. On completion it starts the system
         * installer on the file. On error it shows a centred toast. Call it on the main thread,
         * since it creates and shows a dialog.
         */
        public void downloadScreenMeet()
        {
            ContextWrapper contextWrapper = new ContextWrapper(getActivity());
            // getExternalFilesDir returns an app-specific directory, so the APK can be written
            // there without a shared-storage path.
            final File downloadsDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getResources().getText(R.string.downloadingSoftware));
            // The dialog can't be dismissed by the user. Only the onError or onDownloadComplete
            // callbacks below close it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The download URL is the baseAppsDomain preference (with a built-in default) plus a
            // fixed relative path. The file is saved under a fixed name, so a new download
            // overwrites the previous one.
            com.downloader.PRDownloader.download
            (
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("baseAppsDomain", "https://update.acme.example/") + "BaseApps/ScreenmeetApp.apk",
                downloadsDirectory.getAbsolutePath(),
                "ScreenMeet.apk"
            ).build()
            .setOnStartOrResumeListener(new OnStartOrResumeListener()
            {
                // Start, pause and cancel events need no UI change. Only progress and the final
                // outcome update the dialog.
                @Override
                public void onStartOrResume()
                {
                }
            })
            .setOnPauseListener(new OnPauseListener()
            {
                @Override
                public void onPause()
                {

                }
            })
            .setOnCancelListener(new OnCancelListener()
            { public void onCancel() { }
            })
            .setOnProgressListener(new OnProgressListener()
            {
                @Override
                public void onProgress(Progress progress)
                {
                    // Turns bytes into a whole percentage for the dialog. For example, 300 of 1200
                    // bytes gives 25.0, shown as 25.
                    float percentage = (float)progress.currentBytes / (float)progress.totalBytes * 100f;
                    progressDialog.setProgress((int)percentage);
                }
            })
            .start(new OnDownloadListener()
            {
                @Override
                public void onError(Error responseException)
                {
                    // Dismisses the progress dialog before the toast so the error message isn't
                    // hidden behind it.
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText
                    (
                        DiagnosticPreferencesFragment.this.getActivity(),
                        "Install Error: " + responseException.toString(),
                        Toast.LENGTH_LONG
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                @Override
                public void onDownloadComplete()
                {
                    progressDialog.dismiss();
                    File file = new File(downloadsDirectory, "ScreenMeet.apk");

                    // A zero-length file, or a missing one (File.length returns 0 then), counts as
                    // a failed download and shows the retry toast instead of starting the
                    // installer.
                    if(file.length() > 0)
                    {
                        String packageName = getActivity().getPackageName();
                        // The data set by this constructor is replaced by setDataAndType below.
                        // Only the action and flags set here are kept.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                        // Lets the installer read the content URI that FileProvider creates on
                        // Android 7.0+.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Uri apkUri;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            // The authority must match a FileProvider declared for this app, or
                            // getUriForFile throws.
                            apkUri = FileProvider.getUriForFile(getActivity(), "com.pelnerel.trackitassessment.provider", file);
                        }
                        else
                        {
                            apkUri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                    else
                    {
                        Toast toast = Toast.makeText
                                (
                                        getActivity(),
                                        R.string.updateFailedPleaseTryAgain,
                                        Toast.LENGTH_LONG
                                );
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }

        /**
         * Handles the return from the unknown-sources settings screen opened with request code 2
         * below. The download starts only if the result is OK, the install permission is now
         * granted, and the device is still online. Connectivity is checked again because time has
         * passed since the first check.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == 2)
            {
                if (resultCode == RESULT_OK)
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        if (getActivity().getPackageManager().canRequestPackageInstalls())
                        {
                            if(connectionDetector.isConnectingToInternet())
                            {
                                downloadScreenMeet();
                            }
                            else
                            {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.checkInternetMsg,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Preferences must be inflated before findPreference can locate "screenMeet" below.
            addPreferencesFromResource(R.xml.preferences_diagnostics);

            connectionDetector = new ConnectionDetector(getActivity());
            preferenceScreen = getPreferenceScreen();

            //region Screen Meet
            screenMePreference = findPreference("screenMeet");

            // Below Android 5.0 the entry is marked incompatible and made unselectable. The click
            // listener is still attached, but the user can't trigger it.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                screenMePreference.setSummary("Not compatible with device OS (Requires Android 5.0 or up)");
                screenMePreference.setSelectable(false);
            }

            screenMePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Offers the download only when no launchable copy of the package exists.
                    // Otherwise an alert says the app is present.
                    if(!isAppInstalled(getActivity(), screenMePackageName))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage("Do you want to download Screenmeet software?");
                        builder.setTitle("Confirming...");

                        builder.setPositiveButton
                        (
                            "Yes, I want!",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Connectivity is read when the user confirms, not when the
                                    // fragment is created.
                                    hasInternet = connectionDetector.isConnectingToInternet();
                                    if(hasInternet)
                                    {
                                        //Method for showing permission dialog.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        {
                                            // On Android 8.0+ an app needs user approval to
                                            // request package installs. Without it, the user is
                                            // sent to the per-app settings screen, and the result
                                            // comes back to onActivityResult with request code 2.
                                            if (!getActivity().getPackageManager().canRequestPackageInstalls())
                                            {
                                                showInstallPermissionDialog
                                                        (
                                                        getActivity(),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int id)
                                                            {
                                                                // The package URI points the settings screen at this
                                                                // app's own install-permission toggle.
                                                                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.pelnerel.trackitassessment")), 2);
                                                            }
                                                        }
                                                        );
                                            }
                                            else
                                            {
                                                downloadScreenMeet();
                                            }
                                        }
                                        else
                                        {
                                            //Download software normally.
                                            downloadScreenMeet();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(
                                                getActivity(),
                                                R.string.checkInternetMsg,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        )
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
                    }
                    else
                    {
                        // Shown when isAppInstalled finds a launchable activity for the package.
                        Validate.showAlertBox(
                                getActivity(),
                                "Screenmeet app is already installed on your device!",
                                "Alert");
                    }
                    // Returning true marks the click as handled, so no other default action runs.
                    return true;
                }
            });
            //endregion
        }
    }
    //endregion

    //region ConnectionPreferences
    public static class ConnectionPreferencesFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_connection);
        }
    }
    //endregion

    //region VigilManagerPreferences
    public static class VigilManagerPreferencesFragment extends PreferenceFragment
    {
        /**
         * Tapping this entry starts the flow that checks for the scanner app, offers to download
         * it and installs it.
         */
        Preference scanCodePreference;
        /**
         * Forced to checked in every onCreate.
         */
        CheckBoxPreference vigilManagerEnabledPreference;
        PreferenceCategory category;
        PreferenceScreen preferenceScreen;
        private ConnectionDetector connectionDetector;
        /**
         * Holds the connectivity result from the user's last confirmation.
         */
        private boolean scannerNeeded = false;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Same permission return path as the diagnostics section. Request code 2 matches the
            // settings launch in the click listener, and the download restarts only when
            // permission and connectivity both hold.
            if(requestCode == 2)
            {
                if (resultCode == RESULT_OK)
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        if (getActivity().getPackageManager().canRequestPackageInstalls())
                            {
                            if(connectionDetector.isConnectingToInternet())
                            {
                                // A fresh task instance is needed each time because an AsyncTask
                                // can execute only once.
                                new DownloadScannerTask().execute();
                            }
                            else
                            {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.checkInternetMsg,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Inflated first so the lookups below find their keys.
            addPreferencesFromResource(R.xml.preferences_vigilmanager);

            connectionDetector = new ConnectionDetector(getActivity());
            preferenceScreen = getPreferenceScreen();
            category = (PreferenceCategory)findPreference("category_name");
            vigilManagerEnabledPreference = (CheckBoxPreference)findPreference("vigilManagerEnabled");
            // setChecked on a CheckBoxPreference also persists the value, so opening this section
            // always stores true under "vigilManagerEnabled".
            vigilManagerEnabledPreference.setChecked(true);

            scanCodePreference = findPreference("scan_code");
            scanCodePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The scanner download is offered only when the scanner app's package has no
                    // launchable activity.
                    if (!isAppInstalled(getActivity(), "com.google.zxing.client.android"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage("Do you want to download scanning software?");
                        builder.setTitle("Confirming...");

                        builder.setPositiveButton
                                (
                                        "Yes, I want!",
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                // Connectivity, read at the moment of confirmation,
                                                // decides between starting the download and showing
                                                // the offline toast.
                                                scannerNeeded = connectionDetector.isConnectingToInternet();
                                                if (scannerNeeded)
                                                {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                    {
                                                        // No install permission on Android 8.0+: the user is
                                                        // sent to settings, and the download resumes from
                                                        // onActivityResult.
                                                        if (!getActivity().getPackageManager().canRequestPackageInstalls())
                                                        {
                                                            showInstallPermissionDialog
                                                            (
                                                                getActivity(),
                                                                new DialogInterface.OnClickListener()
                                                                {
                                                                    public void onClick(DialogInterface dialog, int id)
                                                                    {
                                                                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.pelnerel.trackitassessment")), 2);
                                                                    }
                                                                }
                                                            );
                                                        }
                                                        else
                                                        {
                                                            new DownloadScannerTask().execute();
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Below Android 8.0 no per-app install permission is
                                                        // needed, so the task runs at once.
                                                        new DownloadScannerTask().execute();
                                                    }
                                                }
                                                else
                                                {
                                                    Toast.makeText(
                                                            getActivity(),
                                                            R.string.checkInternetMsg,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton
                                (
                                        "Cancel",
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        }
                                )
                                .show();
                    }
                    else
                    {
                        // Shown when the scanner package already has a launchable activity.
                        Validate.showAlertBox(
                                getActivity(),
                                "QR code scanning app is already installed on your device!",
                                "Alert");
                    }
                    return true;
                }
            });
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        /**
         * Downloads the scanner APK on a background thread and reports progress to a horizontal
         * dialog. On the main thread it then either shows the error or hands the file to the
         * installer. Create and execute it on the main thread, as its field initializer builds a
         * dialog from the fragment's activity.
         */
        public class DownloadScannerTask extends AsyncTask<Void, Integer, File>
        {
            /**
             * Set only by the catch blocks. A non-null value makes onPostExecute show errorMessage
             * and skip the install.
             */
            private Exception exception = null;
            String errorMessage;

            /**
             * Built when the task is constructed, so construction must happen while the fragment
             * is attached to an activity.
             */
            private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

            @Override
            protected void onPreExecute()
            {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getText(R.string.downloadingSoftware));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected File doInBackground(Void... params)
            {
                int count;
                FileOutputStream out = null;
                File downloadedFile = null;
                HttpURLConnection connection = null;
                InputStream in = null;

                try
                {
                    // The source URL comes from the "scannerAppUrl" preference, with a built-in
                    // default.
                    URL url = new URL(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("scannerAppUrl", "https://bit.ly/1qwiJlf"));
                    // Wraps the connection with Firebase Performance monitoring. The cast works
                    // because the URL is http or https.
                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    connection.setRequestMethod("GET");
                    connection.connect();

                    ContextWrapper contextWrapper = new ContextWrapper(getActivity());
                    File downloadsDirectory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    // A fixed file name, so each download overwrites the last APK.
                    File destinationFile = new File(downloadsDirectory, "BarCodeScanner.apk");
                    out = new FileOutputStream(destinationFile);

                    in = connection.getInputStream();

                    int total = 0;
                    byte buf[] = new byte[1024];
                    // Content length is used only to scale progress. It is never checked against
                    // the bytes actually received.
                    int lenghtOfFile = connection.getContentLength();

                    // read returns -1 at end of stream, which ends the loop. Each chunk holds at
                    // most 1024 bytes.
                    while ((count = in.read(buf)) > 0)
                    {
                        total += count;
                        out.write(buf, 0, count);
                        // Progress is cumulative bytes over content length. For example, after 512
                        // of 2048 bytes it publishes 25.
                        publishProgress((int)((total / (float)lenghtOfFile) * 100));
                    }

                    // Assigned only after the whole stream is copied, so any exception leaves the
                    // return value null.
                    downloadedFile = destinationFile;
                }
                catch (MalformedURLException e)
                {
                    // MalformedURLException extends IOException, so this catch must come before
                    // the IOException one or the code would not compile.
                    FirebasePostException.postException(e);
                    exception = e;
                    errorMessage = "Invalid file path for app update.";
                }
                catch (IOException e)
                {
                    FirebasePostException.postException(e);
                    exception = e;
                    // Any other I/O failure, during connection, writing or reading, ends up here
                    // with a connection-failure message.
                    errorMessage = "Failed to connect Acme Manager. Please check your internet connection!!";
                }
                finally
                {
                    // Each resource is closed on its own. A failure to close is reported but not
                    // rethrown, so it neither masks the result nor stops the other closes.
                    if (out != null)
                    {
                        try
                        {
                            out.close();
                        }
                        catch (IOException e)
                        {
                            FirebasePostException.postException(e);
                        }
                    }
                    if (in != null)
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException e)
                        {
                            FirebasePostException.postException(e);
                        }
                    }
                    if (connection != null)
                    {
                        connection.disconnect();
                    }
                }

                return downloadedFile;
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                // Runs on the main thread with the percentage from publishProgress.
                progressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(File file)
            {
                progressDialog.dismiss();

                // A recorded exception takes priority. Its message is shown and no install is
                // attempted, even if a partial file exists.
                if (exception != null)
                {
                    Toast toast = Toast.makeText
                    (
                            getActivity(),
                            "Install Error: " + errorMessage,
                            Toast.LENGTH_LONG
                    );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // A null file with no exception still falls through to the retry toast.
                if (file != null)
                {
                    String packageName = getActivity().getPackageName();
                    // The URI from the package name is replaced by setDataAndType below. Only the
                    // action and the read-grant flag survive.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Uri apkUri;
                    // Android 7.0+ needs a content URI from FileProvider. Earlier versions accept
                    // a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        apkUri = FileProvider.getUriForFile(getActivity(), "com.pelnerel.trackitassessment.provider", file);
                    }
                    else
                    {
                        apkUri = Uri.fromFile(file);
                    }
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    getActivity().startActivity(intent);
                }
                else
                {
                    Toast toast = Toast.makeText
                            (
                                    getActivity(),
                                    R.string.updateFailedPleaseTryAgain,
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }
    //endregion

    //region Sensor Pereference
    public static class SensorPreferencesFragment extends PreferenceFragment
    {
        /**
         * Mirrors whether Bluetooth is on. The receiver below keeps it in sync while registered.
         */
        CheckBoxPreference bluetoothPreference;
        /**
         * Checked state drives connecting or disconnecting the BLE sensor board held in
         * SensorConfiguration.
         */
        CheckBoxPreference blePreference;
        BluetoothAdapter bluetoothAdapter;
        /**
         * Reassigned on each STATE_ON broadcast. There is no long-lived edit session.
         */
        SharedPreferences.Editor editor = null;
        private SharedPreferences preferences;
        private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        /**
         * Gets ACTION_STATE_CHANGED in onCreate and is used to register the receiver in onResume.
         */
        IntentFilter stateChangeFilter = new IntentFilter();
        /**
         * Syncs the Bluetooth checkbox with adapter state broadcasts. Only STATE_ON checks it and
         * stores "pelnerelReader". Any other state, including turning on or off, unchecks it.
         */
        private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
                {
                    // A missing extra defaults to ERROR, which takes the unchecked branch.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON)
                    {
                        bluetoothPreference.setChecked(true);

                        // Stored as the string "true", not a boolean, so readers of this key must
                        // use getString.
                        editor = preferences.edit();
                        editor.putString("pelnerelReader", "true");
                        editor.apply();
                    }
                    else
                    {
                        // The stored "pelnerelReader" value is not changed here.
                        bluetoothPreference.setChecked(false);
                    }
                }
            }
        };



        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_sensors);

            // If BLUETOOTH_SCAN is not granted, PermissionActivity is started with request code
            // 112. Setup below goes on without waiting for the result.
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN)!=PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(getActivity(), PermissionActivity.class);
                startActivityForResult(intent, 112);
                Log.e("Bluetooth_Scan","No Permission");
            }
            // Both lookups depend on the keys in preferences_sensors, inflated just above.
            bluetoothPreference = (CheckBoxPreference)findPreference("enableTheBluetooth");
            blePreference = (CheckBoxPreference)findPreference("BLE_Sensor");

            //Code for Bluetooth
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            stateChangeFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // By the time this listener runs, the checkbox has already toggled, so isChecked gives
            // the new state the user asked for.
            blePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent connectBLEDevice = new Intent(getActivity(), MetaWearBle.class);

                    if (((CheckBoxPreference) preference).isChecked())
                    {
                        // The extra tells MetaWearBle that it was opened to connect a sensor.
                        connectBLEDevice.putExtra("ConnectSensor",true);
                        startActivity(connectBLEDevice);
                    }
                    else
                    {
                        // Disconnects only when a board is held. The LED is stopped and cleared
                        // first, then the board is disconnected and the singleton reference set to
                        // null, so later onResume calls see no board.
                        if (SensorConfiguration.getInstance().getBoard() != null)
                        {
                            if (SensorConfiguration.getInstance().getLed() != null) {
                                SensorConfiguration.getInstance().getLed().stop(true);
                                SensorConfiguration.getInstance().setLed(null);
                            }
                            SensorConfiguration.getInstance().getBoard().disconnectAsync();
                            SensorConfiguration.getInstance().setBoard(null);
                            Toast.makeText(getActivity(),"BLE sensor disconnected", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void onDestroy()
        {
            // Pairs with the registration in onResume. Unregistering a receiver that is not
            // registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(bluetoothStateReceiver);
            super.onDestroy();
        }

        /**
         * cancelDiscovery needs a Bluetooth permission at runtime, so the lint warning is
         * suppressed here instead of checking first.
         */
        @Override
        @SuppressLint("MissingPermission")
        public void onPause()
        {
            super.onPause();
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

            // Stops any running discovery when the screen leaves the foreground. A null adapter
            // means no Bluetooth hardware.
            if((bluetoothAdapter != null) && (bluetoothAdapter.isDiscovering()))
            {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();
            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            // The receiver is registered on each resume.
            getActivity().registerReceiver(bluetoothStateReceiver, stateChangeFilter);

            // The BLE checkbox stays checked only if the stored value is true and a board is
            // connected. Stored true with no board gives unchecked, and stored false always gives
            // unchecked.
            if(preferences.getBoolean("BLE_Sensor",false)==true)
            {
                if (SensorConfiguration.getInstance().getBoard() == null)
                {
                    blePreference.setChecked(false);
                }
            }
            else
            {
                blePreference.setChecked(false);
            }
        }
    }
    //endregion

    //region WidgetPreferences
    public static class WidgetPreferencesFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Widget settings come only from this XML. No listeners or state are attached.
            addPreferencesFromResource(R.xml.preferences_widgets);
        }
    }
    //endregion

    //region FormsPreferenceFragment
    public static class AssessmentFormsPreferencesFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Form settings come only from this XML. No listeners or state are attached.
            addPreferencesFromResource(R.xml.preferences_forms);
        }
    }
    //endregion

    //region UpdateDataFragment
    public static class UpdateDataFragment extends PreferenceFragment
    {
        /**
         * Both are looked up with findPreference. autoUpdatePreference is set in onCreate before
         * bindPreferenceListeners uses it.
         */
        Preference vehicleDataPreference;
        Preference autoUpdatePreference;
        SharedPreferences preferences;

        /**
         * Captured once in onCreate, so the picker opens at the time the fragment was created, not
         * the time of the click.
         */
        private Calendar calendar;

        /**
         * Attaches click handlers to the vehicle-data and auto-update entries. Call it only after
         * onCreate has set autoUpdatePreference, or the last line dereferences null.
         */
        private void bindPreferenceListeners()
        {
            vehicleDataPreference = findPreference("vehicleDataKey");
            vehicleDataPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The listener refers to the dialog field, which is assigned by this same
                    // statement before any click can reach it, so it dismisses the dialog being
                    // shown.
                    dialog = VehicleDialogFragment.newInstance(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                    }, null);

                    // These arguments tell VehicleDialogFragment to hide its preference option and
                    // show a cancel button.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_IS_PREFERENCE_SHOWN", false);
                    bundle.putBoolean("KEY_IS_CANCEL_SHOWN", true);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), getClass().getSimpleName());

                    return true;
                }
            });

            // showTimePicker always returns true, so the click counts as handled.
            autoUpdatePreference.setOnPreferenceClickListener(preference -> showTimePicker(preference));
        }

        /**
         * Opens the time picker. When a time is picked, it stores a 12-hour label under
         * "AutoUpdateKey", shows it as the summary, and passes the time to AutoUpdateScheduler as
         * an hour from 0 to 11 plus an AM/PM flag (1 for PM).
         */
        private boolean showTimePicker(final Preference preference)
        {
            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {
                    String time;
                    // Hours 12–23 are PM and get flag 1. Hours 0–11 are AM and get flag 0.
                    if(hourOfDay > 11)
                    {
                        time = formatTime(hourOfDay, minute, 1);
                    }
                    else
                    {
                        time = formatTime(hourOfDay, minute, 0);
                    }

                    // Same key that onCreate reads to restore the summary, so the label survives
                    // reopening the screen.
                    autoUpdatePreference.setSummary(time);
                    autoUpdatePreference.getEditor().putString("AutoUpdateKey", time).apply();
                    AutoUpdateScheduler autoUpdateScheduler = AutoUpdateScheduler.getInstance(getActivity());
                    // The scheduler takes a 0–11 hour. For example, 13:30 schedules (1, 30, 1),
                    // 12:15 schedules (0, 15, 1), and 09:05 schedules (9, 5, 0).
                    if(hourOfDay > 11)
                    {
                        autoUpdateScheduler.schedule(hourOfDay - 12, minute, 1);
                    }
                    else
                    {
                        autoUpdateScheduler.schedule(hourOfDay, minute, 0);
                    }
                }
            };

            TimePickerFragment.newInstance(calendar, timeSetListener).show(getFragmentManager(), "preAssessmentTimePicker");

            return true;
        }

        /**
         * Builds a 12-hour label from a 0–23 hour and the AM/PM flag. For example, (13, 5, 1)
         * gives "1:05 PM", (0, 30, 0) gives "12:30 AM", and (12, 0, 1) gives "12:00 PM".
         */
        private String formatTime(int hourOfDay, int minute, int timeSetFlag)
        {
            // Hour 12 is left as is, so noon prints as 12. Only hour 0 becomes 12, for midnight.
            if(hourOfDay>12)
            {
                hourOfDay -= 12;
            }
            else if(hourOfDay==0)
            {
                hourOfDay+=12;
            }

            // Minutes below 10 get a leading zero, so 7 prints as "07". The hour is never padded.
            return hourOfDay + ":"
            + (minute<10? "0" + minute : String.valueOf(minute)) + " "
            + (timeSetFlag == 1? "PM" : "AM");
        }

        /**
         * Holds the vehicle dialog so its own button listener can dismiss it.
         */
        private VehicleDialogFragment dialog;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preference_updates);

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


            calendar = Calendar.getInstance();

            // An empty default means no summary text until a time has been picked once.
            String lastSetTime = preferences.getString("AutoUpdateKey","");
            autoUpdatePreference = (Preference)findPreference("AutoUpdateKey");

            autoUpdatePreference.setSummary(lastSetTime);

            // Must come after autoUpdatePreference is assigned above, because
            // bindPreferenceListeners attaches a listener to it.
            bindPreferenceListeners();
        }
    }
    //endregion

    //region GeneralPreferenceFragment
    public static class GeneralPreferencesFragment extends PreferenceFragment
    {
        /**
         * Fields shared by the live-tracking switch handler, the password dialog it builds, and
         * ValidatePasswordTask.
         */
        Preference loadIconsPreference;
        CommonFunctions commonFunctions = new CommonFunctions();
        PreferenceScreen preferenceScreen;
        Preference liveTrackingPreference;
        SharedPreferences preferences;
        /**
         * Assigned when the password dialog is built, and dismissed by its verify or cancel
         * button.
         */
        AlertDialog passwordDialog;
        EditText passwordField;
        Button cancelButton;
        Button verifyButton;
        /**
         * Sends the entered tracking password to the web service off the main thread. Only a
         * response of "true" turns live tracking off. "error" or any other value puts the switch
         * back on and shows a dialog.
         */
        class ValidatePasswordTask extends AsyncTask<String, Void, String>
        {
            private ProgressDialog progressDialog;
            private Exception exception = null;
            private String errorMessage = "";

            @Override
            protected String doInBackground(String... params)
            {
                try
                {
                    // The service URL, user name and password come from preferences, each with a
                    // string-resource default.
                    String url = preferences.getString("vigilManagerWebServiceURL", getActivity().getString(R.string.vigilManagerWebServiceURL));
                    Log.e("WebserVice URL", url);
                    // The helper's string is returned as is. onPostExecute compares it
                    // case-insensitively with "error" and "true".
                    return VigilManagerWebServicesHelper.validateTrackingPassword
                    (
                        url,
                        params[0],
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword))
                    );
                }
                catch (UnknownHostException e)
                {
                    errorMessage = "UnknownHostException: Failed to connect Acme Manager. Please check your internet connection!!";
                    exception = e;
                }
                catch (SocketTimeoutException e)
                {
                    errorMessage = "TimeOutException: Failed to connect Acme Manager. Please check your internet connection!!";
                    exception = e;
                }
                catch (IOException e)
                {
                    errorMessage = "IOException: Failed to connect Acme Manager. Please check your internet connection and WebServices details";
                    exception = e;
                    FirebasePostException.postException(e);
                }
                catch (XmlPullParserException e)
                {
                    errorMessage = "Parsing Exception. Please try again";
                    exception = e;
                    FirebasePostException.postException(e);
                }
                catch (NullResponseException e)
                {
                    errorMessage = "Null Response from Server. Please check your internet connection and try again";
                    exception = e;
                    FirebasePostException.postException(e);
                }

                // Reached only after a caught exception. errorMessage and exception are set, but
                // onPostExecute acts only on this "error" string.
                return "error";
            }

            @Override
            protected void onPreExecute()
            {
                // Created here on the main thread, just before doInBackground starts.
                progressDialog = new ProgressDialog(getActivity());

                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Validating Password...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String response)
            {
                super.onPostExecute(response);

                // The spinner is dismissed before any outcome dialog appears.
                progressDialog.dismiss();
                Log.e("Response >>>>>", response);

                //Check if unable to complete
                if (response.equalsIgnoreCase("error"))
                {
                    ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                    // A failed request leaves tracking running, so the switch is put back on.
                    showErrorDialog("Error!", "Sorry, We are unable to complete your request");
                }
                else
                {
                    //Checking the response
                    if (response.equalsIgnoreCase("true"))
                    {
                        ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                        // Password accepted: the tracking service is stopped, and on Android 5.0+
                        // its scheduled job is cancelled, so neither can restart tracking.
                        VigilAssessmentApplication.appContext.stopService(new Intent(VigilAssessmentApplication.appContext, TrackerService.class));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // JobScheduler exists only from Android 5.0. getSystemService may
                            // return null, so that is checked.
                            JobScheduler jobScheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            if (jobScheduler != null)
                            {
                                jobScheduler.cancel(TrackerService.jobId);
                            }
                        }

                        // Records in the database that tracking is off, its service is not
                        // running, and the stop came from this settings screen.
                        DatabaseManager.getInstance().getHelper().isLiveTrackingOn(false);
                        DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(false);
                        DatabaseManager.getInstance().getHelper().liveTrackingStopFromPreferences(true);
                    }
                    else
                    {
                        ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                        // Wrong password: tracking stays on and the switch is restored to match.
                        showErrorDialog("Incorrect Password", "Please try again.");
                    }
                }
                // Passes false to setScreenOrientationLock, pairing with the true passed before
                // the password dialog opened.
                commonFunctions.setScreenOrientationLock(false, getActivity());
            }
        }

        /**
         * Sends the user to system location settings. Tracking cannot start while GPS is off.
         */
        private void showLocationDisabledDialog()
        {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

            builder.setTitle("Location Services Not Active");
            builder.setMessage("Click Settings to turn Location On");
            builder.setCancelable(true);

            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            // The dialog can still be closed with the back button, since setCancelable(true), but
            // not by a tap outside it.
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Shows a modal message that only its OK button closes. AlertDialog buttons dismiss the
         * dialog themselves, which is why the click handler is empty.
         */
        void showErrorDialog(String title, String message)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);

            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });

            AlertDialog errorDialog = dialog.create();
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            errorDialog.show();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_general);

            preferenceScreen = getPreferenceScreen();
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            loadIconsPreference = findPreference("loadicons");

            //region Live Tracking
            liveTrackingPreference = findPreference("liveTracking");

            liveTrackingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The switch preference stores its toggled value before this listener runs. So
                    // true means the user just turned tracking on, and false means they turned it
                    // off.
                    if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("liveTracking", false))
                    {
                        // The login flag is stored as the string "true". Logged-in users skip the
                        // web check and rely on the cached availability flag.
                        if(preferences.getString("vigilManagerLogin","").equalsIgnoreCase("true"))
                        {
                            {
                                if(preferences.getBoolean("KEY_LIVE_TRACKING_AVAILABLE", false))
                                {
                                    LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                                    // With GPS off, tracking is not started and the switch goes
                                    // back off.
                                    if(!new CommonFunctions().checkGpsEnabled(locationManager))
                                    {
                                        showLocationDisabledDialog();
                                        ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                                    }
                                    else
                                    {
                                        // The service at the explicit component in
                                        // stopTrackerService is stopped before this app's
                                        // TrackerService starts.
                                        stopTrackerService();

                                        VigilAssessmentApplication.appContext.startService(new Intent(VigilAssessmentApplication.appContext, TrackerService.class));
                                        commonFunctions.setScreenOrientationLock(false, getActivity());
                                        ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                                        DatabaseManager.getInstance().getHelper().isLiveTrackingOn(true);
                                        DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(true);
                                    }
                                }
                                else
                                {
                                    ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                                    // Without availability, both database flags are cleared and
                                    // the switch is turned off.
                                    DatabaseManager.getInstance().getHelper().isLiveTrackingOn(false);
                                    DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(false);
                                    showErrorDialog("No Access", "Please contact Acme support for permission.");
                                }
                            }
                        }
                        else
                        {
                            //Proceed with web request
                            final ProgressDialog dialog = new ProgressDialog(getActivity());

                            LiveTrackingModuleChecker liveTrackingModuleChecker = LiveTrackingModuleChecker.getInstance(getActivity(), result ->
                            {
                                dialog.dismiss();

                                // A null result is treated like no access. The switch goes off and
                                // the user is told to contact support.
                                if (result != null)
                                {
                                    if(preferences.getBoolean("KEY_LIVE_TRACKING_AVAILABLE", false))
                                    {
                                        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                                        if(!new CommonFunctions().checkGpsEnabled(locationManager))
                                        {
                                            showLocationDisabledDialog();
                                            ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                                        }
                                        else
                                        {
                                            // The external tracker service is stopped only while
                                            // the stored switch value is on, then this app's
                                            // service starts.
                                            if(preferences.getBoolean("liveTracking", false))
                                            {
                                                stopTrackerService();
                                            }
                                            VigilAssessmentApplication.appContext.startService(new Intent(VigilAssessmentApplication.appContext, TrackerService.class));
                                            commonFunctions.setScreenOrientationLock(false, getActivity());
                                            ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                                            DatabaseManager.getInstance().getHelper().isLiveTrackingOn(true);
                                            DatabaseManager.getInstance().getHelper().isLiveTrackingServiceRunning(true);
                                        }
                                    }
                                    else
                                    {
                                        ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                                        DatabaseManager.getInstance().getHelper().isLiveTrackingOn(false);
                                        showErrorDialog("No Access", "Please contact Acme support for permission.");
                                    }
                                }
                                else
                                {
                                    ((SwitchPreference) findPreference("liveTracking")).setChecked(false);
                                    DatabaseManager.getInstance().getHelper().isLiveTrackingOn(false);
                                    showErrorDialog("No Access", "Please contact Acme support for permission.");
                                }
                            }, dialog);
                            // The lambda above runs when the check finishes. Until then the switch
                            // keeps whatever value the tap stored.
                            liveTrackingModuleChecker.checkModuleStatus();
                        }
                    }
                    else
                    {
                        // Turning tracking off needs the server to confirm the password, so it is
                        // allowed only when online.
                        ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
                        if (connectionDetector.isConnectingToInternet())
                        {
                            // Passes true to setScreenOrientationLock while the password dialog is
                            // open. ValidatePasswordTask passes false when it finishes.
                            commonFunctions.setScreenOrientationLock(true, getActivity());
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                            builder.setTitle("Verify Password");
                            builder.setCancelable(false);
                            View view = getActivity().getLayoutInflater().inflate(R.layout.verify_password_dialog, null);
                            builder.setView(view);

                            passwordField = (EditText) view.findViewById(R.id.et_trackingPass);
                            cancelButton = (Button) view.findViewById(R.id.btn_cancel);
                            verifyButton = (Button) view.findViewById(R.id.btn_verify);

                            verifyButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The trimmed input must be exactly 4 characters. For example,
                                    // "123" or "12345" shows the error and no request is sent.
                                    if (passwordField.getText().toString().trim().length() == 4)
                                    {
                                        passwordField.setError(null);

                                        ValidatePasswordTask validatePasswordTask = new ValidatePasswordTask();
                                        validatePasswordTask.execute(passwordField.getText().toString());
                                        // The task runs after the dialog closes and shows its own
                                        // progress dialog.
                                        passwordDialog.dismiss();
                                    }
                                    else
                                    {
                                        passwordField.requestFocus();
                                        passwordField.setError("Invalid Password");
                                    }
                                }
                            });

                            // Cancelling keeps tracking running, so the switch the tap turned off
                            // is set back on.
                            cancelButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                                    passwordDialog.dismiss();
                                }
                            });

                            passwordDialog = builder.create();
                            passwordDialog.setCanceledOnTouchOutside(false);
                            passwordDialog.setCancelable(false);
                            passwordDialog.show();
                        }
                        else
                        {
                            ((SwitchPreference) findPreference("liveTracking")).setChecked(true);
                            showErrorDialog("No Internet", "Please check internet connection");
                        }
                    }
                    // Returning false leaves the click unhandled, so the preference's default
                    // handling still runs.
                    return false;
                }
            });

            loadIconsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Shown only when the option has just been turned on, as a reminder that it
                    // needs internet access.
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("loadicons", false))
                    {
                        Validate.showAlertBox(getActivity(), "Required Internet Connection!", "Alert");
                    }
                    return false;
                }
            });
        }

        //region Stop Tracker Service
        private void stopTrackerService()
        {
            try
            {
                Intent j = new Intent();
                j.setComponent(new ComponentName("com.pelnerel.accident", "com.pelnerel.accident.LiveTracking.TrackerService"));
                VigilAssessmentApplication.appContext.stopService(j);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // endregion
    }
    //endregion
    //endregion

    //region Public Methods
    public static void showInstallPermissionDialog(Activity activity, DialogInterface.OnClickListener listener)
    {
        // Asks the user to allow installs from this app. The caller's listener runs on "Setting",
        // and "No" only cancels the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("Please allow the installation from the settings for the application update.");
        dialog.setCancelable(true);
        dialog.setPositiveButton("Setting", listener);
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Returns true only if the package has a launch intent and that intent resolves to at least
     * one activity. A package without a launcher activity counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity.
        Intent tryIntent = pm.getLaunchIntentForPackage(packageName);
        if (tryIntent == null)
        {
            return false;
        }
        List<ResolveInfo> list =
                pm.queryIntentActivities(tryIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return !list.isEmpty();
    }
    //endregion

    //region Protected Methods
    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // PreferenceActivity calls this before creating a fragment named by a header or an intent
        // extra. Listed names are accepted, and all other names go to the base-class rule.
        for(String s : fragmentClassNames)
        {
            if(s.equals(fragmentName))
            {
                return true;
            }
        }

        return super.isValidFragment(fragmentName);
    }
    //endregion

    //region Lifecycle
    @Override
    public void onBuildHeaders(List<Header> target)
    {
        // Each header in this XML names a fragment class that must also appear in
        // fragmentClassNames.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When Utilities.isScreenSizeLowerThanOrEq returns true for the normal screen-layout size,
        // the activity is held in portrait.
        if (Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_NORMAL, this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    //endregion
}

/*
 * Fetches the operator's employment condition for the current day from a SOAP web service off the
 * UI thread and shows it as a persistent Crouton inside the given container. onPreExecute locks
 * the orientation, shows the progress bar, hides the container and clears earlier croutons.
 * doInBackground checks connectivity, maps the operator number to a user id through the database,
 * calls the service and stores the response in a field. It returns a failure as an Exception or
 * returns null. onPostExecute hides progress, shows the condition or an alert with the error code,
 * and unlocks the orientation.
 */
package app.assessment.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import com.pelnerel.trackitassessment.utilities.Utilities;

/**
 * A task that fetches the operator's employment condition and shows it as a crouton
 *
 */
public class ConditionCheckTask extends AsyncTask<Void, Void, Exception> {
    /**
     * errorCode is set for the three caught request failures and for any other runtime failure. It
     * stays 0 when the device is offline or the id lookup fails.
     */
    private final int ioErrorCode = 11;
    private final int nullResponseCode = 21;
    private final int parseErrorCode = 31;
    private final int unknownErrorCode = 41;
    private int errorCode;

    private final AppCompatActivity activity;
    private String userId = "";
    private final SharedPreferences preferences;
    private final ProgressBar progressBar;
    /**
     * Operator number used for the user-id lookup and logged before the request.
     */
    private final String pno;
    /**
     * Written by doInBackground and read by onPostExecute, the two steps' only channel for a
     * successful response.
     */
    private SoapObject soapResponse=null;
    private final FrameLayout container;

    public ConditionCheckTask(final AppCompatActivity parentActivity, final SharedPreferences sharedPreferences,
                               final ProgressBar progressBar, final FrameLayout container, final String operatorPNO) {
        this.activity = parentActivity;
        this.preferences = sharedPreferences;
        this.progressBar = progressBar;
        this.container = container;
        this.pno = operatorPNO;
    }

    /**
     * Locks the current activity form different screen orientation
     *
     * @param enabled a boolean flag, true: locks orientation false: unlocks it
     */
    private void setOrientationLocked(final boolean enabled) {
        // Locks to the sensor variant of the current orientation, so the screen can still flip to
        // the reverse side but cannot change between portrait and landscape. Any other orientation
        // value leaves the request unchanged.
        if (enabled) {
            switch (this.activity.getResources().getConfiguration().orientation) {
                case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                    this.activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;

                case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                    this.activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } else {
            // Unlocking always requests UNSPECIFIED rather than whatever the activity requested
            // before.
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Runs on a background thread. Every exit path either returns the failure or returns null
     * after storing the response.
     */
    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            Exception exception = null;

            // The offline failure sets no errorCode, so its message is shown without a code
            // suffix.
            if (!Utilities.isOnline(this.activity)) {
                exception = new Exception("please check your network settings.");
                return exception;
            }

            // A null id ends the task with a message. errorCode stays 0 here too.
            this.userId = DatabaseManager.getInstance().getHelper().getUserUniqueId(this.pno);

            if (this.userId == null) {
                exception = new Exception("PID not found.");
                return exception;
            }
            try {
                // The day, abbreviated month and year are formatted in the device's default
                // locale, so the month abbreviation follows that locale.
                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = new Date();

                System.out.println(dateFormat.format(date));
                String today = dateFormat.format(date);
                // Endpoint and credentials come from the shared preferences, falling back to
                // string resources when a key is absent.
                this.soapResponse = VigilManagerWebServicesHelper.getOperatorCondition(this.userId, today,
                        this.preferences.getString("vigilManagerWebServiceURL",
                                this.activity.getString(R.string.vigilManagerWebServiceURL)),
                        this.preferences.getString("vigilManagerWebServiceUsername",
                                this.activity.getString(R.string.vigilManagerWebServiceUsername)),
                        this.preferences.getString("vigilManagerWebServicePassword",
                                this.activity.getString(R.string.vigilManagerWebServicePassword)));

            } catch (XmlPullParserException e) {
                // Each of the three expected request failures tags its own code, which
                // onPostExecute appends to the message.
                this.errorCode = this.parseErrorCode;
                exception = e;
                return exception;
            } catch (NullResponseException e) {
                this.errorCode = this.nullResponseCode;
                exception = e;
                return exception;
            } catch (IOException e) {
                this.errorCode = this.ioErrorCode;
                exception = e;
                return exception;
            }
            Log.e("requestForCondition", userId);

        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception in this method, including from the database lookup, is reported
            // with the unknown-error code.
            this.errorCode = this.unknownErrorCode;
            return e;
        }


        return null;
    }

    /**
     * Runs on the UI thread after doInBackground, with its return value as result.
     */
    @Override
    protected void onPostExecute(Exception result) {
        super.onPostExecute(result);
        this.progressBar.setVisibility(View.GONE);
        if (result == null) {
            // Success without a stored response, or without an activity, cancels the task and
            // shows nothing.
            if (this.soapResponse != null && activity != null) {
                Log.e("mSoap->", this.soapResponse.toString());
                // Expects an EmploymentCondition child object. With no properties, nothing is
                // shown and the container stays hidden from onPreExecute.
                SoapObject employementInfo = (SoapObject) this.soapResponse.getProperty("EmploymentCondition");
                int count=employementInfo.getPropertyCount();
                if(count>0)
                {
                    Log.e("mSoap->",employementInfo.getProperty("Condition").toString());
                    container.setVisibility(View.VISIBLE);

                    // Infinite duration keeps the crouton up until it is cleared, for example by
                    // clearCroutonsForActivity in the next run's onPreExecute.
                    Configuration configuration = new Configuration.Builder()
                            .setDuration(Configuration.DURATION_INFINITE)
                            .build();

                    Style style = new Style.Builder()
                            .setBackgroundColorValue(Color.parseColor("#FD7356"))
                            .setBackgroundColor(Color.parseColor("#FD7356"))
                            .setGravity(Gravity.RIGHT)
                            .setTextSize(16)
                            .setPaddingInPixels(3)
                            .setConfiguration(configuration)
                            .setTextColorValue(Color.parseColor("#ffffff"))
                            .build();

                    // Shown inside the given container instead of at the activity's top.
                    Crouton
                            .makeText(this.activity, employementInfo.getProperty("Condition").toString(), style,container)
                            .show();
                }
            } else {
                cancel(true);
            }

        } else {
            // Example: an IOException with message m is shown as "m (11)". A failure with a null
            // message shows "Request failed." plus any code.
            String message = result.getMessage() != null ? result.getMessage() : "Request failed.";
            if (this.errorCode != 0) {
                message = message + " (" + this.errorCode + ")";
            }
            Crouton.makeText(this.activity, message, Style.ALERT).show();
        }
        // Runs in both branches, undoing the lock taken in onPreExecute.
        setOrientationLocked(false);
    }

    /**
     * Runs on the UI thread before doInBackground. Clearing earlier croutons removes a previous
     * infinite-duration condition before the new request.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setOrientationLocked(true);
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        Crouton.clearCroutonsForActivity(this.activity);
        Log.e("operator PNO", pno);
    }
}

/*
 * Fetches GPS playback points for one vehicle and hands the last one to a listener on the main
 * thread. onPreExecute shows a blocking progress dialog and captures the current time.
 * doInBackground steps that time back one minute and builds a GET URL from the stored base URL and
 * agency key. It sends the request with the stored API key as the authorization header and returns
 * the body, or null on any exception. onPostExecute parses data.data, copies the last element's
 * known keys into a SwiftlyData and calls the listener; a null body, an empty array or a parse
 * failure shows an alert instead.
 */
package com.pelnerel.trackitassessment.utilities.swiftly;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <li> AsyncTask, delivering {@link SwiftlyData} to its listener
 * <li> performs the swiftly API call to get vehicle location data
 */
public class SwiftlyExecutor extends AsyncTask<Void, Void, String>
{
    private final SharedPreferences mPreferences;
    /**
     * Both formats are created in onPreExecute on the main thread and used in doInBackground;
     * AsyncTask runs onPreExecute before doInBackground.
     */
    SimpleDateFormat mSimpleDateFormat;
    SimpleDateFormat mTimeFormat;

    MaterialProgressDialog mProgressDialog;
    SwiftlyListener mSwiftlyListener;
    /**
     * Captured in onPreExecute and then moved back a minute in place by doInBackground.
     */
    Calendar now;
    Exception mException;
    Activity mActivity;
    /**
     * Built in doInBackground; it holds the full query URL.
     */
    private String url;
    String vehicleID;

    public SwiftlyExecutor(Activity activity, String vehicleID, SharedPreferences preferences, SwiftlyListener swiftlyListener)
    {
        mActivity = activity;
        this.vehicleID = vehicleID;
        mSwiftlyListener = swiftlyListener;
        mPreferences = preferences;
    }

    /**
     * Concatenates lines without separators, which drops line breaks; in JSON those can only be
     * whitespace between tokens. On a read error the exception is reported and the text read so
     * far is returned. The finally block closes the reader and, with it, the stream. The
     * InputStreamReader uses the default charset.
     */
    private StringBuilder inputStreamToString(InputStream is)
    {
        String line;
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try
        {
            while ((line = rd.readLine()) != null)
            {
                total.append(line);
            }
        } catch (IOException e)
        {
            FirebasePostException.postException(e);
        } finally
        {
            try
            {
                rd.close();
            } catch (IOException ignored)
            {
            }
        }
        return total;
    }

    /**
     * The alert cannot be cancelled, and the listener receives null only when OK is tapped, so the
     * caller hears nothing until the user responds. It serves the null-body, empty-array and
     * parse-failure paths.
     */
    private void noDataFound()
    {
        new MaterialAlertDialogBuilder(mActivity)
                .setTitle("Swiftly Vehicle Tracking")
                .setMessage("Swiftly doesn't have a data for this vehicle(" + vehicleID + ").")
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSwiftlyListener.getData(null);
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Shown before the background work starts and dismissed at the top of onPostExecute;
        // outside taps do not close it.
        mProgressDialog = new MaterialProgressDialog(mActivity);
        mProgressDialog.setTitle("vehicle detail");
        mProgressDialog.setMessage("Please wait!! fetching the vehicle detail..");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        now = Calendar.getInstance();
        // The date pattern uses the default locale and the time pattern uses 24-hour HH:mm in the
        // UK locale; both format in the device's default time zone.
        mSimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        mTimeFormat = new SimpleDateFormat("HH:mm", Locale.UK);

    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            // Calendar.HOUR is the 12-hour field, so at 14:05 this log line prints hour 2, while
            // the URL uses 14:05 via HH:mm.
            System.out.println("Current date : " + (now.get(Calendar.MONTH) + 1) + "-"
                    + now.get(Calendar.DATE) + "-" + now.get(Calendar.YEAR) + "----"
                    + now.get(Calendar.HOUR) + "--min--" + now.get(Calendar.MINUTE));
            // Because both strings below are formatted from the adjusted instant, the query date
            // rolls back with the time: at 00:00 the request asks for 23:59 of the previous day.
            now.add(Calendar.MINUTE, -1);
            System.out.println("After minus minute Current date : " + (now.get(Calendar.MONTH) + 1) + "-"
                    + now.get(Calendar.DATE) + "-" + now.get(Calendar.YEAR) + "----"
                    + now.get(Calendar.HOUR) + "--min--" + now.get(Calendar.MINUTE));
            String format = mSimpleDateFormat.format(now.getTime());
            String time = mTimeFormat.format(now.getTime());

            // The result looks like
            // base/gps-playback/agency?beginTime=HH:mm&queryDate=MM-dd-yyyy&vehicle=ID. The vehicle
            // ID is URL-encoded, so one with a space ("Bus 101") is a valid query.
            url = mPreferences.getString("KEY_SWIFTLY_BASE_URL", "") + "/gps-playback/" +
                    mPreferences.getString("KEY_SWIFTLY_AGENCY_KEY", "") + "?" +
                    "beginTime=" + time + "&" +
                    "queryDate=" + format + "&" +
                    "vehicle=" + URLEncoder.encode(vehicleID, "UTF-8");
            Log.e("historyRequest", url);
            HttpClient httpClient = new DefaultHttpClient();
            URI uri = new URI(url);
            HttpGet httpGet = new HttpGet();
            // The stored API key is sent as the raw header value; an empty string is sent when the
            // preference is unset.
            httpGet.addHeader("authorization", mPreferences.getString("KEY_SWIFTLY_API_KEY", ""));
            httpGet.setURI(uri);
            // Firebase Performance's wrapper runs the request and records its timing. The status
            // code is not inspected, so whatever body comes back goes to onPostExecute, where its
            // shape decides between a record and the no-data alert.
            HttpResponse httpResponse = FirebasePerfHttpClient.execute(httpClient, httpGet);
            String result = inputStreamToString(httpResponse.getEntity().getContent()).toString();
            // The connection manager is shut down only after the entity stream has been fully
            // read, since the body comes through that connection.
            httpClient.getConnectionManager().shutdown();
            System.out.println(result);
            return result;
        } catch (Exception e)
        {
            // Any failure, including a bad URI or an I/O error, ends up here; returning null sends
            // onPostExecute to the no-data alert.
            FirebasePostException.postException(e);
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        // Dismissed before either outcome, so the alert or the listener's work never appears
        // behind the progress dialog.
        mProgressDialog.dismiss();
        if (s == null)
        {
            noDataFound();
        } else
        {
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // The outer data value is read as a string and parsed again, so it may be either a
                // nested object or a string containing one; its inner data must be an array, or
                // the catch below runs.
                JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                JSONArray jsonArray = jsonObject2.getJSONArray("data");
                if (jsonArray.length() > 0)
                {
                    // The last element is taken: with three points, index 2 is used and the others
                    // are ignored.
                    JSONObject jsonObject3 = jsonArray.getJSONObject(jsonArray.length() - 1);
                    SwiftlyData swiftlyData = new SwiftlyData();
                    // Each key is copied only when present. A value of the wrong type, such as
                    // text under lat, throws into the catch, and the whole record is dropped for
                    // the no-data alert.
                    if (jsonObject3.has("lat"))
                    {
                        swiftlyData.setLat(jsonObject3.getDouble("lat"));
                    }
                    if (jsonObject3.has("lon"))
                    {
                        swiftlyData.setLon(jsonObject3.getDouble("lon"));
                    }
                    if (jsonObject3.has("vehicleId"))
                    {
                        swiftlyData.setVehicleId(jsonObject3.getString("vehicleId"));
                    }
                    if (jsonObject3.has("assignmentTime"))
                    {
                        swiftlyData.setAssignmentTime(jsonObject3.getString("assignmentTime"));
                    }
                    if (jsonObject3.has("blockAssignmentMethod"))
                    {
                        swiftlyData.setBlockAssignmentMethod(jsonObject3.getString("blockAssignmentMethod"));
                    }
                    if (jsonObject3.has("isLayover"))
                    {
                        swiftlyData.setIsLayover(jsonObject3.getBoolean("isLayover"));
                    }
                    if (jsonObject3.has("isWaitStop"))
                    {
                        swiftlyData.setIsWaitStop(jsonObject3.getBoolean("isWaitStop"));
                    }
                    if (jsonObject3.has("speed"))
                    {
                        swiftlyData.setSpeed(jsonObject3.getDouble("speed"));
                    }
                    if (jsonObject3.has("time"))
                    {
                        swiftlyData.setTime(jsonObject3.getString("time"));
                    }
                    if (jsonObject3.has("timeProcessed"))
                    {
                        swiftlyData.setTimeProcessed(jsonObject3.getString("timeProcessed"));
                    }
                    if (jsonObject3.has("blockId"))
                    {
                        swiftlyData.setBlockId(jsonObject3.getString("blockId"));
                    }
                    if (jsonObject3.has("directionId"))
                    {
                        swiftlyData.setDirectionId(jsonObject3.getString("directionId"));
                    }
                    if (jsonObject3.has("heading"))
                    {
                        swiftlyData.setHeading(jsonObject3.getInt("heading"));
                    }
                    if (jsonObject3.has("headsign"))
                    {
                        swiftlyData.setHeadsign(jsonObject3.getString("headsign"));
                    }
                    if (jsonObject3.has("driverId"))
                    {
                        swiftlyData.setDriverId(jsonObject3.getString("driverId"));
                    }
                    if (jsonObject3.has("time"))
                    {
                        swiftlyData.setTime(jsonObject3.getString("time"));
                    }
                    if (jsonObject3.has("serviceId"))
                    {
                        swiftlyData.setServiceId(jsonObject3.getString("serviceId"));
                    }
                    if (jsonObject3.has("serviceName"))
                    {
                        swiftlyData.setServiceName(jsonObject3.getString("serviceName"));
                    }
                    if (jsonObject3.has("tripShortName"))
                    {
                        swiftlyData.setTripShortName(jsonObject3.getString("tripShortName"));
                    }
                    if (jsonObject3.has("tripId"))
                    {
                        swiftlyData.setTripId(jsonObject3.getString("tripId"));
                    }
                    if (jsonObject3.has("schedAdhMsec"))
                    {
                        swiftlyData.setSchedAdhMsec(jsonObject3.getInt("schedAdhMsec"));
                    }

                    if (jsonObject3.has("schedAdh"))
                    {
                        swiftlyData.setSchedAdh(jsonObject3.getString("schedAdh"));
                    }
                    if (jsonObject3.has("routeId"))
                    {
                        swiftlyData.setRouteId(jsonObject3.getString("routeId"));
                    }
                    if (jsonObject3.has("routeShortName"))
                    {
                        swiftlyData.setRouteShortName(jsonObject3.getString("routeShortName"));
                    }
                    if (jsonObject3.has("previousVehicleId"))
                    {
                        swiftlyData.setPreviousVehicleId(jsonObject3.getString("previousVehicleId"));
                    }
                    if (jsonObject3.has("previousVehicleSchedAdhMsec"))
                    {
                        swiftlyData.setPreviousVehicleSchedAdhMsec(jsonObject3.getInt("previousVehicleSchedAdhMsec"));
                    }
                    if (jsonObject3.has("headwayMsec"))
                    {
                        swiftlyData.setHeadwayMsec(jsonObject3.getInt("headwayMsec"));
                    }
                    // Called on the main thread with a record that may be only partly filled,
                    // depending on which keys the element had.
                    mSwiftlyListener.getData(swiftlyData);
                } else
                {
                    noDataFound();
                }
            } catch (Exception e)
            {
                // After a parse error the no-data alert is shown and the listener receives null.
                FirebasePostException.postException(e);
                noDataFound();
            }
        }

    }

    /**
     * getData is called on the main thread, either with a filled record or with null after the
     * user taps OK on the no-data alert.
     */
    public interface SwiftlyListener
    {
        void getData(SwiftlyData swiftlyData);
    }
}

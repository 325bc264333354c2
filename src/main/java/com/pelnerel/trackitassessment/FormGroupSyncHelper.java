/*
 * Refreshes the locally stored form groups and their form mappings from the web service, then
 * fetches the Swiftly settings and saves them to preferences. create builds a helper, and
 * startSync runs a SyncTask. The task shows a progress dialog, replaces both tables on a
 * background thread, then parses the settings on the main thread and passes the response to the
 * SyncCallback. The URL and credentials come from default shared preferences, with string
 * resources as fallbacks.
 */
package com.pelnerel.trackitassessment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.FormGroup;
import com.pelnerel.trackitassessment.models.FormGroupMapping;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class FormGroupSyncHelper {

    private Activity activity;
    private MaterialProgressDialog progressDialog;
    private SharedPreferences prefs;

    private SyncCallback callback;
    /**
     * Overwritten only when Active is true. An inactive response therefore stores whatever these
     * held before, which is null on a new helper.
     */
    private String swiftlyApiUrl, swiftlyApiKey, swiftlyAgencyKey;
    private boolean swiftlyActive;

    /**
     * Reuses the given dialog or creates one; it cannot be dismissed by the user, only by
     * onPostExecute.
     */
    private void showProgress(String message){
        if (progressDialog == null)
            progressDialog = new MaterialProgressDialog(activity);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Sets the fields that startSync and showProgress depend on. A helper built any other way
     * would have no activity or prefs.
     */
    public static FormGroupSyncHelper create(Activity activity,
                                        SyncCallback callback,
                                        MaterialProgressDialog progressDialog){

        FormGroupSyncHelper helper = new FormGroupSyncHelper();
        helper.activity = activity;
        helper.callback = callback;
        helper.progressDialog = progressDialog;
        helper.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        return helper;
    }

    /**
     * Each call starts a separate task, each of which clears and refills the tables.
     */
    public void startSync(){
        new SyncTask().execute();
    }

    public interface SyncCallback{
        /**
         * Receives the Swiftly response, or null when doInBackground caught one of its exceptions
         * or the Swiftly settings could not be read.
         */
        void onResult(SoapObject result);
    }

    /**This class asynchronously fetches FormGroups, their mappings and the Swiftly settings from server*/
    public class SyncTask extends AsyncTask<Void, Void, SoapObject>{
        /**
         * Numeric code recorded in errorCode for each caught exception type.
         */
        final int ioErrorCode = 11,
                nullResponseErrorCode = 21,
                xmlErrorCode = 31,
                fallbackErrorCode = 41;
        int errorCode;

        public SyncTask() {
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            try {
                String webServiceURL = prefs.getString("vigilManagerWebServiceURL",  activity.getString(R.string.vigilManagerWebServiceURL));
                String username = prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername));
                String password = prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword));
                // The response's FormGroupData holds two lists: FormGroups and FormGroupMappings.
                SoapObject root = (SoapObject) VigilManagerWebServicesHelper.getFormGroupData(webServiceURL, username, password).getProperty("FormGroupData");
                SoapObject formGroupData = (SoapObject) root.getProperty("FormGroups");
                SoapObject formGroupMappingData = (SoapObject) root.getProperty("FormGroupMappings");

                // Both tables are emptied before any insert. If a later step throws, they are left
                // empty or partly filled.
                DatabaseManager.getInstance().getHelper().deleteTableData("FormGroup");
                DatabaseManager.getInstance().getHelper().deleteTableData("FormGroupMapping");

                for (int i = 0; i< formGroupData.getPropertyCount(); i++){
                    // This checks whether the container has any FormGroup at all, not whether
                    // child i is one, so every child is cast and read as a group.
                    if (formGroupData.hasProperty("FormGroup")){

                        SoapObject group = (SoapObject) formGroupData.getProperty(i);
                        String groupId = group.getPropertyAsString("Id");
                        String groupName = group.getPropertyAsString("GroupName");

                        FormGroup formGroup = new FormGroup();
                        formGroup.setGroupId(Integer.parseInt(groupId));
                        formGroup.setGroupName(groupName);
                        DatabaseManager.getInstance().getHelper().insertFormGroupOrUpdate(formGroup);
                        Log.e("FormGroup>>", groupId + groupName);
                    }
                }

                for (int i = 0; i< formGroupMappingData.getPropertyCount(); i++){
                    // Same container-level check as above, applied to the mappings.
                    if (formGroupMappingData.hasProperty("FormGroupMapping")) {

                        SoapObject mapping = (SoapObject) formGroupMappingData.getProperty(i);
                        String groupId = mapping.getPropertyAsString("FormGroupId");
                        String formId = mapping.getPropertyAsString("AssessmentFormId");

                        FormGroupMapping groupMapping = new FormGroupMapping();
                        groupMapping.setFkGroupId(groupId);
                        groupMapping.setFkFormId(formId);
                        DatabaseManager.getInstance().getHelper().insertFormGroupMappingUpdate(groupMapping);
                        Log.e("FormGroupMapping>>", groupId + formId);
                    }
                }

                // The second request uses the same settings; its response is what onPostExecute
                // parses.
                return VigilManagerWebServicesHelper.getSwiftlyData(
                        prefs.getString("vigilManagerWebServiceURL",
                                activity.getString(R.string.vigilManagerWebServiceURL)),
                        prefs.getString("vigilManagerWebServiceUsername",
                                activity.getString(R.string.vigilManagerWebServiceUsername)),
                        prefs.getString("vigilManagerWebServicePassword",
                                activity.getString(R.string.vigilManagerWebServicePassword)));
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
                errorCode = xmlErrorCode;
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
                errorCode = nullResponseErrorCode;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorCode = ioErrorCode;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes whether or not parsing
            // succeeds.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result != null) {
                try {
                    SoapObject swiftlySetting = (SoapObject) result.getProperty("SwiftlySetting");
                    // parseBoolean gives true only for "true" in any case; any other text gives
                    // false.
                    swiftlyActive = Boolean.parseBoolean(swiftlySetting.getPropertyAsString("Active"));
                    if (swiftlyActive) {
                        swiftlyApiUrl = swiftlySetting.getPropertyAsString("ApiUrl");
                        swiftlyApiKey = swiftlySetting.getPropertyAsString("ApiKey");
                        swiftlyAgencyKey = swiftlySetting.getPropertyAsString("AgencyKey");
                    }
                    // Settings are stored only when parsing completed.
                    prefs.edit().putBoolean("KEY_SWIFTLY_PERMISSION", swiftlyActive).apply();
                    prefs.edit().putString("KEY_SWIFTLY_BASE_URL", swiftlyApiUrl).apply();
                    prefs.edit().putString("KEY_SWIFTLY_API_KEY", swiftlyApiKey).apply();
                    prefs.edit().putString("KEY_SWIFTLY_AGENCY_KEY", swiftlyAgencyKey).apply();
                }catch (Exception ex){
                    FirebasePostException.postException(ex);
                    // The callback gets null when the settings could not be read.
                    result = null;
                }
            }
            // Called on every path, so callback must not be null.
            callback.onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts. onPostExecute dismisses it.
            showProgress("Please wait!! check swiftly configuration.");
        }
    }
}

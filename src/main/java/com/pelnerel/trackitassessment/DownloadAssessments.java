/*
 * Lets the user pick a driver by id or by name and checks that pair against the local database. It
 * then asks the manager web service for that driver's incomplete assessments, lists them, and on
 * request downloads one assessment's XML into local storage. The search button starts
 * SearchAssessmentTask, which fills the static incompleteAssessments list.
 * SearchedAssessmentsAdapter shows that list, and its confirmation dialog starts
 * DownloadAssessmentTask, which reads the same list by row index. Both tasks lock the screen
 * orientation in onPreExecute and release it in onPostExecute, and both read the service URL and
 * credentials from settingsPrefs.
 */
package com.pelnerel.trackitassessment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.FirebaseMessaging.Utils.CommanFunction;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.models.IncompleteAssessments;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialAlertDialogBuilder;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This activity is used to search and download assessments from the manager web service.
 */
public class DownloadAssessments extends AppCompatActivity {
    /*declaring widgets*/
    private AutoCompleteTextView driverIdField, driverNameField;
    /**
     * Static, so one list is shared by the search and download tasks. onCreate replaces it,
     * SearchAssessmentTask.onPostExecute refills it, and DownloadAssessmentTask reads it by the
     * row position the user tapped.
     */
    private static ArrayList<IncompleteAssessments> incompleteAssessments;
    private DatabaseHelper databaseHelper;;
    private SharedPreferences settingsPrefs, proxyPrefs;
    private ProgressBar progressIndicator;
    private InputMethodManager inputMethodManager;
    /**
     * Suggestion lists for the two autocomplete fields. They are set only by setupAutoComplete,
     * which runs only when manager login is enabled. The watcher and the name click listener read
     * them and are attached in that same branch.
     */
    private List<String> driverIds, driverNames;
    private ListView assessmentsListView;

    //locks the current orientation of the device while a task is in progress
    private void setScreenOrientationLock(boolean lock) {
        // Locking maps the current orientation to its sensor variant, so the device can still turn
        // 180 degrees but cannot switch between portrait and landscape while a task runs. An
        // orientation that is neither portrait nor landscape leaves the request unchanged.
        // Unlocking always resets to UNSPECIFIED.
        if (lock) {
            //lock the device to its current orientation
            int currentOrientation = getResources().getConfiguration().orientation;
            switch (currentOrientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            //unlock the device to current rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * The type is matched case-insensitively. "UserId" loads the id labels and "UserName" loads
     * the name list. Any other value leaves the adapter null, and that null is still set on the
     * view.
     */
    private void setupAutoComplete(AutoCompleteTextView view, String type){
        ArrayAdapter<String> adapter = null;

        if (type.equalsIgnoreCase("UserId")) {
            driverIds = databaseHelper.getAllLabels(true);
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, driverIds);

        } else if (type.equalsIgnoreCase("UserName")) {
            driverNames = databaseHelper.getAllName_Num();
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, driverNames);
        }
        view.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        view.setThreshold(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continue_assessments);

        // proxyPrefs and settingsPrefs (set below) both point at the default shared preferences.
        // They are only read under different keys.
        proxyPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        incompleteAssessments = new ArrayList<>();
        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progressIndicator = (ProgressBar) findViewById(R.id.progressIndicator);
        assessmentsListView = (ListView) findViewById(R.id.assessmentsList);
        progressIndicator.setVisibility(View.INVISIBLE);

        driverIdField = (AutoCompleteTextView) findViewById(R.id.tv_driverID);
        driverNameField = (AutoCompleteTextView) findViewById(R.id.tv_driverName);
        TextView searchAssessmentButton = (TextView) findViewById(R.id.searchAssessments);

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The login flag is stored as the string "true", not as a boolean. Autocomplete and the
        // field listeners are wired only when that flag is set and the URL, username and password
        // are non-blank, with string resources as fallbacks. The search button is wired either
        // way.
        String vigilManagerLogin = settingsPrefs.getString("vigilManagerLogin","");
        if(vigilManagerLogin.equalsIgnoreCase("true")
                && !settingsPrefs.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)).trim().isEmpty()
                && !settingsPrefs.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)).trim().isEmpty()
                && !settingsPrefs.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)).trim().isEmpty()){

            setupAutoComplete(driverIdField, "UserId");
            setupAutoComplete(driverNameField, "UserName");

            // The watcher fills the name field from the typed id. See driverIdWatcher below.
            driverIdField.addTextChangedListener(driverIdWatcher);

            driverIdField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            });

            driverNameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The id is taken as the text after the first comma plus one more character,
                    // which skips ", ". For example, "Ann Lee, 1234" gives "1234". The fields are
                    // filled only when the item is in driverNames and that id exists in the
                    // database. Setting the id field fires driverIdWatcher, which looks up the
                    // name again.
                    String seltItem = parent.getItemAtPosition(position).toString();
                    String name;

                    if(seltItem.contains(",")){
                        if(driverNames.contains(seltItem) && databaseHelper.readId(seltItem.substring(seltItem.indexOf(",")+2)) != null){
                            name = databaseHelper.readName(seltItem.substring(seltItem.indexOf(",")+2));
                            driverNameField.setText(name);
                            driverIdField.setText(seltItem.substring(seltItem.indexOf(",")+2));
                        }
                    }
                    inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                }
            });
        }
        //listener for search button
        searchAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search runs only when the trimmed id exists, a name is stored for it, and that
                // name equals the typed name, ignoring case. For example, id "1234" with stored
                // name "Ann Lee" accepts a typed "ann lee ". Anything else shows an alert instead.
                if(databaseHelper.readId(driverIdField.getText().toString().trim()) != null &&
                        (databaseHelper.readName(driverIdField.getText().toString().trim()) != null &&
                        databaseHelper.readName(driverIdField.getText().toString().trim())
                                .equalsIgnoreCase(driverNameField.getText().toString().trim()))) {

                        // The service is searched by driver id only. The name is checked above but
                        // not sent.
                        new SearchAssessmentTask(driverIdField.getText().toString().trim(),
                                driverNameField.getText().toString().trim(),
                                "Loading...").execute();
                } else
                    Validate.showAlertBox(DownloadAssessments.this, "Please fill the driver id and driver name!", "Alert");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in CommanFunction's activity field on every resume, so that
        // reference points at whichever screen resumed last.
        CommanFunction.activity = DownloadAssessments.this;
    }

    /**
     * Runs the assessment search off the UI thread. It returns the raw SOAP response, or null with
     * errorMessage set when a known failure occurs.
     */
    private class SearchAssessmentTask extends AsyncTask<Void, Void, SoapObject> {
        private final String driverId, loadingMessage;
        /**
         * Built when the task is constructed, which happens in the search button's click handler,
         * so on the UI thread.
         */
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(DownloadAssessments.this);
        private String errorMessage;

        private SearchAssessmentTask(String driverId, String driverName, String loadingMessage) {
            this.loadingMessage = loadingMessage;
            this.driverId = driverId;
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            try {
                return VigilManagerWebServicesHelper.searchAssessments(this.driverId,
                        settingsPrefs.getString(
                                "vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        settingsPrefs.getString(
                                "vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        settingsPrefs.getString(
                                "vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
            } catch (UnknownHostException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);

            } catch (SocketTimeoutException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);

            } catch (IOException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);

            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again later";
                FirebasePostException.postException(e);

            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact routewise support!!";
                FirebasePostException.postException(e);
            }

            // Reached only after a catch, so a null result means an error unless the service
            // itself returned null.
            return null;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // The orientation is released before parsing, so it is unlocked on both the success
            // and the error branch.
            setScreenOrientationLock(false);

            if (soapObject != null) {
                String lockedBy, assessName, assessDate, lockingStatus, assessPath, assessXmlName;

                // Clears the earlier results so that a repeated search replaces the list instead
                // of appending to it.
                if (incompleteAssessments.size() > 0) {
                    incompleteAssessments.clear();
                }
                // The list of assessments is expected as property 0 of the response. Each child
                // that is a SoapObject becomes one row. Other children, such as plain values, are
                // skipped.
                SoapObject parentSoapNode = (SoapObject) soapObject.getProperty(0);
                System.out.println("SoapObj" + parentSoapNode);
                for (int i = 0; i < parentSoapNode.getPropertyCount(); i++) {
                    Object property = parentSoapNode.getProperty(i);
                    if (property instanceof SoapObject) {
                        IncompleteAssessments incompleteAssessmentItem = new IncompleteAssessments();
                        SoapObject assessmentObject = (SoapObject) property;
                        // The six fields are read by name and turned into strings. lockedstatus is
                        // later compared to "true" and "false" as text.
                        assessName = assessmentObject.getProperty("assessmentname")
                                .toString();
                        lockingStatus = assessmentObject.getProperty("lockedstatus").toString();
                        lockedBy = assessmentObject.getProperty("trainername").toString();
                        assessXmlName = assessmentObject.getProperty("assessmentxmlname").toString();
                        assessPath = assessmentObject.getProperty("assessmentxmlpath").toString();
                        assessDate = assessmentObject.getProperty("startdate")
                                .toString();

                        incompleteAssessmentItem.setAssessName(assessName);
                        incompleteAssessmentItem.setAssessLockingStatus(lockingStatus);
                        incompleteAssessmentItem.setAssessLockedBy(lockedBy);
                        incompleteAssessmentItem.setAssessXmlName(assessXmlName);
                        incompleteAssessmentItem.setAssessXmlPath(assessPath);
                        incompleteAssessmentItem
                                .setAssessDate(assessDate);

                        incompleteAssessments.add(incompleteAssessmentItem);
                    }
                }

                // A new adapter is built on each search over the shared list, so the list view
                // always shows the latest results.
                SearchedAssessmentsAdapter assessmentListAdapter = new SearchedAssessmentsAdapter(
                        incompleteAssessments, DownloadAssessments.this);
                assessmentsListView.setAdapter(assessmentListAdapter);
                progressDialog.dismiss();

                RelativeLayout noListLayout = (RelativeLayout) findViewById(R.id.nolist_layout);
                // The empty-state layout is shown only when the search found no assessment
                // objects.
                if (incompleteAssessments.size() > 0) {
                    noListLayout.setVisibility(View.GONE);
                } else {
                    noListLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // errorMessage stays null when the service returned null without an exception. In
                // that case the dialog just closes with no toast.
                if (errorMessage != null) {
                    Toast.makeText(DownloadAssessments.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by back or by an outside touch, so it stays until
            // onPostExecute dismisses it.
            setScreenOrientationLock(true);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(loadingMessage);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    //adapter class for displaying the assessments in the list view  from results of search query
    private class SearchedAssessmentsAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<IncompleteAssessments> assessments;
        Context context;

        private SearchedAssessmentsAdapter(ArrayList<IncompleteAssessments> assessments,
                                      Context context) {
            this.assessments = assessments;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return assessments.size();
        }

        @Override
        public Object getItem(int position) {
            return assessments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        class ViewHolder {
            TextView assessNameView;
            TextView dateView;
            TextView lockedByView;
            TextView downloadView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // View-holder pattern: a row is inflated and its four views are looked up once, then
            // cached in the row's tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.searched_assessments_row, null);

                holder = new ViewHolder();
                holder.assessNameView = (TextView) convertView
                        .findViewById(R.id.tv_assessmentName);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.tv_Date);
                holder.lockedByView = (TextView) convertView
                        .findViewById(R.id.tv_lockedBy);
                holder.downloadView = (TextView) convertView
                        .findViewById(R.id.tv_downloadAssess);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.assessNameView.setText(assessments.get(position)
                    .getAssessName());
            holder.dateView.setText(assessments.get(position).getAssessDate());
            // Rows are recycled, so both branches must reset the download view and the locked-by
            // text. A "true" status hides download and shows the trainer name. Any other status
            // shows the download link styled white and blue.
            if (assessments.get(position).getAssessLockingStatus().equalsIgnoreCase("true")) {
                holder.downloadView.setVisibility(View.GONE);
                holder.lockedByView.setText("Downloaded : " + assessments
                        .get(position).getAssessLockedBy());
            } else {
                holder.lockedByView.setText("");
                holder.downloadView.setBackgroundResource(android.R.color.white);
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadView.setTextColor(getResources().getColor(R.color.android_blue_dark));
            }

            // The listener is re-attached on every bind so that it captures this row's position. A
            // click acts only for status "false", ignoring case. A status that is neither "true"
            // nor "false" shows the link, but a click on it does nothing.
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (assessments.get(position).getAssessLockingStatus().equalsIgnoreCase("false")) {
                        showDownloadConfirmation(position, assessments.get(position).getAssessName()).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Builds a modal, non-cancelable yes/no dialog. Yes starts DownloadAssessmentTask for the
         * clicked index and No only closes the dialog. The caller must call show().
         */
        private Dialog showDownloadConfirmation(final int indexClicked, String assessmentName) {
            MaterialAlertDialogBuilder lockedAssessWarnDialog = new MaterialAlertDialogBuilder(
                    context);

            lockedAssessWarnDialog
                    .setMessage("Are you sure to download " + assessmentName + "?")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    new DownloadAssessmentTask(indexClicked).execute();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();

                                }
                            });
            return lockedAssessWarnDialog.create();
        }
    }

    /**
     * Downloads one assessment's XML by its list index, stores it through Utilities, and then
     * closes the activity whether the download worked or not.
     */
    private class DownloadAssessmentTask extends AsyncTask<Void, Void, String> {
        private String errorMessage;
        /**
         * Starts as "" and is replaced by the service reply when the call returns.
         */
        String result = "";
        private Exception exception = null;
        int assessIndex;

        private DownloadAssessmentTask(int assessIndex) {
            this.assessIndex = assessIndex;
        }
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so those two calls must run in
         * that order.
         */
        MaterialProgressDialog progressDialog;

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                System.out.println(incompleteAssessments.get(assessIndex).getAssessXmlName() + " ??????");
                System.out.println(incompleteAssessments.get(assessIndex).getAssessXmlPath() + " !!!!!!");

                // Sends the assessment's XML path and name, the manager settings, and the
                // ProxyUsername preference, which defaults to "". The reply is decoded below as
                // Base64.
                result = VigilManagerWebServicesHelper.downloadAssessment(
                        incompleteAssessments.get(assessIndex).getAssessXmlPath(),
                        incompleteAssessments.get(assessIndex).getAssessXmlName(),
                        settingsPrefs.getString(
                                "vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        settingsPrefs.getString(
                                "vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        settingsPrefs.getString(
                                "vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)),
                        proxyPrefs.getString("ProxyUsername", "")
                );

                // The decoded bytes are copied through a 1024-byte buffer. For 2500 bytes, the
                // reads return 1024, 1024 and 452, then -1 ends the loop. The bytes become a
                // String in the platform default charset, which is parsed into a document and
                // saved to the assessment database.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                InputStream inputStream = new ByteArrayInputStream(Base64.decode(result, Base64.DEFAULT));

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                Utilities.downloadedXmlToAssessmentDB(Utilities.convertToDocument(new String(byteArrayOutputStream.toByteArray())), DownloadAssessments.this);
            } catch (UnknownHostException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                exception = e;
                return null;
            } catch (SocketTimeoutException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                exception = e;
                return null;
            } catch (IOException e) {
                errorMessage = "Failed to connect Routewise Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact routewise support!!";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            } catch (Exception e) {
                // Any other failure is recorded too, so it shows a toast before the screen
                // closes.
                errorMessage = "Failed to download assessment. Please try again";
                FirebasePostException.postException(e);
                exception = e;
                return null;
            }
            // The Base64 reply is returned on success, but onPostExecute only uses the exception
            // field to decide on the toast.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Released first, so the lock never outlives the task on either path.
            setScreenOrientationLock(false);

            // The toast shows for every failure that set exception.
            if (exception != null) {
                Toast.makeText(DownloadAssessments.this, errorMessage, Toast.LENGTH_LONG).show();
            }
            // Whether it succeeded or failed, the dialog is dismissed and the activity finishes,
            // unless the activity is already finishing. In that case the dialog is not dismissed
            // here.
            if (!isFinishing()) {
                progressDialog.dismiss();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            setScreenOrientationLock(true);

            // A fresh dialog is made for each run, so it must exist before onPostExecute dismisses
            // it.
            progressDialog = new MaterialProgressDialog(DownloadAssessments.this);
            progressDialog.setMessage("Downloading assessment...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Keeps the name field in step with the id field.
     */
    private final TextWatcher driverIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With a comma, the text before it is taken as the id. For example, "1234, Ann" gives
            // "1234". The full text must also be one of the driverIds suggestions. On a match,
            // setText rewrites the field to "1234", which fires this watcher again through the
            // no-comma branch. That pass finds the id and sets the name once more.
            if(s.toString().contains(",")){
                if(databaseHelper.readId(s.toString().substring(0, s.toString().indexOf(","))) != null
                        && driverIds.contains(s.toString())) {

                    String name = databaseHelper.readName(s.toString().substring(0, s.toString().indexOf(",")));
                    driverIdField.setError(null);
                    driverIdField.setText(s.toString().substring(0, s.toString().indexOf(",")));
                    driverNameField.setText(name);
                }
                else {
                    driverIdField.setError("Please, check this information");
                    driverNameField.setText("");
                }
            }else{
                // Without a comma, an unknown non-blank id marks an error and clears the name, and
                // a known id clears the error and fills the name. Blank text matches neither
                // branch and is handled below.
                if(databaseHelper.readId(s.toString().trim()) == null
                        && s.toString().trim().length() != 0){

                    driverIdField.setError("Please, check this information");
                    driverNameField.setText("");
                }
                else if(databaseHelper.readId(s.toString().trim()) != null) {
                    String name = databaseHelper.readName(s.toString().trim());
                    driverIdField.setError(null);
                    driverNameField.setText(name);
                }

            }

            // An empty field clears the name, keeps focus on the id field and hides the keyboard.
            if(s.toString().trim().length() == 0){
                driverNameField.setText("");
                driverIdField.requestFocus();

                inputMethodManager.hideSoftInputFromWindow(driverIdField.getApplicationWindowToken(),
                        0);
            }
        }
    };
}

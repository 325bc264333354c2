/*
 * Downloads the logged-in person's compliance forms from a SOAP web service on a background thread
 * and rebuilds the local curriculum tables from the reply. onPreExecute shows a spinner and locks
 * screen orientation. doInBackground reads the person ID, service URL and credentials from default
 * shared preferences and passes them to fetchComplianceForms. onPostExecute dismisses the dialog,
 * reports through SyncCallback and unlocks orientation. Already-attempted forms are read before
 * the tables are cleared, so each re-inserted relation row keeps its status.
 */
package compliance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.tableview.model.CellValue;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ComplianceFormSync extends AsyncTask<Void, Void, Boolean> {
    private final Activity activity;
    private final SyncCallback callback;
    private final SharedPreferences preferences;
    private final DatabaseHelper databaseHelper;
    private final int errorIo = 11;
    private final int errorNullResponse = 21;
    private final int errorParse = 31;
    private final int errorGeneric = 41;
    private final CommonFunctions commonFunctions = new CommonFunctions();
    private int errorCode;
    /**
     * Created in showProgressDialog, so it stays null until onPreExecute runs; dismissDialog
     * allows for that.
     */
    private MaterialProgressDialog progressDialog;

    public ComplianceFormSync(Activity activity, SyncCallback callback) {

        this.activity = activity;
        this.callback = callback;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Shared helper from the DatabaseManager singleton; fetchComplianceForms reads the
        // attempted-form snapshot through it and inserts through its writable database.
        this.databaseHelper = DatabaseManager.getInstance().getHelper();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns midnight, in the device time zone, of the day lying day days from today; negative
     * values go back. Formatting to yyyy-MM-dd and parsing back drops the time of day, so day 1
     * gives the same start of tomorrow at any hour. Any failure is posted and yields 0.
     */
    public static long getDateOffsetMillis(int day) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar c = Calendar.getInstance();

            //print current date
            System.out.println("Current date : " + (c.get(Calendar.MONTH) + 1) + "-" +
                    c.get(Calendar.DATE) + "-" + c.get(Calendar.YEAR));

            // add the given number of days to the calendar
            c.add(Calendar.DATE, day);
            System.out.println("date After " + day + " day: " + (c.get(Calendar.MONTH) + 1) + "-"
                    + c.get(Calendar.DATE) + "-" + c.get(Calendar.YEAR));

            return sdf.parse(sdf.format(c.getTime())).getTime();
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
            return 0;
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // declares the checked exceptions handled below
            if (false) {
                throw (XmlPullParserException) null;
            }
            if (false) {
                throw (NullResponseException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            // Missing preferences fall back to the URL, username and password string resources; a
            // missing person ID becomes an empty string and is sent as the ID unchanged.
            return fetchComplianceForms(activity, preferences.getString("newLoggedPId", ""), preferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)), preferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)), preferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)));
        } catch (XmlPullParserException e) {
            FirebasePostException.postException(e);
            errorCode = errorParse;
        } catch (NullResponseException e) {
            FirebasePostException.postException(e);
            errorCode = errorNullResponse;
        } catch (IOException e) {
            FirebasePostException.postException(e);
            errorCode = errorIo;
        }
        return false;
    }

    /**
     * Parses a dd-MMM-yyyy string as midnight GMT of that day. Month names are read as English
     * abbreviations. An unparseable string is reported and gives 0.
     */
    public long parseDateToMillis(String dateInString) {
        long milis = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date myDate = null;
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            myDate = formatter.parse(dateInString);
            // Because the formatter uses GMT, the result does not depend on the device time zone,
            // unlike getDateOffsetMillis.
            milis = myDate.getTime();
            System.out.println("Date in milli :: " + milis);
        } catch (ParseException e) {
            FirebasePostException.postException(e);
        }

        return milis;
    }

    /**
     * Makes one GetComplianceForms call and mirrors the reply into SQLite. It returns true only
     * when Status is true and the rebuild finishes without an exception. A null reply, Status
     * false or an exception inside the rebuild gives false. Being synchronized, calls on one
     * instance run one after another.
     */
    public synchronized boolean fetchComplianceForms(final Activity activity, String loggedPID, String url, String username, String password) {

        ArrayList<SoapObject> items = new ArrayList<>();
        ArrayList<PropertyInfo> request = new ArrayList();
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName("ID");
        propertyInfo.setValue(loggedPID);
        request.add(propertyInfo);
        // A null reply skips all database work and leaves the tables as they were.
        SoapObject result = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(url, "http://service.example/GetComplianceForms", "GetComplianceForms", username, password, request);
        if (result != null) {
            System.out.println("Compliance>> " + result);
            SoapObject forms = (SoapObject) result.getProperty("ComplianceForms");
            final String resultMessage = forms.getPropertyAsString("Message");
            // parseBoolean gives true only for the text true in any case; any other text counts as
            // failure.
            boolean status = Boolean.parseBoolean(forms.getPropertyAsString("Status"));
            try {

                // Captured before the two deletes, so it reflects the state before this sync;
                // isFormAttempted checks each new relation row against it.
                ArrayList<CellValue> attemptedFormList = databaseHelper.getAttemptedForm();
                // The clearing happens before Status is tested, so a reply with Status false also
                // leaves these two tables empty. The person and form tables are not cleared; only
                // the existence checks below keep them free of duplicates.
                databaseHelper.deleteTableData("TABLE_CURRICULAM");
                databaseHelper.deleteTableData("CURRICULM_FORM_PERSON_RELATION_TABLE");

                if (status) {
                    SoapObject complianceItems = (SoapObject) forms.getProperty("ComplianceItem");
                    SQLiteDatabase database = databaseHelper.getWritableDatabase();
                    for (int i = 0; i < complianceItems.getPropertyCount(); i++) {
                        // The test is on the parent, not on child i. If the parent has any
                        // ComplianceForm child, every child is cast and processed; if it has none,
                        // nothing is inserted.
                        if (complianceItems.hasProperty("ComplianceForm")) {
                            SoapObject complianceForm = (SoapObject) complianceItems.getProperty(i);
                            if (complianceForm.hasProperty("PersonList")) {
                                String complianceId = complianceForm.getPropertyAsString("ComplianceformId");
                                boolean isExist = databaseHelper.isCurriculumExist(complianceId);
                                if (!isExist) {
                                    ContentValues values = new ContentValues();
                                    values.put("curriculam_id", complianceId);
                                    values.put("curriculam_name", complianceForm.getPropertyAsString("ComplianceformName"));
                                    database.insert("TABLE_CURRICULAM", null, values);
                                }
                                SoapObject personList = (SoapObject) complianceForm.getProperty("PersonList");
                                for (int j = 0; j < personList.getPropertyCount(); j++) {
                                    SoapObject person = (SoapObject) personList.getProperty(j);
                                    String pid = person.getPropertyAsString("PID");
                                    String pno = person.getPropertyAsString("PNO");
                                    // Person existence is keyed on PID and PNO together.
                                    isExist = databaseHelper.isPersonExistInCurriculum(pid, pno);
                                    if (!isExist) {
                                        ContentValues values = new ContentValues();
                                        values.put("person_id", pid);
                                        values.put("person_no", person.getPropertyAsString("PNO"));
                                        values.put("person_name", person.getPropertyAsString("PersonName"));
                                        database.insert("TABLE_CURRCICULAM_PERSON", null, values);
                                    }
                                    SoapObject formList = (SoapObject) person.getProperty("Forms");
                                    for (int k = 0; k < formList.getPropertyCount(); k++) {
                                        SoapObject formItem = (SoapObject) formList.getProperty(k);
                                        String formId = formItem.getPropertyAsString("FormId");
                                        isExist = databaseHelper.isFormExistInCurriculum(formId);
                                        if (!isExist) {
                                            ContentValues values = new ContentValues();
                                            values.put("form_id", formId);
                                            values.put("form_name", formItem.getPropertyAsString("FormName"));
                                            database.insert("TABLE_CURRICULUM_FORM", null, values);
                                        }
                                        // A relation row is inserted for every form of every
                                        // person; only the curriculum, person and form rows are
                                        // deduplicated.
                                        ContentValues values = new ContentValues();
                                        long dateInmillies = 0;
                                        String dateInString = "";
                                        // An empty DueDate or the literal text anyType{} stores an
                                        // empty due_date and 0 millis. An unparseable date keeps
                                        // its text but also stores 0 millis.
                                        if (formItem.getPropertyAsString("DueDate").length() > 0 && !formItem.getPropertyAsString("DueDate").equals("anyType{}")) {
                                            dateInString = formItem.getPropertyAsString("DueDate");
                                            dateInmillies = parseDateToMillis(dateInString);
                                        }
                                        values.put("curriculam_id", complianceId);
                                        values.put("person_id", pid);
                                        values.put("form_id", formId);
                                        values.put("due_date", dateInString);
                                        values.put("date_miliseconds", dateInmillies);
                                        if (isFormAttempted(attemptedFormList, complianceId, pid, formId))
                                            values.put("form_status", 1);
                                        else
                                            values.put("form_status", 0);

                                        database.insert("CURRICULM_FORM_PERSON_RELATION_TABLE", null, values);
                                    }

                                }

                            }
                        }
                    }
                    // True is returned even when nothing was inserted, such as for an empty
                    // ComplianceItem.
                    return true;
                } else {
                    // The server's Message is shown as a toast on the UI thread, because this
                    // method runs on the worker thread when called from doInBackground; execution
                    // then falls through to return false.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // A failure during clearing or inserting is posted rather than rethrown, and rows
                // inserted before it remain.
                FirebasePostException.postException(e);
            }
        }
        return false;
    }

    /**
     * Only builds the dialog; onPreExecute shows it.
     */
    public void showProgressDialog() {
        progressDialog = new MaterialProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Fetching Compliance list ");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A linear scan that stops at the first entry whose curriculum, form and person IDs all equal
     * the arguments; an empty list gives false.
     */
    public boolean isFormAttempted(ArrayList<CellValue> list, String checkCurriculumID, String checkPersonID, String checkFormID) {

        boolean attempt = false;
        for (CellValue item : list) {
            if (item.getCurriculumId().equals(checkCurriculumID) && item.getFormId().equals(checkFormID) && item.getPersonId().equals(checkPersonID)) {
                attempt = true;
                break;
            }
        }
        return attempt;
    }

    @Override
    protected void onPostExecute(Boolean hasSynced) {
        super.onPostExecute(hasSynced);
        dismissDialog();
        if (hasSynced) {
            callback.onComplete();
        } else {
            callback.onError();
        }
        commonFunctions.setScreenOrientationLock(false, activity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
        progressDialog.show();
        commonFunctions.setScreenOrientationLock(true, activity);
    }

    public interface SyncCallback {
        void onComplete();

        void onError();
    }
}

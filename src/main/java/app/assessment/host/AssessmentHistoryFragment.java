/*
 * Lets the user look up an employee by number or name, download that employee's history from the
 * configured web service into the local database, and then list, refresh, delete or open the
 * stored histories. onCreate gathers the services, and onCreateView then picks one of four layouts
 * from the login flag and the three web-service settings; only the full layout wires up the
 * inputs, list and buttons. The number field's watcher and the name field's item listener keep the
 * two inputs in step through DatabaseHelper lookups. The current selection and the per-category
 * history lists live in static fields of GeneralValues, which the list listener, menu actions,
 * review button and both AsyncTasks read and write. HistoryDownloadTask fetches and stores a
 * history off the main thread, and HistoryLoadTask reads stored rows back before
 * EmployeeHistoryActivity is opened.
 */
package app.assessment.host;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnerel.trackitassessment.EmployeeHistoryActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.PersonDetails;
import com.pelnerel.trackitassessment.utilities.Validate;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import app.assessment.ui.EmployeeDetailAdapter;

import app.assessment.confirmation.ImagePreviewDialog;

public class AssessmentHistoryFragment extends Fragment implements View.OnClickListener {

    private SharedPreferences preferences;
    private InputMethodManager inputMethodManager;
    private DatabaseHelper databaseHelper;
    /**
     * Stays null unless the full history layout is inflated; the menu and task handlers that use
     * it rely on that layout being active.
     */
    private ListView historyList = null;
    private TextView reviewButton;
    private RelativeLayout noListLayout;
    private final Dialog dialog = null;
    /**
     * Linked inputs: choosing or typing in either one fills the other from the database.
     */
    private AutoCompleteTextView numberInput = null, nameInput = null;
    /**
     * Filled by setupAutoComplete and used for membership checks, so a typed value counts only if
     * it matches a suggestion exactly.
     */
    private List<String> labelList, nameList;
    private ConnectionDetector connectionDetector;

    /**
     * Employee photo, shown only after the number watcher confirms a known id and the "loadicons"
     * preference is true.
     */
    private ImageView userImage;
    private LinearLayout contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These services are set here, before onCreateView runs, because view creation already
        // reads preferences and databaseHelper.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
        connectionDetector = new ConnectionDetector(getActivity());
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View v = null;
        // The full layout needs the login flag to equal "true", ignoring case, and each of URL,
        // username and password to be non-blank after trimming. Each setting falls back to its
        // string resource when it has never been saved.
        if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && preferences.getString("vigilManagerWebServiceURL",
                getString(R.string.vigilManagerWebServiceURL)).trim().length() != 0 && preferences.getString("vigilManagerWebServiceUsername",
                getString(R.string.vigilManagerWebServiceUsername)).trim().length() != 0 && preferences.getString("vigilManagerWebServicePassword",
                getString(R.string.vigilManagerWebServicePassword)).trim().length() != 0) {
            v = layoutInflater.inflate(R.layout.fragment_assessment_history, viewGroup, false);
            contentView = (LinearLayout) v.findViewById(R.id.contentView);
            historyList = (ListView) v.findViewById(R.id.historyList);
            TextView noAssessmentText = (TextView) v.findViewById(R.id.noAssessment);
            numberInput = (AutoCompleteTextView) v.findViewById(R.id.number);
            nameInput = (AutoCompleteTextView) v.findViewById(R.id.name);
            userImage = (ImageView) v.findViewById(R.id.user_image);
            // Starts hidden and is shown again only by numberTextWatcher for a recognised id.
            userImage.setVisibility(View.INVISIBLE);
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A preview needs a network connection and a non-empty number; with no
                    // connection a toast is shown, and with an empty number nothing happens.
                    if (connectionDetector.isConnectingToInternet()) {
                        if (!numberInput.getText().toString().isEmpty()) {
                            ImagePreviewDialog.showPreview(getActivity(), numberInput.getText().toString(), view);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                    }
                }
            });
            ProgressBar progressIndicator = (ProgressBar) v.findViewById(R.id.progressIndicator);
            noListLayout = (RelativeLayout) v.findViewById(R.id.nolist_layout);
            TextView requestInformationView = (TextView) v.findViewById(R.id.requestInformation);
            reviewButton = (TextView) v.findViewById(R.id.review);
            // The progress bar is hidden from the start; the tasks below show their own dialogs
            // instead.
            progressIndicator.setVisibility(View.INVISIBLE);

            // The adapters must be set before the watcher is attached, because the watcher reads
            // labelList, which setupAutoComplete fills.
            setupAutoComplete(numberInput, "UserId");
            setupAutoComplete(nameInput, "UserName");
            numberInput.addTextChangedListener(numberTextWatcher);
            nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String text = parent.getItemAtPosition(position).toString();
                    // Name suggestions carry the id after a comma and a space. For "Name, 42",
                    // indexOf(",") is 4 and 4 + 2 = 6, so the substring is "42". Both fields are
                    // filled only when the entry is a real suggestion and that id exists.
                    if (text.contains(",") && nameList.contains(text) && databaseHelper.readId(text.substring(text.indexOf(",") + 2)) != null) {
                        String name = databaseHelper.readName(text.substring(text.indexOf(",") + 2));
                        nameInput.setText(name);
                        // Setting the number text fires numberTextWatcher, which looks the id up
                        // again and may reveal the photo.
                        numberInput.setText(text.substring(text.indexOf(",") + 2));
                    }
                    // The keyboard is hidden on every pick, whether or not the fields were filled.
                    inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                }
            });
            requestInformationView.setOnClickListener(this);
            reviewButton.setOnClickListener(this);

            // Clears any selection left over from an earlier view, so review, delete and refresh
            // start with nothing chosen.
            GeneralValues.mSelectedListItem = null;
            GeneralValues.mEmployeeDetail = databaseHelper.getAllEmployees();
            // With stored rows the list and review button are shown; with none, only the
            // empty-state layout is shown.
            if (GeneralValues.mEmployeeDetail.size() > 0) {
                reviewButton.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.VISIBLE);
                noListLayout.setVisibility(View.INVISIBLE);
                EmployeeDetailAdapter employeeDetailAdapter = new EmployeeDetailAdapter(getActivity(), GeneralValues.mEmployeeDetail);
                historyList.setAdapter(employeeDetailAdapter);
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The whole row string is kept; the handlers take the employee id as the
                        // trimmed text after its first comma.
                        GeneralValues.mSelectedListItem = (String) parent.getItemAtPosition(position);
                    }
                });
            } else {
                noListLayout.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.INVISIBLE);
                reviewButton.setVisibility(View.INVISIBLE);
            }
        } else if (!preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && preferences.getString("vigilManagerWebServiceURL",
                getString(R.string.vigilManagerWebServiceURL)).trim().length() != 0 && preferences.getString("vigilManagerWebServiceUsername",
                getString(R.string.vigilManagerWebServiceUsername)).trim().length() != 0 && preferences.getString("vigilManagerWebServicePassword",
                getString(R.string.vigilManagerWebServicePassword)).trim().length() != 0) {
            // The message view is only looked up here; this layout gets no listeners, so the
            // history fields stay null.
            v = layoutInflater.inflate(R.layout.history_not_login, viewGroup, false);
            TextView message = (TextView) v.findViewById(R.id.showMessage);
        } else if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && preferences.getString("vigilManagerWebServiceURL",
                getString(R.string.vigilManagerWebServiceURL)).trim().length() == 0 && preferences.getString("vigilManagerWebServiceUsername",
                getString(R.string.vigilManagerWebServiceUsername)).trim().length() == 0 && preferences.getString("vigilManagerWebServicePassword",
                getString(R.string.vigilManagerWebServicePassword)).trim().length() == 0) {
            // As in the other fallback layouts, no history widgets are bound.
            v = layoutInflater.inflate(R.layout.history_not_scan_code, viewGroup, false);
            TextView message = (TextView) v.findViewById(R.id.showMessage);
        } else {
            // Catches every remaining case, including partly filled settings, for example a URL
            // with no password.
            v = layoutInflater.inflate(R.layout.history_not_login_not_scan_code, viewGroup, false);
            TextView message = (TextView) v.findViewById(R.id.showMessage);
        }
        return (v);
    }

    /**
     * "UserId" binds the labels from getAllLabels(true), and "UserName" binds the combined
     * name-and-number list. Any other key leaves the adapter null. Each call also replaces the
     * matching list field.
     */
    private void setupAutoComplete(AutoCompleteTextView autoCompleteTextView, String autoComplete) {
        ArrayAdapter<String> adapter = null;
        if (autoComplete.equalsIgnoreCase("UserId")) {

            labelList = databaseHelper.getAllLabels(true);
            adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, labelList);
        } else if (autoComplete.equalsIgnoreCase("UserName")) {

            nameList = databaseHelper.getAllName_Num();
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, nameList);
        }
        autoCompleteTextView.setAdapter(adapter);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        autoCompleteTextView.setThreshold(1);
    }

    private final TextWatcher numberTextWatcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            // The photo is hidden on every change and becomes visible again only through the
            // valid-id branches below.
            userImage.setVisibility(View.INVISIBLE);
            // The cached bitmap is reused only when its id equals the current text, ignoring case.
            // A different id gets the placeholder, and a matching id with no cached bitmap leaves
            // the image unchanged.
            if (ImagePreviewDialog.imageId != null) {
                if (ImagePreviewDialog.imageId.equalsIgnoreCase(s.toString())) {
                    if (ImagePreviewDialog.cachedBitmap != null) {
                        userImage.setImageBitmap(ImagePreviewDialog.cachedBitmap);
                    }
                } else {
                    userImage.setImageResource(R.drawable.person_dummy);
                }
            } else {
                userImage.setImageResource(R.drawable.person_dummy);
            }
            String input = s.toString();
            // A comma means a label picked from the number dropdown, and the id is the text before
            // it. For example, "42, Name" has its comma at index 2, giving "42".
            if (input.contains(",")) {
                // If the id is unknown and the text is not a label, it is flagged as an error and
                // the name is cleared.
                if (databaseHelper.readId(input.substring(0, input.indexOf(","))) == null && !labelList.contains(input)) {
                    numberInput.setError("Please, check this information");
                    nameInput.setText("");
                } else if (databaseHelper.readId(input.substring(0, input.indexOf(","))) != null && labelList.contains(input)) {
                    String name = databaseHelper.readName(input.substring(0, input.indexOf(",")));
                    numberInput.setError(null);
                    numberInput.setText(input.substring(0, input.indexOf(",")));
                    nameInput.setText(name);
                    if (preferences.getBoolean("loadicons", false)) {
                        userImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This covers the mixed cases, where the id is known but the text is not a
                    // label, or the reverse.
                    numberInput.setError("Please, check this information");
                    nameInput.setText("");
                }
            } else {
                // Plain input is trimmed before lookup. Blank text raises no error, and unknown
                // non-blank text is flagged.
                if (databaseHelper.readId(input.trim()) == null && input.trim().length() != 0) {
                    numberInput.setError("Please, check this information");
                    nameInput.setText("");
                } else if (databaseHelper.readId(input.trim()) != null) {
                    String name = databaseHelper.readName(input.trim());
                    numberInput.setError(null);
                    nameInput.setText(name);
                    if (preferences.getBoolean("loadicons", false)) {
                        userImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Emptying the number field also clears the name and closes the keyboard.
            if (input.trim().length() == 0) {
                nameInput.setText("");
                inputMethodManager.hideSoftInputFromWindow(numberInput.getApplicationWindowToken(), 0);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.removeAllRecords:
                // The rows are re-read from the database rather than taken from the cached list.
                // Each row such as "Name, 42" gives " 42" after the comma, which trims to "42" for
                // deletion.
                GeneralValues.mEmployeeDetail = databaseHelper.getAllEmployees();
                for (int i = 0; i < GeneralValues.mEmployeeDetail.size(); i++) {
                    String employeeInfo = GeneralValues.mEmployeeDetail.get(i);
                    String name = (String) employeeInfo.subSequence(GeneralValues.mEmployeeDetail.get(i).indexOf(",") + 1, employeeInfo.length());
                    databaseHelper.deleteRowFromTable(name.trim());
                }
                // The screen is switched to the empty state directly, and the selection is cleared
                // because its row no longer exists.
                historyList.setVisibility(View.INVISIBLE);
                reviewButton.setVisibility(View.INVISIBLE);
                noListLayout.setVisibility(View.VISIBLE);
                GeneralValues.mSelectedListItem = null;
                Validate.showAlertBox(getActivity(), "All records are deleted successfully!", "Success");
                // Invalidating makes onPrepareOptionsMenu run again, and it hides the history
                // groups once no employees remain.
                getActivity().invalidateOptionsMenu();
                return true;

            case R.id.removeItem:
                // With no selection, only an alert is shown, but the list below is still rebuilt
                // from the database.
                if (GeneralValues.mSelectedListItem != null) {
                    String name = (String) GeneralValues.mSelectedListItem.subSequence(GeneralValues.mSelectedListItem.indexOf(",") + 1, GeneralValues.mSelectedListItem.length());
                    databaseHelper.deleteRowFromTable(name.trim());
                    Validate.showAlertBox(getActivity(), "Record has been deleted successfully!", "Success");
                } else {
                    Validate.showAlertBox(getActivity(), "Please select any item from the list to delete it!", "Alert");
                }
                // A fresh adapter is built from the re-read rows; once the last row is gone, the
                // empty state replaces the list.
                GeneralValues.mEmployeeDetail = databaseHelper.getAllEmployees();
                EmployeeDetailAdapter employeeDetailAdapter = new EmployeeDetailAdapter(getActivity(), GeneralValues.mEmployeeDetail);
                historyList.setAdapter(employeeDetailAdapter);
                if (GeneralValues.mEmployeeDetail.size() == 0) {
                    historyList.setVisibility(View.INVISIBLE);
                    reviewButton.setVisibility(View.INVISIBLE);
                    noListLayout.setVisibility(View.VISIBLE);
                    GeneralValues.mSelectedListItem = null;
                }
                getActivity().invalidateOptionsMenu();
                return true;

            case R.id.refreshItem:
                // Refresh takes the id from the selected row and looks its stored name up. The
                // refreshing message passed in marks the task as a refresh for onPostExecute.
                if (GeneralValues.mSelectedListItem != null) {
                    String name = (String) GeneralValues.mSelectedListItem.subSequence(GeneralValues.mSelectedListItem.indexOf(",") + 1, GeneralValues.mSelectedListItem.length());
                    new HistoryDownloadTask(name.trim(), databaseHelper.readName(name.trim()), "The Tablet is refreshing the history, please do not turn it off or remove it from the Wifi...").execute();
                } else {
                    Validate.showAlertBox(getActivity(), "Please select any item from the list to get the updated history!", "Alert");
                }
                getActivity().invalidateOptionsMenu();
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // All three assessment groups are hidden on this screen. The history groups appear only
        // under the full-layout conditions and when at least one employee is stored. Unlike
        // onCreateView, these checks use isEmpty without trimming.
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.groupManageAssessments, false);
        menu.setGroupVisible(R.id.groupManageAssessments2, false);
        menu.setGroupVisible(R.id.groupNewAssessment, false);
        if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true") && !preferences.getString("vigilManagerWebServiceURL",
                getString(R.string.vigilManagerWebServiceURL)).isEmpty() && !preferences.getString("vigilManagerWebServiceUsername",
                getString(R.string.vigilManagerWebServiceUsername)).isEmpty() && !preferences.getString("vigilManagerWebServicePassword",
                getString(R.string.vigilManagerWebServicePassword)).isEmpty() && databaseHelper.getAllEmployees().size() > 0) {
            menu.setGroupVisible(R.id.groupAssessmentHistoryDelete, true);
            menu.setGroupVisible(R.id.groupAssessmentHistoryRefresh, true);
            menu.setGroupVisible(R.id.groupAssessmentHistoryClearAll, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.requestInformation:
                // A download needs a known id and a stored name that equals the name field, after
                // trimming and ignoring case.
                if (databaseHelper.readId(numberInput.getText().toString().trim()) != null && (databaseHelper.readName(numberInput.getText().toString().trim()) != null
                        && databaseHelper.readName(numberInput.getText().toString().trim()).equalsIgnoreCase(nameInput.getText().toString().trim()))) {
                    // A non-null readPersonId means this history is already stored, so a second
                    // download is refused; the refresh menu item is the way to update it.
                    if (databaseHelper.readPersonId(numberInput.getText().toString().trim()) == null) {
                        new HistoryDownloadTask(numberInput.getText().toString().trim(), databaseHelper.readName(numberInput.getText().toString().trim()), "The Tablet is downloading the history, please do not turn it off or remove it from the Wifi...").execute();

                    } else {
                        Validate.showAlertBox(getActivity(), "You have already downloaded the history of the employee!", "Alert");
                    }
                } else {
                    Validate.showAlertBox(getActivity(), "Please fill the employee id and employee name!", "Alert");
                }
                break;

            case R.id.review:
                // Review loads the selected person's stored history rather than fetching it again.
                if (GeneralValues.mSelectedListItem != null) {
                    String name = (String) GeneralValues.mSelectedListItem.subSequence(GeneralValues.mSelectedListItem.indexOf(",") + 1, GeneralValues.mSelectedListItem.length());
                    new HistoryLoadTask(name.trim()).execute();
                } else {
                    Validate.showAlertBox(getActivity(), "Please select any item from the records to review the required information!", "Alert");
                }
                break;
        }
    }

    /**
     * Fetches one person's history from the web service and writes it, together with the category
     * lists in GeneralValues, into the local database, replacing any earlier copy. onPostExecute
     * updates the list and reports success, or shows the error message set during the download.
     */
    @SuppressWarnings("deprecation")
    private class HistoryDownloadTask extends AsyncTask<Void, Void, String> {
        /**
         * The dialog is built from getActivity() when the task object is created, so the task must
         * be created while the fragment is attached.
         */
        private final MaterialProgressDialog progressDialog = new MaterialProgressDialog(getActivity());
        private final String personId;
        private final String personName;
        /**
         * An empty string means no failure so far; onPostExecute shows an alert only when this has
         * been set.
         */
        private String errorMessage = "";
        private final String message;
        private final ArrayList<PersonDetails> personList;

        private HistoryDownloadTask(String personId, String personName, String message) {
            this.personId = personId;
            this.personName = personName;
            this.message = message;
            this.personList = new ArrayList<PersonDetails>();
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;
            try {
                // Uses the same three settings as onCreateView, with the same resource fallbacks.
                response = VigilManagerWebServicesHelper.getHistoryDetails(personId, preferences.getString("vigilManagerWebServiceURL", getString(R.string.vigilManagerWebServiceURL)),
                        preferences.getString("vigilManagerWebServiceUsername", getString(R.string.vigilManagerWebServiceUsername)),
                        preferences.getString("vigilManagerWebServicePassword", getString(R.string.vigilManagerWebServicePassword)));
                // The single person record is published as GeneralValues.mPersonList and saved
                // through addEmployeeDetail.
                PersonDetails personDetails = new PersonDetails();
                personDetails.setPersonId(personId);
                personDetails.setPersonName(personName);
                personList.add(personDetails);
                GeneralValues.mPersonList = personList;
                // A new person is inserted. An existing person's rows are deleted first and then
                // inserted again, so a refresh replaces the old data rather than duplicating it.
                if (databaseHelper.readPersonId(personId) == null) {
                    databaseHelper.addEmployeeDetail(GeneralValues.mPersonList);
                    // Whatever the shared category lists hold once the call returns is stored, one
                    // item at a time, each wrapped in a single-element list.
                    for (int i = 0; i < GeneralValues.trainingsList.size(); i++) {
                        ArrayList<PersonDetails> trainingsList = new ArrayList<PersonDetails>();
                        trainingsList.add(GeneralValues.trainingsList.get(i));
                        databaseHelper.addEmployeeTrainingDetail(trainingsList);
                    }
                    for (int i = 0; i < GeneralValues.assessmentsList.size(); i++) {
                        ArrayList<PersonDetails> assessmentsList = new ArrayList<PersonDetails>();
                        assessmentsList.add(GeneralValues.assessmentsList.get(i));
                        databaseHelper.addEmployeeAssessmentDetail(assessmentsList);
                    }
                    for (int i = 0; i < GeneralValues.incidentsList.size(); i++) {
                        ArrayList<PersonDetails> incidentsList = new ArrayList<PersonDetails>();
                        incidentsList.add(GeneralValues.incidentsList.get(i));
                        databaseHelper.addEmployeeIncidentDetail(incidentsList);
                    }
                    for (int i = 0; i < GeneralValues.conditionList.size(); i++) {
                        ArrayList<PersonDetails> conditionList = new ArrayList<PersonDetails>();
                        conditionList.add(GeneralValues.conditionList.get(i));
                        databaseHelper.addEmployeeConditionDetail(conditionList);
                    }
                    for (int i = 0; i < GeneralValues.attendanceList.size(); i++) {
                        ArrayList<PersonDetails> attendanceList = new ArrayList<PersonDetails>();
                        attendanceList.add(GeneralValues.attendanceList.get(i));
                        databaseHelper.addEmployeeAttendanceDetail(attendanceList);
                    }
                } else {
                    // The old rows are removed before the re-insert below; these loops mirror the
                    // insert path.
                    databaseHelper.deleteRowFromTable(personId);
                    databaseHelper.addEmployeeDetail(GeneralValues.mPersonList);
                    for (int i = 0; i < GeneralValues.trainingsList.size(); i++) {
                        ArrayList<PersonDetails> trainingsList = new ArrayList<PersonDetails>();
                        trainingsList.add(GeneralValues.trainingsList.get(i));
                        databaseHelper.addEmployeeTrainingDetail(trainingsList);
                    }
                    for (int i = 0; i < GeneralValues.assessmentsList.size(); i++) {
                        ArrayList<PersonDetails> assessmentsList = new ArrayList<PersonDetails>();
                        assessmentsList.add(GeneralValues.assessmentsList.get(i));
                        databaseHelper.addEmployeeAssessmentDetail(assessmentsList);
                    }
                    for (int i = 0; i < GeneralValues.incidentsList.size(); i++) {
                        ArrayList<PersonDetails> incidentsList = new ArrayList<PersonDetails>();
                        incidentsList.add(GeneralValues.incidentsList.get(i));
                        databaseHelper.addEmployeeIncidentDetail(incidentsList);
                    }
                    for (int i = 0; i < GeneralValues.conditionList.size(); i++) {
                        ArrayList<PersonDetails> conditionList = new ArrayList<PersonDetails>();
                        conditionList.add(GeneralValues.conditionList.get(i));
                        databaseHelper.addEmployeeConditionDetail(conditionList);
                    }
                    for (int i = 0; i < GeneralValues.attendanceList.size(); i++) {
                        ArrayList<PersonDetails> attendanceList = new ArrayList<PersonDetails>();
                        attendanceList.add(GeneralValues.attendanceList.get(i));
                        databaseHelper.addEmployeeAttendanceDetail(attendanceList);
                    }
                }
            } catch (UnknownHostException e) {
                // Network, parse and null-response failures each set a specific message, post the
                // exception and return null, so onPostExecute skips the success branch.
                errorMessage = "Failed to connect Acme Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                return null;
            } catch (SocketTimeoutException e) {
                errorMessage = "Failed to connect Acme Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                return null;
            } catch (IOException e) {
                errorMessage = "Failed to connect Acme Manager. Please check your internet connection!!";
                FirebasePostException.postException(e);
                return null;
            } catch (XmlPullParserException e) {
                errorMessage = "Parsing Exception. Please try again later";
                FirebasePostException.postException(e);
                return null;
            } catch (NullResponseException e) {
                errorMessage = "Null Response from Server. Please contact acme support!!";
                FirebasePostException.postException(e);
                return null;
            } catch (Exception e) {
                // Any other exception sets a generic message but does not return early, so the
                // method returns whatever response already held.
                errorMessage = "Some error occured. Please try again later!!";
                FirebasePostException.postException(e);
            }
            return response;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // A spinner that cannot be cancelled shows the message the caller passed in.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // The dialog is dismissed first; the rest of the UI is touched only while the activity
            // exists and is not finishing.
            progressDialog.dismiss();
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (!errorMessage.isEmpty()) {
                    Validate.showAlertBox(getActivity(), errorMessage, "Alert");
                }
                // Only a non-blank response counts as success. Invalidating the menu lets the
                // history groups appear now that rows exist.
                if (result != null && result.trim().length() > 0) {
                    getActivity().invalidateOptionsMenu();
                    numberInput.setText("");
                    nameInput.setText("");
                    noListLayout.setVisibility(View.INVISIBLE);
                    GeneralValues.mEmployeeDetail = databaseHelper.getAllEmployees();
                    historyList.setVisibility(View.VISIBLE);
                    reviewButton.setVisibility(View.VISIBLE);
                    EmployeeDetailAdapter employeeDetailAdapter = new EmployeeDetailAdapter(getActivity(), GeneralValues.mEmployeeDetail);
                    historyList.setAdapter(employeeDetailAdapter);
                    // The new adapter gets its own item listener so that picking a row still
                    // records the selection.
                    historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            GeneralValues.mSelectedListItem = (String) parent.getItemAtPosition(position);
                        }
                    });
                    // The progress message tells a refresh apart from a first download
                    if (message.equalsIgnoreCase("The Tablet is refreshing the history, please do not turn it off or remove it from the Wifi...")) {

                        GeneralValues.mSelectedListItem = null;
                        Validate.showAlertBox(getActivity(), "Record has been updated successfully!", "Success");

                    } else {

                        GeneralValues.mSelectedListItem = null;
                        Validate.showAlertBox(getActivity(), "History has been downloaded successfully!", "Success");
                    }
                }
            }
        }
    }

    /**
     * Reads one person's stored history back into the shared GeneralValues lists. If any category
     * has records, it opens EmployeeHistoryActivity; otherwise it shows an alert.
     */
    private class HistoryLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Managed by showProgress and dismissProgress, so at most one dialog from this task is
         * open at a time.
         */
        ProgressDialog progressDialog;
        private final String personId;
        /**
         * Each list starts empty and is replaced by the database result when that result has rows.
         */
        private ArrayList<PersonDetails> trainingsList = new ArrayList<PersonDetails>();
        private ArrayList<PersonDetails> assessmentsList = new ArrayList<PersonDetails>();
        private ArrayList<PersonDetails> incidentsList = new ArrayList<PersonDetails>();
        private ArrayList<PersonDetails> attendanceList = new ArrayList<PersonDetails>();
        private ArrayList<PersonDetails> conditionList = new ArrayList<PersonDetails>();

        HistoryLoadTask(String personId) {
            this.personId = personId;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // For each category, a non-empty result replaces the shared list, and an empty one
                // clears it, so records from a previously reviewed person do not carry over.
                if (databaseHelper.readTrainingsDetails(personId).size() > 0) {
                    trainingsList = databaseHelper.readTrainingsDetails(personId);
                    GeneralValues.trainingsList = trainingsList;
                } else {
                    GeneralValues.trainingsList.clear();
                }
                if (databaseHelper.readIncidentsDetails(personId).size() > 0) {
                    incidentsList = databaseHelper.readIncidentsDetails(personId);
                    GeneralValues.incidentsList = incidentsList;
                } else {
                    GeneralValues.incidentsList.clear();
                }
                if (databaseHelper.readAssessmentsDetails(personId).size() > 0) {
                    assessmentsList = databaseHelper.readAssessmentsDetails(personId);
                    GeneralValues.assessmentsList = assessmentsList;
                } else {
                    GeneralValues.assessmentsList.clear();
                }
                if (databaseHelper.readConditionDetails(personId).size() > 0) {
                    conditionList = databaseHelper.readConditionDetails(personId);
                    GeneralValues.conditionList = conditionList;
                } else {
                    GeneralValues.conditionList.clear();
                }
                if (databaseHelper.readAttendanceDetails(personId).size() > 0) {
                    attendanceList = databaseHelper.readAttendanceDetails(personId);
                    GeneralValues.attendanceList = attendanceList;
                } else {
                    GeneralValues.attendanceList.clear();
                }
            } catch (Exception e) {
                // Read failures are only posted; the shared lists keep whatever state they reached
                // before the failure.
                FirebasePostException.postException(e);
            }
            // The result is always true, so onPostExecute decides from the shared lists alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgress();
            // The next screen opens only if at least one of the five categories has records.
            if (result && getActivity() != null) {

                if (GeneralValues.trainingsList.size() > 0 || GeneralValues.incidentsList.size() > 0 || GeneralValues.assessmentsList.size() > 0 || GeneralValues.conditionList.size() > 0 || GeneralValues.attendanceList.size() > 0) {
                    Intent intent = new Intent(getActivity(), EmployeeHistoryActivity.class);
                    startActivity(intent);
                } else {
                    Validate.showAlertBox(getActivity(), "There are no records within the last 18 months to display!", "Alert");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @SuppressWarnings("deprecation")
        void showProgress(String message) {

            if (progressDialog == null) {
                // The dialog is indeterminate and cannot be cancelled, and any earlier one is
                // dismissed before a new one is shown.
                progressDialog = ProgressDialog.show(getActivity(), "", message, true, false);
            } else {
                progressDialog.dismiss();
                progressDialog = null;
                progressDialog = ProgressDialog.show(getActivity(), "", message, true, false);
            }
        }

        void dismissProgress() {
            // Safe to call more than once, because the field is set to null after dismissing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}

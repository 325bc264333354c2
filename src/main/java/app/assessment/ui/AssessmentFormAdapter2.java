/*
 * Builds one input row for each assessment form detail and picks the widget from the detail's type
 * and id. Edits are written back into the Assessment through setDetailValue, keyed by the row's
 * position in the details list. fillContainer inflates every row into a container, and the
 * listeners later find linked fields, such as an id and its name, by walking
 * formHolder.driveDetailsEditPanel for views tagged with a Demo that carries the detail id and
 * position. Lists filled by setSuggestions are kept in fields that the text watchers consult
 * afterwards. Pickers return values through ChoiceCallback.accept, while the map, nearby and ink
 * screens answer through the activity's results.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.assessment.host.AssessmentSummaryFragment;

import com.pelnerel.trackitassessment.FindNearByActivity;
import com.pelnerel.trackitassessment.InkInputActivity;
import com.pelnerel.trackitassessment.MapActivity;
import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.Courses;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.swiftly.SwiftlyData;
import com.pelnerel.trackitassessment.utilities.swiftly.SwiftlyDialogFragment;
import com.pelnerel.trackitassessment.utilities.swiftly.SwiftlyExecutor;

import app.assessment.confirmation.PostAssessmentEnrollSheet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * AssessmentFormAdapter2 is a list adapter building the dynamic input fields of an assessment form
 */
public class AssessmentFormAdapter2 implements ListAdapter, ChoiceCallback {

    /**
     * Suggestion list for the "UserId" type, filled only when setSuggestions runs for that type.
     * The assessed_id and assessor_id watchers check whether a typed "id,..." string is exactly
     * one of these entries. It stays null until a row of that kind has been built.
     */
    private List<String> userLabels;
    /**
     * Suggestion list for the "UserName" type. The DriverName and AssessorName item-click handlers
     * accept a chosen item only when it is contained here.
     */
    private List<String> userNames;
    /**
     * Filled by the final else branch of setSuggestions, which every unmatched type reaches,
     * including the "vehicleId" type that the vehicle_name rows use when the form also has a
     * vehicle_type detail. Those rows' watchers test typed text for membership here.
     */
    private List<String> allVehicles;
    /**
     * Suggestion list for the "vehicleTypeNull" type, used by vehicle_name rows on forms with no
     * vehicle_type detail. Their watchers check membership here instead of in allVehicles.
     */
    private List<String> vehicleNames;
    /**
     * Suggestion list for the "SecondaryUserId" type. The secondary_id item-click handler accepts
     * only items found here.
     */
    private List<String> secondaryLabels;
    /**
     * Route suggestions loaded for the "route_id" type. Route rows log this list right after
     * loading it, and the route watchers and click handlers accept text only when it equals one of
     * these entries.
     */
    private List<String> routeDetails;
    /**
     * Suggestion list for the "vehicle_type" type. The vehicle_type click handler and watcher act
     * only on text that is exactly one of these entries.
     */
    private List<String> vehicleIds;
    /**
     * Host activity. It is used to build dialogs and adapters, to start the map, nearby and ink
     * screens for results, and to post UI updates from background tasks. The course spinner casts
     * it to PostAssessmentActivity, so LIST rows need that activity type.
     */
    final AppCompatActivity activity;
    /**
     * Detail ids in the same order as details. getView checks it for "vehicle_type" to decide
     * whether a vehicle_name row keeps a vehicle_type row in step.
     */
    private final ArrayList<String> detailIds;
    /**
     * Set by each MAP row with a stored value and read by the bus stop click handler. Each MAP
     * row shows and sends only its own stored location.
     */
    private Location location = null;
    /**
     * Results from MapActivity come back to the activity's onActivityResult with this code.
     */
    private final int mapRequestCode = 111;
    /**
     * Owning fragment. Its driveDetailsEditPanel is the container that every cross-field lookup
     * walks. Its commentEdit receives swiftly data, and its driverName mirrors the DriverName row.
     */
    private final AssessmentSummaryFragment formHolder;
    /**
     * The list handed to the constructor, held by reference. Every position argument in this class
     * is an index into it, and getCount, getItem and getItemId read it directly.
     */
    private final List<AssessmentFormDetail> details;
    /**
     * Holds the answers. Values are raw byte arrays keyed by the AssessmentFormDetail object, read
     * through getDetailValue and written through setDetailValue.
     */
    private final Assessment assessment;
    /**
     * Checked before the map and nearby screens open. Without connectivity only a toast is shown.
     */
    private final ConnectionDetector connectionDetector;
    /**
     * Row layout inflated for each detail. It must contain requiredFieldIndicator,
     * textViewDetailName and inputFieldHolder. For the lookups to work, its root must be a
     * LinearLayout whose fourth child is the inputFieldHolder FrameLayout.
     */
    private final int rowLayoutId;
    /**
     * Database helper obtained from the application context. The text watchers call it
     * synchronously whenever a lookup field changes.
     */
    private final DatabaseHelper databaseHelper;
    /**
     * Used to hide the soft keyboard after a suggestion is chosen or a lookup field is emptied.
     */
    private final InputMethodManager inputMethodManager;
    /**
     * Default shared preferences. They are read for the swiftly permission, the vigilManagerLogin
     * flag and the prefill names, and they are passed on to the swiftly and enroll dialogs.
     */
    private final SharedPreferences preferences;
    /**
     * Pattern for DATE_TIME values: two-digit day, abbreviated month name, four-digit year, then
     * 12-hour time with an AM/PM marker. Locale.US keeps month names and markers in English, so
     * strings stored on one device parse on another. DateTimePickerFragment keeps its own
     * formatter with the same pattern.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
    /**
     * Day-month-year pattern used by formatDate for DATE values and by calendarFromBytes to read a
     * stored date back.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Adapter-wide, not per row. Each DATE_TIME row whose stored text parses overwrites it while
     * being built, and its click hands the current value to DateTimePickerFragment. A row whose
     * text fails to parse leaves the previous value in place.
     */
    private Date selectedDate = null;
    /**
     * Shared scratch references that every lookup watcher and click handler reassigns before use.
     * Between events they point at whichever views the latest handler looked up, so no handler
     * relies on the value left by another.
     */
    private EditText driverNameView, assessedIdView;
    /**
     * The initializer is overwritten in the constructor. While rows are built, true chooses the
     * vehicle_name layout that carries a swiftly button, and false chooses the plain autocomplete.
     */
    private boolean swiftlyEnabled = true;
    /**
     * Detail ids that fillFromSwiftly and clearSwiftlyFields walk, in this order. Neither loop has
     * a branch for "DriverName", so that field is passed over by both.
     */
    private final String[] fieldIds = new String[]{"assessed_id", "DriverName", "route_id", "location", "block", "direction"};

    /**
     * Constructor for AssessmentFormAdapter2
     *
     * @param formHolder    assessment form fragment pointer
     * @param fields        assessment fields
     * @param assessment    assessment object
     * @param activity      activity calling instance of this class
     * @param rowLayoutId   layout row resource id
     */
    public AssessmentFormAdapter2(AssessmentSummaryFragment formHolder, List<AssessmentFormDetail> fields, Assessment assessment, AppCompatActivity activity, int rowLayoutId) {
        // Built before the loop below, which fills it one entry per detail.
        detailIds = new ArrayList<>();
        // The caller's list is kept as is, not copied. Later changes to it appear in getCount and
        // getItem, but detailIds is filled only once, here.
        details = fields;
        this.formHolder = formHolder;
        this.assessment = assessment;
        this.activity = activity;
        connectionDetector = new ConnectionDetector(activity);
        this.rowLayoutId = rowLayoutId;
        // One shared helper, taken from the application context.
        databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The swiftly layout needs both the stored permission, which defaults to false when the
        // key is missing, and the form's own availability flag. If either is false, every
        // vehicle_name row uses the plain autocomplete branch.
        swiftlyEnabled = preferences.getBoolean("KEY_SWIFTLY_PERMISSION", false) && assessment.getAssessmentForm().isSwiftlyAvailable();
        // Copies ids by index so that detailIds.get(i) belongs to details.get(i). Because the list
        // grows by one each pass, add(i, ...) behaves as an append.
        for (int i = 0; i < details.size(); i++) {
            detailIds.add(i, details.get(i).getDetailId());
        }
    }

    /**
     * @param data date in form of byte array
     * @return Calendar instance to set chosen date
     */
    final Calendar calendarFromBytes(byte[] data) {
        // Starts from the current moment. With no stored value, or a value that fails to parse,
        // the picker therefore opens on today.
        Calendar result = Calendar.getInstance();
        // Null and empty arrays both skip parsing, so an unset field opens on today.
        if (data != null && data.length != 0) {
            try {
                // DateFormat.parse(String) reads from the start and may stop before the end. A
                // DATE_TIME value therefore parses too: its date part is read and the time text
                // after it is ignored. The bytes are decoded with the platform default charset.
                Date existingDate = dateFormat.parse(new String(data));
                // Date.getYear counts from 1900, hence the +1900. The 0-based month from getMonth
                // goes straight into Calendar.set. Only year, month and day change; the hour and
                // minute stay at the current time.
                result.set(existingDate.getYear() + 1900, existingDate.getMonth(),
                        existingDate.getDate());
            } catch (ParseException e) {
                // The exception is only passed to FirebasePostException.postException, and result
                // still holds today.
                FirebasePostException.postException(e);
            }
        }
        return result;
    }

    /**
     * Walks the panel rows for a field tagged with a Demo whose id matches, ignoring case. Each
     * row must be a LinearLayout whose fourth child is the FrameLayout holding the field as its
     * first child. Returns null when nothing matches, including rows whose field carries a plain
     * position tag.
     */
    private EditText findEditText(String id) {

        for (int i = 0; i < formHolder.driveDetailsEditPanel.getChildCount(); i++) {

            ViewGroup viewGroup = (FrameLayout) ((LinearLayout) formHolder.driveDetailsEditPanel.getChildAt(i)).getChildAt(3);
            // Matching by id is case-insensitive, so "drivername" finds a "DriverName" row. The
            // first match in panel order wins. AutoCompleteTextView extends EditText, so the
            // autocomplete lookup rows are found as well.
            if (viewGroup.getChildAt(0) instanceof EditText && viewGroup.getChildAt(0).getTag() instanceof Demo && ((Demo) viewGroup.getChildAt(0).getTag()).getId().equalsIgnoreCase(id)) {
                return (EditText) viewGroup.getChildAt(0);
            }
        }

        return null;

    }

    /**
     * Walks the panel like findEditText but compares ids case-sensitively. It returns the position
     * stored in the matching Demo tag, which is the detail index that callers pass to
     * setDetailValue. It returns 0 when no row matches.
     */
    private int findSelectedPosition(String id) {

        for (int i = 0; i < formHolder.driveDetailsEditPanel.getChildCount(); i++) {

            ViewGroup viewGroup = (FrameLayout) ((LinearLayout) formHolder.driveDetailsEditPanel.getChildAt(i)).getChildAt(3);
            if (viewGroup.getChildAt(0) instanceof EditText && viewGroup.getChildAt(0).getTag() instanceof Demo && ((Demo) viewGroup.getChildAt(0).getTag()).getId().equals(id)) {
                return ((Demo) viewGroup.getChildAt(0).getTag()).getSelected_position();
            }

        }

        return 0;

    }

    /**
     * Same walk as findEditText, but it accepts any TextView, so rows whose field is a plain
     * TextView tagged with a Demo can be found too. fillFromSwiftly calls it for "location" only
     * after findEditText returned null.
     */
    private TextView findTextView(String id) {

        for (int i = 0; i < formHolder.driveDetailsEditPanel.getChildCount(); i++) {

            ViewGroup viewGroup = (FrameLayout) ((LinearLayout) formHolder.driveDetailsEditPanel.getChildAt(i)).getChildAt(3);
            if (viewGroup.getChildAt(0) instanceof TextView && viewGroup.getChildAt(0).getTag() instanceof Demo && ((Demo) viewGroup.getChildAt(0).getTag()).getId().equalsIgnoreCase(id)) {
                return (TextView) viewGroup.getChildAt(0);

            }

        }

        return null;

    }

    /**
     * The argument is the swiftly button. getView set that button's tag to the vehicle text field,
     * and the cast on the next line depends on that tag. This handler serves the NUMBER
     * vehicle_name row.
     */
    private void openSwiftlyDialog(View view) {

        AutoCompleteTextView editText = (AutoCompleteTextView) view.getTag();
        // Empty text shows an error and opens no dialog.
        if (editText.getText().length() == 0) {
            editText.setError("Please, check this information");
            // setText fires the field's text watchers even when the text is already empty. The
            // row's watcher therefore runs its empty-text branch and stores an empty value.
            editText.setText("");
        } else {
                // Opens the dialog with the typed vehicle text. Its listener receives the swiftly
                // result through getData.
                SwiftlyDialogFragment.getInstance(activity, preferences, editText.getText().toString(),
                            new SwiftlyExecutor.SwiftlyListener() {
                                @Override
                                public void getData(SwiftlyData swiftlyData) {

                                    // clearSwiftlyFields and fillFromSwiftly each start an
                                    // AsyncTask with execute(), which runs tasks one after
                                    // another. The clearing pass and its empty comment land before
                                    // the fill writes new text and the data summary.
                                    clearSwiftlyFields();
                                    if (swiftlyData != null) {
                                        fillFromSwiftly(swiftlyData);
                                        Log.e("SwiftlyGetData", swiftlyData.toString());
                                    } else {
                                        // With no data, the linked fields stay cleared and the
                                        // assessment's comments are emptied. commentEdit was
                                        // already emptied by clearSwiftlyFields.
                                        assessment.setComments("");
                                    }
                                }
                            }).show(activity.getSupportFragmentManager(), "");

        }

    }

    /**
     * Same flow as openSwiftlyDialog: empty text shows an error, otherwise a clear-then-fill
     * through the swiftly dialog. This one is wired to the TEXT vehicle_name row's button.
     */
    private void openSwiftlyDialogForField(View view) {

        AutoCompleteTextView editText = (AutoCompleteTextView) view.getTag();
        if (editText.getText().length() == 0) {
            editText.setError("Please, check this information");
            editText.setText("");
        } else {
                SwiftlyDialogFragment.getInstance(activity, preferences ,editText.getText().toString(),
                        new SwiftlyExecutor.SwiftlyListener() {
                            @Override
                            public void getData(SwiftlyData swiftlyData) {

                                clearSwiftlyFields();
                                if (swiftlyData != null) {
                                    fillFromSwiftly(swiftlyData);
                                    Log.e("SwiftlyGetData", swiftlyData.toString());
                                } else {
                                    assessment.setComments("");
                                }
                            }
                        }).show(activity.getSupportFragmentManager(), "");

        }

    }

    /**
     * Item click for TEXT route_id rows. position is the detail index and index is the dropdown
     * entry. Only entries found in routeDetails are used. The text is split at its commas: with a
     * comma, the first two parts are passed to readRouteId, and without one the whole text is
     * passed with an empty second part. For "12,East" the lookup is readRouteId("12", "East"). The
     * stored value is the returned route id, not the displayed text.
     */
    private void onRouteSelected(int position, AdapterView<?> parent, View view, int index, long id) {

        TextView textView = findEditText("route_id");
        String itemName = parent.getItemAtPosition(index).toString();

        if (itemName.contains(",") && routeDetails.contains(itemName)) {
            // setText fires the route watcher first, which validates the same text and may already
            // store the id. The store on the next line writes the same id again.
            textView.setText(itemName);
            setDetailValue(position, databaseHelper.readRouteId(itemName.split(",")[0], itemName.split(",")[1]).getBytes());
        } else if (!itemName.contains(",") && routeDetails.contains(itemName)) {
            textView.setText(itemName);
            setDetailValue(position, databaseHelper.readRouteId(itemName.split(",")[0], "").getBytes());
        }
        // Closes the keyboard after a choice, using the dropdown's window token.
        inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
    }

    /**
     * monthOfYear comes from DatePicker and is 0-based, which formatDate expects. The same date
     * string is both stored and shown.
     */
    private void onDatePicked(int position, TextView textView, DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        String date = formatDate(year, monthOfYear, dayOfMonth);
        setDetailValue(position, date.getBytes());
        textView.setText(date);

    }

    /**
     * Opens on the stored day, or on today when the stored value is missing or does not parse.
     * DatePickerFragment extends the framework DialogFragment, so it is shown with the framework
     * fragment manager.
     */
    private void showDatePicker(int position, TextView textView, View view) {

        Calendar startDate = calendarFromBytes(getDetailValue(position));
        new DatePickerFragment(startDate, (view1, year, monthOfYear, dayOfMonth) ->
                onDatePicked(position, textView, view1, year, monthOfYear, dayOfMonth)).show(activity.getFragmentManager(), "preAssessmentDatePicker");

    }

    /**
     * Starts FindNearByActivity for result code 10001 when the device is online and GPS is on.
     * With GPS off it sends the user to the location settings screen instead. The extras are the
     * row's Demo and the adapter-wide location field, which the latest MAP row with a stored value
     * set; this method never reads the row's own stored value.
     */
    private void openFindNearby(Demo demo, View view) {

        if (connectionDetector.isConnectingToInternet()) {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // If the location service is unavailable, nothing happens and no message is shown.
            if (lm != null) {
                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsEnabled) {
                    Toast.makeText(activity, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                    Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(viewIntent);
                } else {
                    Intent mapIntent = new Intent(activity, FindNearByActivity.class);
                    mapIntent.putExtra("demo", demo);
                    mapIntent.putExtra("location", location);
                    activity.startActivityForResult(mapIntent, 10001);
                }
            }
        } else {
            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads a fresh list from the database for the given type, keeps it in the matching field and
     * attaches it as the dropdown. Comparisons ignore case. Any other type, such as "vehicleId",
     * falls through to getAllVehicles. Each call replaces the field, so the list the watchers
     * check is the one loaded by the most recently built row of that type.
     */
    private void setSuggestions(AutoCompleteTextView autoCompleteTextView, String type) {

        ArrayAdapter adapter;
        if (type.equalsIgnoreCase("UserId")) {
            userLabels = databaseHelper.getAllLabels(true);
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, userLabels);
        } else if (type.equalsIgnoreCase("UserName")) {
            userNames = databaseHelper.getAllName_Num();
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, userNames);
        } else if (type.equalsIgnoreCase("vehicle_type")) {
            vehicleIds = databaseHelper.getAllVehicles_Id();
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, vehicleIds);
        } else if (type.equalsIgnoreCase("vehicleTypeNull")) {
            vehicleNames = databaseHelper.getAllVehicles_Names();
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, vehicleNames);
        } else if(type.equalsIgnoreCase("route_id")){
            routeDetails = databaseHelper.getRouteDetails();
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, routeDetails);
        } else if (type.equalsIgnoreCase("SecondaryUserId")) {
            secondaryLabels = databaseHelper.getAllLabelsWithSecondaryID(true);
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, secondaryLabels);
        }
        else {
            allVehicles = databaseHelper.getAllVehicles();
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, allVehicles);
        }
        autoCompleteTextView.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first character typed.
        autoCompleteTextView.setThreshold(1);
    }

    /**
     * @param timeView          TextView to use for final label
     * @param hours             24-hour value of clock
     * @param minutes           value of the clock minutes
     * @param amPmAnnotation    annotation for period of day
     * @return                  final String representation
     */
    final String formatTime(TextView timeView, int hours, int minutes,
                                   int amPmAnnotation) {
        // Converts a 24-hour value to a 12-hour label and takes AM or PM from hours alone. Traces:
        // 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM. With hours 9 and minutes 5 the result
        // is "9:05 AM". Minutes under 10 get a leading zero, but hours do not.
        String stringTime;
        String annotation = "AM";
        if (hours > 12) {
            hours -= 12;
            annotation = "PM";
        } else if (hours == 0) {
            hours += 12;
        } else if (hours == 12) {
            annotation = "PM";
        }
        stringTime = hours + ":" + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + " "
                + annotation;
        // Writes the label into the view as well as returning it, so the caller can both show and
        // store the same string.
        timeView.setText(stringTime);
        return stringTime;
    }

    /**
     * Fills the linked form fields from swiftly data. A progress dialog is shown on the UI thread,
     * then a worker thread walks fieldIds, does the database lookups and posts each setText back
     * to the UI thread. Afterwards the dialog is closed and commentEdit gets the data's toString.
     * Each posted setText fires that field's watcher, so the assessment values are updated by the
     * rows themselves.
     */
    @SuppressLint("StaticFieldLeak")
    public void fillFromSwiftly(SwiftlyData swiftlyData) {

        new AsyncTask<Void, Void, Void>() {

            MaterialProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setTitle("vehicle detail");
                progressDialog.setMessage("Please wait!! fetching the vehicle detail..");
                progressDialog.show();
            }

            // doInBackground runs off the UI thread, so text changes are posted with
            // runOnUiThread. A null view means the form has no such row, and that field is
            // skipped.
            private void setEditText(EditText h, String str) {
                if (h != null) {
                    activity.runOnUiThread(() -> h.setText(str));
                }
            }

            private void setTextView(TextView h, String str) {
                if (h != null) {
                    activity.runOnUiThread(() -> h.setText(str));
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {

                for (int i = 0; i < fieldIds.length; i++) {
                    String fieldId = fieldIds[i];
                    switch (fieldId) {

                        // A name read by the data's driver id is put into the assessed_id field.
                        // That field's watcher then validates the text and updates the linked name
                        // fields.
                        case "assessed_id":
                            if (swiftlyData.getDriverId() != null && swiftlyData.getDriverId().length() > 0) {
                                EditText editText = findEditText(fieldId);
                                setEditText(editText, DatabaseManager.getInstance().getHelper().readPersonNameBySecondaryId(swiftlyData.getDriverId()));
                            }
                            break;

                        case "location":
                            // Both coordinates must be non-zero. They are joined as lat, space,
                            // comma, space, lon: 40.5 and -73.2 give "40.5 , -73.2". If no
                            // EditText row carries the id, a TextView row with it is tried
                            // instead.
                            if (swiftlyData.getLat() != 0 && swiftlyData.getLon() != 0) {

                                EditText edText = findEditText(fieldId);
                                if (edText != null) {
                                    setEditText(edText, swiftlyData.getLat() + " , " + swiftlyData.getLon());
                                } else {
                                    setTextView(findTextView(fieldId), swiftlyData.getLat() + " , " + swiftlyData.getLon());
                                }
                            }
                            break;
                        case "route_id":
                            // Route text is resolved through the database from the data's short
                            // name. The route_id row's watcher then accepts it only if it equals
                            // one of its suggestions.
                            if (swiftlyData.getRouteShortName() != null && swiftlyData.getRouteShortName().length() > 0) {
                                String routeName = DatabaseManager.getInstance().getHelper().getRouteWithDescFromSwiftly(swiftlyData.getRouteShortName());
                                EditText editText = findEditText(fieldId);
                                setEditText(editText, routeName);
                            }
                            break;
                        case "block":

                            // Block and direction values are copied verbatim when non-empty, and
                            // the watchers of those rows store them as typed.
                            if (swiftlyData.getBlockId() != null && swiftlyData.getBlockId().length() > 0) {
                                EditText editText = findEditText(fieldId);
                                setEditText(editText, swiftlyData.getBlockId());
                            }
                            break;
                        case "direction":
                            if (swiftlyData.getDirectionId() != null && swiftlyData.getDirectionId().length() > 0) {
                                EditText editText = findEditText(fieldId);
                                setEditText(editText, swiftlyData.getDirectionId());
                            }
                            break;
                        default:
                            break;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the loop. The dialog is closed before the comment is
                // overwritten with the whole data summary.
                progressDialog.dismiss();
                if (formHolder.commentEdit != null) {
                    formHolder.commentEdit.setText(swiftlyData.toString());
                }
            }
        }.execute();

    }

    /**
     * The deprecated Date constructor takes the year minus 1900 and a 0-based month. Month 0 with
     * day 5 therefore formats as "05-Jan-" followed by the four-digit year.
     */
    public String formatDate(int year, int month, int day) {
        return dateFormat.format(new Date(year - 1900, month, day));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public AssessmentFormDetail getItem(int arg0) {
        return details.get(arg0);
    }

    @Override
    public int getItemViewType(int arg0) {

        return arg0;
    }

    /**
     * Returns the stored bytes for the detail at position, or null when nothing has been stored.
     * Many rows treat null as "show the default", and INK rows also treat an empty array as no
     * drawing.
     */
    public byte[] getDetailValue(int position) {
        return assessment.getAssessmentDetailValue(getItem(position));
    }

    /**
     * Blanks the linked fields before new swiftly data arrives. Setting each field to "" fires its
     * watcher, so emptied values reach the assessment. Only EditText rows are found here, so a
     * location shown in a plain TextView keeps its text. The dialog and comment handling mirror
     * fillFromSwiftly.
     */
    @SuppressLint("StaticFieldLeak")
    public void clearSwiftlyFields() {

        new AsyncTask<Void, Void, Void>() {

            // Posts to the UI thread because doInBackground runs on a worker. A missing row gives
            // null and is skipped.
            private void setEditText(EditText h, String str) {
                if (h != null) {
                    activity.runOnUiThread(() -> h.setText(str));
                }
            }

            MaterialProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setTitle("vehicle detail");
                progressDialog.setMessage("Please wait!!.");
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // All five branches do the same thing. The "DriverName" entry matches none and is
                // not cleared here.
                for (int i = 0; i < fieldIds.length; i++) {
                    String fieldId = fieldIds[i];
                    if (fieldId.equals("assessed_id")) {
                        setEditText(findEditText(fieldId), "");
                    } else if (fieldId.equals("route_id")) {
                        setEditText(findEditText(fieldId), "");
                    } else if (fieldId.equals("location")) {
                        setEditText(findEditText(fieldId), "");
                    } else if (fieldId.equals("block")) {
                        setEditText(findEditText(fieldId), "");
                    } else if (fieldId.equals("direction")) {
                        setEditText(findEditText(fieldId), "");
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                if (formHolder.commentEdit != null) {
                    // The comment is emptied so that stale swiftly text does not stay after the
                    // fields were cleared.
                    formHolder.commentEdit.setText("");
                }
            }
        }.execute();

    }

    /**
     * Function for adding views from ListAdapter to another ViewGroup
     * @param viewGroup     ViewGroup for adapter content to get added
     * @param clear         should container be cleared before adding items? (if changes should be added only - false)
     */
    public void fillContainer(ViewGroup viewGroup, boolean clear) {
        // Without clear, rows are appended after the existing children, so calling this twice on
        // the same container shows every row twice.
        if (clear) {
            viewGroup.removeAllViews();
        }
        for (int i = 0; i < getCount(); i++) {
            // convertView is always null here, so each row is inflated fresh and gets its own new
            // listeners.
            viewGroup.addView(getView(i, null, viewGroup));
        }
    }

    /**
     * ChoiceCallback entry point. DateTimePickerFragment calls it with the formatted string and
     * the detail index it was given, and the string is stored as bytes.
     */
    @Override
    public void accept(String value, int position) {
        setDetailValue(position, value.getBytes());
    }

    /**
     * Every write in this class goes through here, keyed by the detail object at position. A null
     * value is passed through as is: the AssessorName row uses it on downloaded assessments.
     */
    public void setDetailValue(int position, byte[] value) {
        assessment.setAssessmentDetail(getItem(position), value);
    }

    @Override
    public int getCount() {
        return details.size();
    }

    /**
     * Builds one row: the label, the required marker and one field chosen by the detail type, then
     * by detail id. Each field is restored from the stored value before its listeners are
     * attached, so restoring text does not itself trigger the lookups. Lookup fields get a Demo
     * tag with id and position so that other rows' listeners can find and update them. The
     * finished field is added to inputFieldHolder, and the row is hidden when the detail is not
     * visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates with parent for layout params but does not attach, because the caller adds the
        // row.
        if (convertView == null) {
            rowView = inflater.inflate(rowLayoutId, parent, false);
        } else {
            rowView = convertView;
        }
        // INVISIBLE, not GONE, keeps the marker's space, so labels line up whether or not a field
        // is required.
        ImageView fieldIndicator = (ImageView) rowView.findViewById(R.id.requiredFieldIndicator);
        if (getItem(position).getRequired()) {
            fieldIndicator.setVisibility(View.VISIBLE);
        } else {
            fieldIndicator.setVisibility(View.INVISIBLE);
        }
        ((TextView) rowView.findViewById(R.id.textViewDetailName)).setText(getItem(position).getDetailName());
        // This FrameLayout is the row's fourth child that findEditText and the other lookups read.
        // The field added below becomes its first child.
        ViewGroup fieldContainer = (FrameLayout) rowView.findViewById(R.id.inputFieldHolder);
        View fieldView;
        switch (getItem(position).getDetailType()) {
            // Course spinner whose choices come from the database, using the detail's default
            // value as the key.
            case LIST:
                fieldView = inflater.inflate(R.layout.input_type_spinner, parent, false);
                fieldView.setTag("" + position);
                Spinner choicesList = (Spinner) fieldView;
                final ArrayList<Courses> courses = databaseHelper.getCourses(getItem(position).getDefaultValue());
                // On enrollsheet forms the course_list row gets a placeholder at index 0 with
                // course id "0". Its tag becomes the string "course_list" instead of the position.
                if (getItem(position).getDetailId().equalsIgnoreCase("course_list")
                        && assessment.getAssessmentForm().isEnrollsheet()) {
                    fieldView.setTag("course_list");
                    Courses c = new Courses();
                    c.setCourseId("0");
                    c.setCourseName("Select Course");
                    courses.add(0, c);
                }

                choicesList.setAdapter(new CourseAdapter(activity, courses, choicesList));

                // Spinner calls onItemSelected for its initial selection as well. The course at
                // index 0, or the placeholder name, is therefore stored as soon as the spinner
                // lays out, unless a stored answer selects another index. The name also goes to
                // the activity's selectedCourseName.
                choicesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long id) {
                        ((PostAssessmentActivity) activity).selectedCourseName = courses.get(arg2).getCourseName();
                        setDetailValue(position, courses.get(arg2).getCourseName().getBytes());
                        choicesList.setSelection(arg2);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // A stored course name selects the first course whose name matches, ignoring case.
                // With no match, the default first item stays selected.
                if (getDetailValue(position) != null) {
                    String answerStr = new String(getDetailValue(position));

                    for (Courses c : courses) {
                        if (c.getCourseName().equalsIgnoreCase(answerStr)) {
                            choicesList.setSelection(courses.indexOf(c));
                            break;
                        }
                    }
                }
                break;
            // Location picker row that shows the stored address. Its click opens MapActivity, and
            // the answer returns through the activity's result handling.
            case MAP:
                LinearLayout.LayoutParams linearParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                fieldView = inflater.inflate(R.layout.edittext_with_location, parent, false);

                final TextView locationEditText = (TextView) fieldView;
                locationEditText.setEms(10);

                locationEditText.setLayoutParams(linearParams);
                // Decoded once here and captured by the click listener, so each MAP row opens the
                // map with its own stored location.
                final Location rowLocation = getDetailValue(position) != null
                        ? new CommonFunctions().convertBytesToLocation(getDetailValue(position)) : null;
                if (getDetailValue(position) != null) {
                    // Also updates the shared location field that the bus stop handler sends on.
                    location = rowLocation;
                }
                if (rowLocation != null) {
                    locationEditText.setText(rowLocation.getAddress());
                }
                // The Demo tag lets findTextView locate this row by detail id. The map screen also
                // receives it as an extra so the answer can be matched to this id and position.
                Demo demo = new Demo();
                demo.setSelected_position(position);
                demo.setId(getItem(position).getDetailId());
                fieldView.setTag(demo);

                fieldView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The same checks as openFindNearby: offline shows a toast, GPS off opens
                        // the location settings, and otherwise the map starts for mapRequestCode.
                        if (connectionDetector.isConnectingToInternet()) {
                            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                            if (lm != null) {
                                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                                if (!gpsEnabled) {
                                    Toast.makeText(activity, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                                    Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(viewIntent);
                                } else {
                                    Intent mapIntent = new Intent(activity, MapActivity.class);
                                    mapIntent.putExtra("demo", demo);
                                    mapIntent.putExtra("location", rowLocation);
                                    activity.startActivityForResult(mapIntent, mapRequestCode);
                                }
                            }
                        } else {
                            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                break;
            // Shows how many entries the stored value holds, counting comma-separated parts.
            // "a,b,c" shows "Enrolled : 3", a value without a comma shows "Enrolled : 1", and an
            // empty value shows nothing. String.split drops trailing empty parts, so "a,b," counts
            // 2.
            case ENROLL:
                fieldView = inflater.inflate(R.layout.text_view_field_bg, parent, false);
                fieldView.setTag(position);
                final TextView enrollEditText = (TextView) fieldView;
                if (getDetailValue(position) != null) {
                    String answerStr = new String(getDetailValue(position));
                    if (answerStr.isEmpty()) {
                        enrollEditText.setText("");
                    } else {
                        if (answerStr.contains(",")) {
                            enrollEditText.setText("Enrolled : " + new String(getDetailValue(position)).split(",").length);
                        } else {
                            enrollEditText.setText("Enrolled : " + 1);
                        }
                    }
                }

                // Replaces the position tag set above with a Demo, so the enroll row can be found
                // by detail id.
                Demo demoObj = new Demo();
                demoObj.setSelected_position(position);
                demoObj.setId(getItem(position).getDetailId());
                fieldView.setTag(demoObj);

                fieldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet gets the assessment and this row's detail object, so what it
                        // does writes to the same answer this row displays.
                        PostAssessmentEnrollSheet postAssessmentEnrollSheet = new PostAssessmentEnrollSheet()
                                .newInstance(assessment, getItem(position), databaseHelper, preferences);
                        postAssessmentEnrollSheet.show(activity.getFragmentManager(), "dialog");
                    }
                });

                break;
            // Bus stop row that shows the stored address only when it is non-empty. The click goes
            // to openFindNearby.
            case BUS_STOP_MAP:
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                fieldView = inflater.inflate(R.layout.editext_bustop, parent, false);

                final TextView busStptextView = (TextView) fieldView;
                busStptextView.setEms(10);

                busStptextView.setLayoutParams(linearParams);

                // This local shadows the adapter-wide location field. Decoding here only sets the
                // label and leaves that field unchanged.
                Location location = null;
                if (getDetailValue(position) != null) {
                    location = new CommonFunctions().convertBytesToLocation(getDetailValue(position));
                }
                if (location != null) {
                    if (location.getAddress().length() > 0) {
                        busStptextView.setText(location.getAddress());
                    }
                }

                Demo demoBusStop = new Demo();
                demoBusStop.setSelected_position(position);
                demoBusStop.setId(getItem(position).getDetailId());
                fieldView.setTag(demoBusStop);
                fieldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFindNearby(demoBusStop, v);
                    }
                });
                break;

            // DATE rows show the stored text verbatim. The click is handled by
            // DatePickerClickListener, which is given this adapter, the position and the label.
            case DATE:
                fieldView = inflater.inflate(R.layout.date_input_field, parent, false);
                fieldView.setTag(position);
                final TextView datePickerButton = (TextView) fieldView;
                if (getDetailValue(position) != null) {
                    datePickerButton.setText(new String(getDetailValue(position)));
                }
                fieldView.setOnClickListener(new DatePickerClickListener(this, position, datePickerButton));
                break;
            // DATE_TIME row. The stored text is shown and also parsed into the shared
            // selectedDate, which the picker receives.
            case DATE_TIME:
                fieldView = inflater.inflate(R.layout.date_input_field, parent, false);
                fieldView.setTag(position);
                final TextView dateTimeInput = (TextView) fieldView;
                if (getDetailValue(position) != null) {
                    dateTimeInput.setText(new String(getDetailValue(position)));
                    String dateState = new String(getDetailValue(position));
                    try {
                        selectedDate = dateTimeFormat.parse(dateState);
                    } catch (ParseException e) {
                        FirebasePostException.postException(e);
                    }
                }
                fieldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // calendarFromBytes parses only the leading date part of the stored
                        // date-time text, which gives the picker's year, month and day. The chosen
                        // value comes back through accept on this adapter at this position.
                        Calendar selectableDate = calendarFromBytes(getDetailValue(position));
                        new DateTimePickerFragment(selectedDate, selectableDate, position, dateTimeInput, AssessmentFormAdapter2.this)
                                .show(activity.getFragmentManager(), "DateTimePicker");
                    }
                });

                break;
            // TIME row. With no stored value, the current time is formatted, shown and stored at
            // once, so the row has a value even if the user never opens the picker.
            case TIME:
                fieldView = inflater.inflate(R.layout.date_input_field, parent, false);
                fieldView.setTag(position);
                // This calendar is captured by TimePickerClickListener along with the label and
                // position.
                final Calendar cal = Calendar.getInstance();
                final TextView buttonTimePicker = (TextView) fieldView;
                if (getDetailValue(position) != null) {
                    buttonTimePicker.setText(new String(getDetailValue(position)));
                } else {
                    String time = formatTime(buttonTimePicker, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                            cal.get(Calendar.AM_PM));
                    setDetailValue(position, time.getBytes());
                }
                fieldView.setOnClickListener(new TimePickerClickListener(this, cal, buttonTimePicker, position));
                break;
            case INK:
                fieldView = inflater.inflate(R.layout.image_view_field, parent, false);
                fieldView.setTag(position);
                // A drawing is rendered only for a non-empty array. An empty array leaves the
                // layout's default image.
                if (getDetailValue(position) != null && getDetailValue(position).length != 0) { // Update image view
                    Utilities.setInkFieldBitmap(getDetailValue(position), fieldView);
                }
                fieldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inkInput = new Intent(activity, InkInputActivity.class);
                        inkInput.putExtra("tag", position);
                        byte[] rowInk = getDetailValue(position);
                        // A missing value and an empty array both become a null "value" extra.
                        inkInput.putExtra("value", rowInk != null && rowInk.length != 0 ? rowInk : null);
                        // InkInputActivity gets the row position as "tag" and this row's own ink.
                        // The result returns with code 201.
                        activity.startActivityForResult(inkInput, 201);
                    }
                });
                break;
            // NUMBER rows split by detail id: assessed_id, assessor_id, vehicle_name with or
            // without swiftly, route_id, block, and then a generic decimal field for any other id.
            case NUMBER:

                // Number-only autocomplete for the assessed person's id, linked to the DriverName
                // row.
                if (getItem(position).getDetailId().equalsIgnoreCase("assessed_id")) {

                    fieldView = inflater.inflate(R.layout.number_only_autocomplete, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    // The Demo tag replaces the position tag. findEditText and
                    // findSelectedPosition need a Demo to find this field.
                    fieldView.setTag(dm);

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserId");
                    if (getDetailValue(position) != null) {
                        autoCompleteTextView.setText(new String(getDetailValue(position)));
                    }
                    // Downloaded assessments keep this field read-only.
                    fieldView.setEnabled(!assessment.getDownloaded());

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Linked views are looked up on every change because the panel's
                            // children are the source of truth. A lookup that finds nothing
                            // returns null or 0.
                            driverNameView = findEditText("DriverName");
                            Integer driverNameView_position = findSelectedPosition("DriverName");
                            String assess_id_temp = "";
                            // A chosen suggestion has the form "id,rest"; the text before the
                            // first comma is the id. "1234,X" gives "1234".
                            if (s.toString().contains(",")) {
                                assess_id_temp = s.toString().substring(0, s.toString().indexOf(','));
                            }

                            assessedIdView = findEditText("assessed_id");

                            if (assessedIdView != null) {
                                if (s.toString().contains(",")) {
                                    // Typed text with a comma has three outcomes. With an unknown
                                    // id and text that is not a suggestion, the id part is stored,
                                    // an error is shown and the name is cleared. With a known id
                                    // and an exact suggestion, the bare id and the name are
                                    // stored. Anything else stores the whole text with an error
                                    // and a cleared name.
                                    if (databaseHelper.readId(assess_id_temp) == null && !userLabels.contains(s.toString())) {
                                        setDetailValue(position, assess_id_temp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                    } else if (databaseHelper.readId(assess_id_temp) != null && userLabels.contains(s.toString())) {
                                        String assessor_name_temp = databaseHelper.readName(assess_id_temp);
                                        assessedIdView.setError(null);
                                        // Setting this field's own text inside afterTextChanged
                                        // runs this watcher again with "1234". The second pass
                                        // takes the no-comma branch, finds the id and writes the
                                        // name and both values again, then stops because it sets
                                        // no text on this field.
                                        assessedIdView.setText(assess_id_temp);
                                        // If the DriverName row is the TEXT kind, setting its text
                                        // fires that row's watcher, which stores the name and
                                        // mirrors it into formHolder.driverName. The explicit
                                        // store below writes the same value.
                                        driverNameView.setText(assessor_name_temp);
                                        setDetailValue(position, assess_id_temp.getBytes());
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                    }
                                } else {

                                    // Without a comma the trimmed text is looked up directly. An
                                    // unknown id stores the text with an error and a cleared name;
                                    // a known id fills the name. Empty text stores an empty value,
                                    // clears the name and hides the keyboard.
                                    if (s.toString().trim().length() != 0) {

                                        if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            driverNameView.setText("");

                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        } else if (databaseHelper.readId(s.toString().trim()) != null) {

                                            String assessor_name_temp = databaseHelper.readName(s.toString().trim());
                                            assessedIdView.setError(null);
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, s.toString().trim().getBytes());

                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        }
                                    } else {

                                        setDetailValue(position, s.toString().trim().getBytes());
                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                }

                            }

                        }
                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("assessor_id")) {

                    fieldView = inflater.inflate(R.layout.number_only_autocomplete, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserId");
                    if (getDetailValue(position) != null) {
                        autoCompleteTextView.setText(new String(getDetailValue(position)));

                    } else if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                        autoCompleteTextView.setText(preferences.getString("ProxyUsername", ""));
                        setDetailValue(position, preferences.getString("ProxyUsername", "").getBytes());
                    }
                    fieldView.setEnabled(!assessment.getDownloaded());

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // The shared driverNameView field holds the AssessorName view here.
                            // Its name is reused and has nothing to do with drivers in this
                            // branch.
                            driverNameView = findEditText("AssessorName");
                            Integer driverNameView_position = findSelectedPosition("AssessorName");
                            String assessor_id_temp = "";
                            if (s.toString().contains(",")) {
                                assessor_id_temp = s.toString().substring(0, s.toString().indexOf(','));
                            }
                            assessedIdView = findEditText("assessor_id");

                            if (assessedIdView != null) {

                                // With an AssessorName row present, both id and name are kept in
                                // step, following the same rules as the assessed_id watcher.
                                if (driverNameView != null) {

                                    if (s.toString().contains(",")) {
                                        if (databaseHelper.readId(assessor_id_temp) == null && !userLabels.contains(s.toString())) {
                                            setDetailValue(position, assessor_id_temp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else if (databaseHelper.readId(assessor_id_temp) != null && userLabels.contains(s.toString())) {
                                            String assessor_name_temp = databaseHelper.readName(assessor_id_temp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(assessor_id_temp);
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, assessor_id_temp.getBytes());
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        }
                                    } else {

                                        if (s.toString().trim().length() != 0) {

                                            if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                                setDetailValue(position, s.toString().trim().getBytes());
                                                assessedIdView.setError("Please, check this information");

                                                driverNameView.setText("");

                                                setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            } else if (databaseHelper.readId(s.toString().trim()) != null) {
                                                String assessor_name_temp = databaseHelper.readName(s.toString().trim());
                                                assessedIdView.setError(null);
                                                driverNameView.setText(assessor_name_temp);
                                                setDetailValue(position, s.toString().trim().getBytes());

                                                setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            }
                                        } else {

                                            setDetailValue(position, s.toString().trim().getBytes());
                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                        }

                                    }
                                } else {

                                    // Without an AssessorName row only the id is validated and
                                    // stored. For a known suggestion the field text is reduced to
                                    // the bare id, which runs this watcher once more with that id.
                                    if (s.toString().contains(",")) {
                                        if (databaseHelper.readId(assessor_id_temp) == null && !userLabels.contains(s.toString())) {
                                            setDetailValue(position, assessor_id_temp.getBytes());
                                            if (assessedIdView != null) {
                                                assessedIdView.setError("Please, check this information");
                                            }

                                        } else if (databaseHelper.readId(assessor_id_temp) != null && userLabels.contains(s.toString())) {
                                            assessedIdView.setError(null);

                                            assessedIdView.setText(assessor_id_temp);
                                            setDetailValue(position, assessor_id_temp.getBytes());

                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        }
                                    } else {
                                        if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        } else if (databaseHelper.readId(s.toString().trim()) != null) {

                                            assessedIdView.setError(null);
                                            setDetailValue(position, s.toString().trim().getBytes());

                                        }
                                    }
                                    // Checked after the branches above. Empty text always ends
                                    // with an empty stored value and the keyboard hidden.
                                    if (s.toString().trim().length() == 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);
                                    }
                                }

                            }

                        }

                    });
                } else if (!swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    fieldView = inflater.inflate(R.layout.number_only_autocomplete, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    if (getDetailValue(position) != null) {
                        if (databaseHelper.readVehicleDetails(new String(getDetailValue(position))) != null) {
                            String vehicleName = databaseHelper.readVehicleDetails(new String(getDetailValue(position)));
                            vehicleName = vehicleName.substring(0, vehicleName.indexOf(','));
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(vehicleName);
                        } else {
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(new String(getDetailValue(position)));
                        }
                    }

                    // If the form has a vehicle_type detail anywhere, suggestions come from
                    // allVehicles through the "vehicleId" type, and the watcher keeps the
                    // vehicle_type row in step. Otherwise suggestions come from vehicleNames and
                    // only this field is handled.
                    if (detailIds.contains("vehicle_type")) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                        setSuggestions(autoCompleteTextView, "vehicleId");
                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                driverNameView = findEditText("vehicle_type");
                                Integer driverNameView_position = findSelectedPosition("vehicle_type");
                                String vehicleIdTemp = "";
                                if (s.toString().contains(",")) {
                                    vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                }
                                assessedIdView = findEditText("vehicle_name");

                                // With both rows present, the vehicle type text is updated along
                                // with the vehicle key. The else-if further down handles a form
                                // whose vehicle_type row is not in the panel.
                                if (driverNameView != null && assessedIdView != null) {

                                    if (s.toString().contains(",")) {
                                        // Same three outcomes as the id watchers. Only a known id
                                        // whose text equals a suggestion counts as valid, and in
                                        // that case a vehicle key is stored instead of the typed
                                        // text.
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            // Reducing the field to the bare id runs this watcher
                                            // again, and the second pass resolves the same vehicle
                                            // through the no-comma branch.
                                            assessedIdView.setText(vehicleIdTemp);
                                            driverNameView.setText(vehicleNameTemp);
                                            // The vehicle name may carry a label in square
                                            // brackets. "Bus 40[ABC]" splits into the name "Bus
                                            // 40" and the label "ABC". "Bus 40[]" keeps the label
                                            // empty, and a name without "[" is used whole with an
                                            // empty label.
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            // The id, name and label together select one vehicle
                                            // row. Its key, not the displayed text, becomes this
                                            // detail's value, while the type row gets the full
                                            // bracketed name.
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        }
                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                        driverNameView.setText("");

                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {

                                        String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }

                                        assessedIdView.setError(null);
                                        driverNameView.setText(vehicleNameTemp);
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.trim().getBytes());
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                    }
                                    // Runs after the chain, so empty text always ends with an
                                    // empty value, a cleared type and a hidden keyboard.
                                    if (s.toString().trim().length() == 0) {

                                        setDetailValue(position, s.toString().trim().getBytes());
                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                } else if (assessedIdView != null) {
                                    if (s.toString().contains(",")) {
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        }
                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                        assessedIdView.setError(null);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.trim().getBytes());

                                    }
                                    if (s.toString().trim().length() == 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }

                                }

                            }
                        });
                    } else {
                        // On forms without vehicle_type, suggestions and membership checks use
                        // vehicleNames. No other row is touched.
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                        setSuggestions(autoCompleteTextView, "vehicleTypeNull");

                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                assessedIdView = findEditText("vehicle_name");

                                if (assessedIdView != null) {

                                    if (s.toString().contains(",")) {
                                        String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !vehicleNames.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && vehicleNames.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            // When the key lookup returns null, the previously
                                            // stored value stays.
                                            if (uniqueRow != null) {
                                                setDetailValue(position, uniqueRow.getBytes());
                                            }
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        }
                                    } else if (s.toString().trim().length() != 0) {
                                        if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                            assessedIdView.setError(null);

                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                            if (uniqueRow != null) {
                                                setDetailValue(position, uniqueRow.trim().getBytes());
                                            } else {
                                                // When the key lookup returns null, the field's
                                                // current text is stored instead.
                                                setDetailValue(position, assessedIdView.getText().toString().trim().getBytes());

                                            }

                                        }
                                    } else {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }

                                }

                            }

                        });
                    }

                } else if (swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {

                    // Swiftly variant of the NUMBER vehicle_name field. The inflated root is a
                    // layout that holds the text field and a button, so the row's FrameLayout has
                    // no EditText as its first child and findEditText cannot reach this field. The
                    // watchers therefore use editText directly.
                    fieldView = inflater.inflate(R.layout.editext_swiftly_field, parent, false);
                    AutoCompleteTextView editText = fieldView.findViewById(R.id.autoText);
                    Button button = fieldView.findViewById(R.id.swiftlyButton);
                    // openSwiftlyDialog reads the text field back from this tag.
                    button.setTag(editText);
                    editText.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    editText.setTag(dm);
                    button.setOnClickListener(view -> openSwiftlyDialog(view));

                    if (getDetailValue(position) != null) {

                        if (databaseHelper.readVehicleDetails(new String(getDetailValue(position))) != null) {
                            String vehicleName = databaseHelper.readVehicleDetails(new String(getDetailValue(position)));
                            vehicleName = vehicleName.substring(0, vehicleName.indexOf(','));
                            editText.setText(vehicleName);
                        } else {
                            editText.setText(new String(getDetailValue(position)));
                        }

                    }
                    // Same split as the plain variant: with a vehicle_type detail on the form,
                    // suggestions come from allVehicles and the type row is kept in step.
                    // Otherwise vehicleNames is used and only this field changes.
                    if (detailIds.contains("vehicle_type")) {
                        setSuggestions(editText, "vehicleId");
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                EditText vehicleTypeView = findEditText("vehicle_type");
                                int vehicleTypePosition = findSelectedPosition("vehicle_type");
                                // The field is set directly because findEditText cannot find it in
                                // this layout.
                                assessedIdView = editText;

                                // The type row is optional. When it is missing, the else-if chains
                                // below validate and store this field alone.
                                if (vehicleTypeView != null) {

                                    if (s.toString().contains(",")) {
                                        String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        }
                                    } else if (s.toString().trim().length() != 0) {

                                        if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            vehicleTypeView.setText("");

                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {

                                            String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }

                                            assessedIdView.setError(null);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.trim().getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        }
                                    } else {

                                        setDetailValue(position, s.toString().trim().getBytes());
                                        vehicleTypeView.setText("");
                                        setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                } else if (s.toString().contains(",")) {
                                    String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                    if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                        setDetailValue(position, vehicleIdTemp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                    } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                        assessedIdView.setError(null);
                                        assessedIdView.setText(vehicleIdTemp);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.getBytes());
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    }
                                } else if (s.toString().trim().length() != 0) {
                                    if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                        assessedIdView.setError(null);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.trim().getBytes());

                                    }
                                } else {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                }

                            }
                        });
                    } else {
                        // On forms without vehicle_type the swiftly field checks vehicleNames,
                        // like the plain variant.
                        setSuggestions(editText, "vehicleTypeNull");

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                assessedIdView = editText;

                                // An exact suggestion with a known id stores the resolved key, and
                                // a null key keeps the old value. Anything else with a comma is
                                // stored as typed, with an error.
                                if (s.toString().contains(",")) {
                                    String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                    if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !vehicleNames.contains(s.toString())) {
                                        setDetailValue(position, vehicleIdTemp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                    } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && vehicleNames.contains(s.toString())) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                        assessedIdView.setError(null);
                                        assessedIdView.setText(vehicleIdTemp);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                        if (uniqueRow != null) {
                                            setDetailValue(position, uniqueRow.getBytes());
                                        }
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    }
                                } else if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    assessedIdView.setError("Please, check this information");

                                } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                    String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                    assessedIdView.setError(null);

                                    String vehicleName = vehicleNameTemp;
                                    String extraLabel = "";
                                    if (vehicleNameTemp.contains("[")) {
                                        vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                        if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                            extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                        }
                                    }
                                    String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                    if (uniqueRow != null) {
                                        setDetailValue(position, uniqueRow.trim().getBytes());
                                    } else {
                                        setDetailValue(position, assessedIdView.getText().toString().trim().getBytes());

                                    }

                                }
                                // Runs after the chain, so empty text always ends with an empty
                                // stored value and a hidden keyboard.
                                if (s.toString().trim().length() == 0) {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                }

                            }

                        });
                    }
                } else if (getItem(position).getDetailId().equalsIgnoreCase("route_id")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {

                        String routeValue = databaseHelper.readRoutesDetail(new String(getDetailValue(position)));
                        AutoCompleteTextView textView = (AutoCompleteTextView) fieldView;

                        textView.setText(routeValue);
                    } else {
                        // A non-empty default is shown and stored as given, without an id lookup.
                        if (!getItem(position).getDefaultValue().equalsIgnoreCase("")) {
                            AutoCompleteTextView textView = (AutoCompleteTextView) fieldView;
                            textView.setText(getItem(position).getDefaultValue());
                            setDetailValue(position, getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    AutoCompleteTextView c = (AutoCompleteTextView) fieldView;

                    setSuggestions(c, "route_id");

                    // routeDetails was just loaded by setSuggestions, so it is not null here.
                    Log.e("route_list", routeDetails.toString());

                    c.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            EditText textView = findEditText("route_id");
                            // Text is validated against the database and the suggestion list. Only
                            // valid text stores a route id. Invalid text only shows an error, and
                            // the earlier stored value stays.
                            if (textView != null && textView.getText() != null) {
                                if (s.toString().contains(",")) {

                                    // Text that has a comma but splits into fewer than two parts
                                    // changes nothing. "12," splits to ["12"] because split drops
                                    // trailing empty parts.
                                    if (s.toString().split(",").length > 1) {
                                        // The second part keeps any space after the comma and is
                                        // passed as is. The whole text must also equal a
                                        // suggestion.
                                        String routeId = databaseHelper.readRouteId(s.toString().split(",")[0],s.toString().split(",")[1]);
                                        if (routeId == null && !routeDetails.contains(s.toString())) {
                                            textView.setError("Please, check this information");
                                        } else if (routeId != null && routeDetails.contains(s.toString())) {
                                            setDetailValue(position, routeId.getBytes());
                                            textView.setError(null);
                                        } else {
                                            //Invalid data
                                            textView.setError("Please, check this information");
                                        }
                                    }

                                } else {
                                    String routeId = databaseHelper.readRouteId(s.toString(),"");
                                    if (routeId == null && !routeDetails.contains(s.toString())) {
                                        textView.setError("Please, check this information");
                                    } else if (routeId != null && routeDetails.contains(s.toString())) {
                                        setDetailValue(position, routeId.getBytes());
                                        textView.setError(null);
                                    } else {
                                        //Invalid data
                                        textView.setError("Please, check this information");
                                    }
                                }
                            }

                        }
                    });

                    // Item click with the same splitting and storing rules as onRouteSelected. The
                    // setText below runs the watcher first, which validates the same text.
                    c.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            TextView textView = findEditText("route_id");
                            String itemName = parent.getItemAtPosition(position1).toString();
                            if (textView != null) {
                                if (itemName.contains(",") && routeDetails.contains(itemName)) {
                                    textView.setText(itemName);
                                    String routeId = databaseHelper.readRouteId(itemName.split(",")[0], itemName.split(",")[1]);
                                    setDetailValue(position, routeId.getBytes());
                                } else if (!itemName.contains(",") && routeDetails.contains(itemName)) {
                                    textView.setText(itemName);
                                    String routeId = databaseHelper.readRouteId(itemName.trim().split(",")[0], "");
                                    setDetailValue(position, routeId.getBytes());
                                }
                            }
                            inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                        }
                    });

                } else if (getItem(position).getDetailId().equalsIgnoreCase("block")) {
                    // Block row. Every change is stored as typed, and the Demo tag lets the
                    // swiftly fill and clear passes find it.
                    fieldView = inflater.inflate(R.layout.number_only_autocomplete, parent, false);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        // Stores on every keystroke. The listener is attached after the restore
                        // above, so restoring does not write the value back.
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });
                } else {
                    // Generic NUMBER field for any other detail id.
                    fieldView = inflater.inflate(R.layout.text_input_field, parent, false);
                    final EditText numberEditText = (EditText) fieldView;
                    // numeric input allowing a decimal point
                    numberEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Tagged with the position only, so the Demo-based lookups never find this
                    // field.
                    fieldView.setTag(position);

                    if (getDetailValue(position) != null) {
                        numberEditText.setText(new String(getDetailValue(position)));
                    }
                    numberEditText.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });

                }
                break;
            case TEXT:

                // TEXT assessed_id. It keeps DriverName and, when present, the secondary_id row in
                // step with the typed id.
                if (getItem(position).getDetailId().equalsIgnoreCase("assessed_id")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserId");
                    if (getDetailValue(position) != null) {
                        autoCompleteTextView.setText(new String(getDetailValue(position)));

                    }
                    fieldView.setEnabled(!assessment.getDownloaded());

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            driverNameView = findEditText("DriverName");
                            Integer driverNameView_position = findSelectedPosition("DriverName");

                            // The secondary_id row is optional. When it is missing, the rest of
                            // the branch only skips the secondary updates.
                            EditText editText = findEditText("secondary_id");
                            int secondaryPosition=findSelectedPosition("secondary_id");

                            String assess_id_temp = "";
                            assessedIdView = findEditText("assessed_id");

                            if (assessedIdView != null) {
                                if (s.toString().contains(",")) {
                                    assess_id_temp = s.toString().substring(0, s.toString().indexOf(','));
                                    if (databaseHelper.readId(assess_id_temp) == null && !userLabels.contains(s.toString())) {
                                        setDetailValue(position, assess_id_temp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        if(editText!= null) {
                                            editText.setText("");
                                            setDetailValue(secondaryPosition, editText.getText().toString().getBytes());
                                        }

                                    } else if (databaseHelper.readId(assess_id_temp) != null && userLabels.contains(s.toString())) {
                                        // For a known id, the secondary id is looked up and both
                                        // shown and stored. An unknown id empties the secondary
                                        // row and its stored value.
                                        String secondaryId = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(assess_id_temp);
                                        if(secondaryId!=null&&editText != null)
                                        {
                                            editText.setText(secondaryId);
                                            setDetailValue(secondaryPosition, editText.getText().toString().getBytes());
                                        }
                                        String assessor_name_temp = databaseHelper.readName(assess_id_temp);
                                        assessedIdView.setError(null);
                                        // Reducing the field to the bare id runs this watcher
                                        // again, and the second pass takes the no-comma branch
                                        // with the same id.
                                        assessedIdView.setText(assess_id_temp);
                                        driverNameView.setText(assessor_name_temp);

                                        setDetailValue(position, assess_id_temp.getBytes());
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                    } else {
                                        if(editText != null) {
                                            editText.setText("");
                                            setDetailValue(secondaryPosition, editText.getText().toString().getBytes());
                                        }
                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                    }
                                } else {

                                    if (s.toString().trim().length() != 0) {

                                        if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            if(editText != null) {
                                                editText.setText("");
                                                setDetailValue(secondaryPosition, editText.getText().toString().getBytes());
                                            }
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            driverNameView.setText("");

                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        } else if (databaseHelper.readId(s.toString().trim()) != null) {
                                            // This lookup receives the untrimmed text, while the
                                            // name lookup just below trims it.
                                            String secondaryId = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(s.toString());
                                            if(secondaryId!=null&&editText != null)
                                            {
                                                editText.setText(secondaryId);
                                                setDetailValue(secondaryPosition, editText.getText().toString().getBytes());
                                            }
                                            String assessor_name_temp = databaseHelper.readName(s.toString().trim());
                                            assessedIdView.setError(null);
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, s.toString().trim().getBytes());

                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        }
                                    } else {
                                        // Only the setText is conditional. Clearing a non-empty
                                        // secondary field fires that row's watcher, which stores
                                        // the empty value and empties DriverName. An already empty
                                        // field is left alone so its watcher does not run.
                                        if(editText != null && editText.getText().toString().length()!=0)
                                        editText.setText("");
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        driverNameView.setText("");
                                        setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                }

                            }

                        }
                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("assessor_id")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserId");
                    if (getDetailValue(position) != null) {
                        autoCompleteTextView.setText(new String(getDetailValue(position)));

                    } else if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                        autoCompleteTextView.setText(preferences.getString("ProxyUsername", ""));
                        setDetailValue(position, preferences.getString("ProxyUsername", "").getBytes());
                    }
                    fieldView.setEnabled(!assessment.getDownloaded());

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            driverNameView = findEditText("AssessorName");
                            Integer driverNameView_position = findSelectedPosition("AssessorName");

                            assessedIdView = findEditText("assessor_id");

                            if (assessedIdView != null) {

                                if (driverNameView != null) {

                                    if (s.toString().contains(",")) {
                                        String assess_id_temp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readId(assess_id_temp) == null && !userLabels.contains(s.toString())) {
                                            setDetailValue(position, assess_id_temp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else if (databaseHelper.readId(assess_id_temp) != null && userLabels.contains(s.toString())) {
                                            String assessor_name_temp = databaseHelper.readName(assess_id_temp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(assess_id_temp);
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, assess_id_temp.getBytes());
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                        }
                                    } else {

                                        if (s.toString().trim().length() != 0) {

                                            if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                                setDetailValue(position, s.toString().trim().getBytes());
                                                assessedIdView.setError("Please, check this information");
                                                driverNameView.setText("");
                                                setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            } else if (databaseHelper.readId(s.toString().trim()) != null) {
                                                String assessor_name_temp = databaseHelper.readName(s.toString().trim());
                                                assessedIdView.setError(null);
                                                driverNameView.setText(assessor_name_temp);
                                                setDetailValue(position, s.toString().trim().getBytes());
                                                setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            }
                                        } else {

                                            setDetailValue(position, s.toString().trim().getBytes());
                                            driverNameView.setText("");
                                            setDetailValue(driverNameView_position, driverNameView.getText().toString().getBytes());

                                            inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                        }
                                    }
                                } else if (s.toString().contains(",")) {
                                    String assess_id_temp = s.toString().substring(0, s.toString().indexOf(','));
                                    if (databaseHelper.readId(assess_id_temp) == null && !userLabels.contains(s.toString())) {
                                        setDetailValue(position, assess_id_temp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                    } else if (databaseHelper.readId(assess_id_temp) != null && userLabels.contains(s.toString())) {
                                        assessedIdView.setError(null);
                                        assessedIdView.setText(assess_id_temp);
                                        setDetailValue(position, assess_id_temp.getBytes());
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    }
                                } else if (s.toString().trim().length() != 0) {
                                    if (databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    } else if (databaseHelper.readId(s.toString().trim()) != null) {
                                        assessedIdView.setError(null);
                                        setDetailValue(position, s.toString().trim().getBytes());
                                    }
                                } else {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                }

                            }
                        }

                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("DriverName")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    if (getDetailValue(position) != null) {
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                        autoCompleteTextView.setText(new String(getDetailValue(position)));
                    }
                    fieldView.setEnabled(!assessment.getDownloaded());

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserName");

                    // AutoCompleteTextView replaces this field's text with the chosen item before
                    // calling this handler, so the watcher below has already stored the raw item
                    // text.
                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            assessedIdView = findEditText("assessed_id");
                            Integer assessedIdPosition = findSelectedPosition("assessed_id");

                            EditText editText = findEditText("secondary_id");
                            driverNameView = findEditText("DriverName");
                            String itemName = parent.getItemAtPosition(position1).toString();
                            if (driverNameView != null) {
                                if (itemName.contains(",") && userNames.contains(itemName)) {
                                    // The id starts two characters after the first comma, which
                                    // skips a comma and one space: "X, 1234" gives "1234".
                                    String selcetedDriver = itemName.substring(itemName.indexOf(',') + 2);

                                    if (databaseHelper.readId(selcetedDriver) != null) {
                                        String assessor_name_temp = databaseHelper.readName(selcetedDriver);

                                        String secondaryId = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(selcetedDriver);
                                        if(secondaryId!=null&&editText != null)
                                        {
                                            // The secondary text is set for display only. That
                                            // row's watcher writes to the assessment only when its
                                            // text is empty.
                                            editText.setText(secondaryId);
                                        }
                                        if (assessor_name_temp != null) {
                                            // Setting the name runs this row's watcher, which
                                            // stores it and updates formHolder.driverName. The
                                            // explicit store that follows writes the same name.
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, assessor_name_temp.getBytes());
                                        }
                                        Log.e("Check_new", "" + selcetedDriver);
                                        // Setting the id runs the assessed_id watcher, which finds
                                        // the known id and writes the name and secondary id once
                                        // more.
                                        assessedIdView.setText(selcetedDriver);

                                        setDetailValue(assessedIdPosition, assessedIdView.getText().toString().getBytes());
                                    }
                                }
                            }
                            inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                        }

                    });
                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Runs for typed text and for text set by other rows, so the
                            // fragment's name view and the stored value follow every change.
                            if (formHolder.driverName != null)
                                formHolder.driverName.setText(s.toString());
                            setDetailValue(position, s.toString().getBytes());
                        }

                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("secondary_id")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);
                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);
                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "SecondaryUserId");
                    if (getDetailValue(position) != null) {
                        autoCompleteTextView.setText(new String(getDetailValue(position)));
                    } else {
                        if (!getItem(position).getDefaultValue().equalsIgnoreCase("")) {
                            autoCompleteTextView.setText(getItem(position).getDefaultValue());
                            setDetailValue(position, getItem(position).getDefaultValue().getBytes());

                        }
                    }
                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

                            driverNameView = findEditText("DriverName");
                            Integer driverPlace = findSelectedPosition("DriverName");
                            assessedIdView = findEditText("assessed_id");
                            Integer assessedPlace = findSelectedPosition("assessed_id");
                            String itemName = parent.getItemAtPosition(position1).toString();
                            if (itemName.contains(",")) {
                                // Items are read as at least three comma-separated parts: the
                                // first is stored as this row's value and the third is the person
                                // id. "S9,abc,1234" stores "S9" here and puts "1234" into
                                // assessed_id. Items with fewer than three parts only hide the
                                // keyboard.
                                String splitedItem[] =itemName.split(",");
                                if(splitedItem.length>2) {
                                    if (databaseHelper.readId(splitedItem[2]) == null && !secondaryLabels.contains(itemName)) {
                                        setDetailValue(position, splitedItem[0].getBytes());
                                        assessedIdView.setError("Please, check this information");
                                        assessedIdView.setText("");
                                        setDetailValue(assessedPlace, assessedIdView.getText().toString().getBytes());

                                    } else if (databaseHelper.readId(splitedItem[2]) != null && secondaryLabels.contains(itemName)) {
                                        String assessor_name_temp = databaseHelper.readName(splitedItem[2]);
                                        assessedIdView.setError(null);
                                        // Each setText on assessed_id fires its watcher. The field
                                        // ends showing the third part, and that is the text stored
                                        // at the assessed_id position.
                                        assessedIdView.setText(splitedItem[0]);
                                        driverNameView.setText(assessor_name_temp);
                                        assessedIdView.setText(splitedItem[2]);
                                        setDetailValue(assessedPlace, assessedIdView.getText().toString().getBytes());
                                        setDetailValue(position, splitedItem[0].getBytes());
                                        setDetailValue(driverPlace, driverNameView.getText().toString().getBytes());
                                    } else {

                                        setDetailValue(position, itemName.getBytes());
                                        assessedIdView.setError("Please, check this information");

                                        driverNameView.setText("");
                                        setDetailValue(driverPlace, driverNameView.getText().toString().getBytes());

                                    }
                                }

                            }
                            inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                        }

                    });

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Acts only when the field is emptied. Then it stores the empty text
                            // and clears DriverName, whose own watcher stores that empty name.
                            if (s.toString().trim().length() == 0) {
                                setDetailValue(position, s.toString().getBytes());
                                TextView textView=findEditText("DriverName");
                                if(textView!=null) {
                                    textView.setText("");
                                }
                            }
                        }

                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("AssessorName")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "UserName");
                    // On downloaded assessments the field is disabled and its value set to null.
                    // That happens before the restore check below, so the check sees null and the
                    // login-based prefill can apply.
                    if (assessment.getDownloaded()) {
                        fieldView.setEnabled(false);
                        setDetailValue(position, null);
                    } else {
                        fieldView.setEnabled(true);
                    }
                    if (getDetailValue(position) != null) {

                        autoCompleteTextView.setText(new String(getDetailValue(position)));
                    } else if (preferences.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                        autoCompleteTextView.setText(preferences.getString("user_logged_in", ""));
                        setDetailValue(position, preferences.getString("user_logged_in", "").getBytes());
                    }

                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

                            assessedIdView = findEditText("assessor_id");
                            Integer assessorPosition = findSelectedPosition("assessor_id");
                            driverNameView = findEditText("AssessorName");
                            String itemName = parent.getItemAtPosition(position1).toString();
                            if (driverNameView != null) {
                                if (itemName.contains(",") && userNames.contains(itemName)) {
                                    // The id is the text two characters after the first comma, as
                                    // in the DriverName handler. Setting assessor_id runs that
                                    // row's watcher, which validates the id again.
                                    if (databaseHelper.readId(itemName.substring(itemName.indexOf(',') + 2)) != null) {
                                        String assessor_name_temp = databaseHelper.readName(itemName.substring(itemName.indexOf(',') + 2));
                                        if (assessor_name_temp != null) {
                                            driverNameView.setText(assessor_name_temp);
                                            setDetailValue(position, assessor_name_temp.getBytes());
                                        }
                                        assessedIdView.setText(itemName.substring(itemName.indexOf(',') + 2));
                                        setDetailValue(assessorPosition, assessedIdView.getText().toString().getBytes());
                                    }
                                }
                            }
                            inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                        }

                    });

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Stores every change, including text written by the assessor_id
                            // watcher.
                            setDetailValue(position, s.toString().getBytes());
                        }

                    });
                } else if (!swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    if (getDetailValue(position) != null) {
                        if (databaseHelper.readVehicleDetails(new String(getDetailValue(position))) != null) {
                            String vehicleName = databaseHelper.readVehicleDetails(new String(getDetailValue(position)));
                            vehicleName = vehicleName.substring(0, vehicleName.indexOf(','));
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(vehicleName);
                        } else {
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(new String(getDetailValue(position)));
                        }
                    }

                    if (detailIds.contains("vehicle_type")) {

                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                        setSuggestions(autoCompleteTextView, "vehicleId");

                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                EditText vehicleTypeView = findEditText("vehicle_type");
                                int vehicleTypePosition = findSelectedPosition("vehicle_type");
                                assessedIdView = findEditText("vehicle_name");

                                // With both rows present, the type row is updated together with
                                // the stored vehicle key, as in the NUMBER variant.
                                if (assessedIdView != null && vehicleTypeView != null) {

                                    if (s.toString().contains(",")) {
                                        String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        }
                                    } else if (s.toString().trim().length() != 0) {

                                        if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());

                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }

                                            assessedIdView.setError(null);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.trim().getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        }
                                    } else {

                                        setDetailValue(position, s.toString().trim().getBytes());
                                        vehicleTypeView.setText("");
                                        setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                } else if (assessedIdView != null) {
                                    if (s.toString().contains(",")) {
                                        if (databaseHelper.readVehicleId("") == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, "".getBytes());
                                            assessedIdView.setError("Please, check this information");
                                        } else if (databaseHelper.readVehicleId("") != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName("");
                                            assessedIdView.setError(null);
                                            assessedIdView.setText("");
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId("", vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        }
                                    } else if (s.toString().trim().length() != 0) {
                                        if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                            assessedIdView.setError(null);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.trim().getBytes());

                                        }
                                    } else {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                }
                            }

                        });

                    } else {

                        // On forms without vehicle_type, typed text is checked against
                        // vehicleNames and only this field's value changes.
                        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                        setSuggestions(autoCompleteTextView, "vehicleTypeNull");
                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                assessedIdView = findEditText("vehicle_name");

                                if (assessedIdView != null) {

                                    if (s.toString().contains(",")) {
                                        String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !vehicleNames.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && vehicleNames.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            if (uniqueRow != null) {
                                                setDetailValue(position, uniqueRow.getBytes());
                                            }
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");

                                        }
                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                        assessedIdView.setError(null);

                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                        if (uniqueRow != null) {
                                            setDetailValue(position, uniqueRow.trim().getBytes());
                                        } else {
                                            setDetailValue(position, assessedIdView.getText().toString().trim().getBytes());

                                        }

                                    }
                                    if (s.toString().trim().length() == 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }

                                }

                            }

                        });
                    }

                } else if (swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {

                    fieldView = inflater.inflate(R.layout.editext_swiftly_field, parent, false);
                    AutoCompleteTextView editText = fieldView.findViewById(R.id.autoText);
                    Button button = fieldView.findViewById(R.id.swiftlyButton);
                    button.setTag(editText);
                    editText.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    editText.setTag(dm);
                    // The swiftly handler gets the button and reads the text field back from the
                    // button's tag.
                    button.setOnClickListener(view -> openSwiftlyDialogForField(view));

                    if (getDetailValue(position) != null) {

                        if (databaseHelper.readVehicleDetails(new String(getDetailValue(position))) != null) {
                            String vehicleName = databaseHelper.readVehicleDetails(new String(getDetailValue(position)));
                            vehicleName = vehicleName.substring(0, vehicleName.indexOf(','));
                            editText.setText(vehicleName);
                        } else {
                            editText.setText(new String(getDetailValue(position)));
                        }

                    }

                    if (detailIds.contains("vehicle_type")) {

                        setSuggestions(editText, "vehicleId");
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                EditText vehicleTypeView = findEditText("vehicle_type");
                                int vehicleTypePosition = findSelectedPosition("vehicle_type");
                                assessedIdView = editText;

                                // Type row present: the vehicle key and the full type name are
                                // stored together, as in the NUMBER swiftly variant.
                                if (vehicleTypeView != null) {

                                    if (s.toString().contains(",")) {
                                        String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                        if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !allVehicles.contains(s.toString())) {
                                            setDetailValue(position, vehicleIdTemp.getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && allVehicles.contains(s.toString())) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                            assessedIdView.setError(null);
                                            assessedIdView.setText(vehicleIdTemp);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }

                                            String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else {

                                            setDetailValue(position, s.toString().getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        }
                                    } else if (s.toString().trim().length() != 0) {

                                        if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                            setDetailValue(position, s.toString().trim().getBytes());
                                            assessedIdView.setError("Please, check this information");
                                            vehicleTypeView.setText("");
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());
                                        } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                            String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());

                                            String vehicleName = vehicleNameTemp;
                                            String extraLabel = "";
                                            if (vehicleNameTemp.contains("[")) {
                                                vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                                if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                    extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                                }
                                            }

                                            assessedIdView.setError(null);
                                            vehicleTypeView.setText(vehicleNameTemp);
                                            String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                            setDetailValue(position, uniqueRow.trim().getBytes());
                                            setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        }
                                    } else {

                                        setDetailValue(position, s.toString().trim().getBytes());
                                        vehicleTypeView.setText("");
                                        setDetailValue(vehicleTypePosition, vehicleTypeView.getText().toString().getBytes());

                                        inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                    }
                                } else if (s.toString().contains(",")) {
                                    if (databaseHelper.readVehicleId("") == null && !allVehicles.contains(s.toString())) {
                                        setDetailValue(position, "".getBytes());
                                        assessedIdView.setError("Please, check this information");
                                    } else if (databaseHelper.readVehicleId("") != null && allVehicles.contains(s.toString())) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName("");
                                        assessedIdView.setError(null);
                                        assessedIdView.setText("");
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId("", vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.getBytes());
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    }
                                } else if (s.toString().trim().length() != 0) {
                                    if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                        setDetailValue(position, s.toString().trim().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                        assessedIdView.setError(null);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                        setDetailValue(position, uniqueRow.trim().getBytes());

                                    }
                                } else {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                }

                            }
                        });
                    } else {
                        setSuggestions(editText, "vehicleTypeNull");

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                assessedIdView = editText;

                                // Without vehicle_type on the form, only this field is validated,
                                // and a null key lookup falls back to the field's own text.
                                if (s.toString().contains(",")) {
                                    String vehicleIdTemp = s.toString().substring(0, s.toString().indexOf(','));
                                    if (databaseHelper.readVehicleId(vehicleIdTemp) == null && !vehicleNames.contains(s.toString())) {
                                        setDetailValue(position, vehicleIdTemp.getBytes());
                                        assessedIdView.setError("Please, check this information");
                                    } else if (databaseHelper.readVehicleId(vehicleIdTemp) != null && vehicleNames.contains(s.toString())) {
                                        String vehicleNameTemp = databaseHelper.readVehicleName(vehicleIdTemp);
                                        assessedIdView.setError(null);
                                        assessedIdView.setText(vehicleIdTemp);
                                        String vehicleName = vehicleNameTemp;
                                        String extraLabel = "";
                                        if (vehicleNameTemp.contains("[")) {
                                            vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                            if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                                extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                            }
                                        }
                                        String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);
                                        if (uniqueRow != null) {
                                            setDetailValue(position, uniqueRow.getBytes());
                                        }
                                    } else {

                                        setDetailValue(position, s.toString().getBytes());
                                        assessedIdView.setError("Please, check this information");

                                    }
                                } else if (databaseHelper.readVehicleId(s.toString().trim()) == null && s.toString().trim().length() != 0) {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    assessedIdView.setError("Please, check this information");

                                } else if (databaseHelper.readVehicleId(s.toString().trim()) != null) {
                                    String vehicleNameTemp = databaseHelper.readVehicleName(s.toString().trim());
                                    assessedIdView.setError(null);

                                    String vehicleName = vehicleNameTemp;
                                    String extraLabel = "";
                                    if (vehicleNameTemp.contains("[")) {
                                        vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                        if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                            extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                        }
                                    }
                                    String uniqueRow = databaseHelper.readVehicleUniqueId(s.toString().trim(), vehicleName, extraLabel);
                                    if (uniqueRow != null) {
                                        setDetailValue(position, uniqueRow.trim().getBytes());
                                    } else {
                                        setDetailValue(position, assessedIdView.getText().toString().trim().getBytes());

                                    }

                                }
                                if (s.toString().trim().length() == 0) {
                                    setDetailValue(position, s.toString().trim().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(assessedIdView.getApplicationWindowToken(), 0);

                                }

                            }

                        });
                    }
                } else if (getItem(position).getDetailId().equalsIgnoreCase("vehicle_type")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dm = new Demo();
                    dm.setSelected_position(position);
                    dm.setId(getItem(position).getDetailId());
                    fieldView.setTag(dm);

                    if (getDetailValue(position) != null) {
                        if (databaseHelper.readVehicleDetails(new String(getDetailValue(position))) != null) {
                            String vehicleName = databaseHelper.readVehicleDetails(new String(getDetailValue(position)));
                            vehicleName = vehicleName.substring(vehicleName.indexOf(',') + 1);
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(vehicleName);
                        } else {
                            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                            autoCompleteTextView.setText(new String(getDetailValue(position)));
                        }
                    }

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) fieldView;
                    setSuggestions(autoCompleteTextView, "vehicle_type");

                    // For an item of the form "name, id", the id is the text two characters after
                    // the first comma. The type field's text is replaced with the full bracketed
                    // vehicle name.
                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

                            TextView vehicleNameView = findEditText("vehicle_name");
                            Integer vehicleNamePosition = findSelectedPosition("vehicle_name");
                            assessedIdView = findEditText("vehicle_type");
                            String itemName = parent.getItemAtPosition(position1).toString();
                            if (assessedIdView != null && itemName.contains(",") && vehicleIds.contains(itemName)
                                    && databaseHelper.readVehicleId(itemName.substring(itemName.indexOf(',') + 2)) != null) {
                                String vehicleNameTemp = databaseHelper.readVehicleName(itemName.substring(itemName.indexOf(',') + 2));

                                assessedIdView.setText(vehicleNameTemp);
                                String vehicleIdTemp = itemName.substring(itemName.indexOf(',') + 2).trim();
                                String vehicleName = vehicleNameTemp;
                                String extraLabel = "";
                                if (vehicleNameTemp.contains("[")) {
                                    vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                    if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                        extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                    }
                                }

                                // Name and bracket label are parsed the same way as in the
                                // vehicle_name watchers. The resulting key goes to the
                                // vehicle_name position when that row exists, and to this row
                                // otherwise.
                                String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);

                                if (vehicleNameView != null) {
                                    // Setting the vehicle_name text fires that row's watcher,
                                    // which runs its own validation on the bare id.
                                    vehicleNameView.setText(itemName.substring(itemName.indexOf(',') + 2));
                                    setDetailValue(vehicleNamePosition, uniqueRow.getBytes());
                                    setDetailValue(position, assessedIdView.getText().toString().getBytes());
                                } else {
                                    setDetailValue(position, uniqueRow.getBytes());

                                }
                            }
                            inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
                        }

                    });

                    autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            TextView vehicleNameView = findEditText("vehicle_name");
                            Integer vehicleNamePosition = findSelectedPosition("vehicle_name");
                            assessedIdView = findEditText("vehicle_type");

                            String itemName = s.toString();
                            // Acts only when the typed text is exactly a suggestion. The setText
                            // just below runs this watcher again with the vehicle name, which
                            // passes only if that name is itself a suggestion.
                            if (assessedIdView != null && itemName.contains(",") && vehicleIds.contains(itemName)
                                    && databaseHelper.readVehicleId(itemName.substring(itemName.indexOf(',') + 2)) != null) {
                                String vehicleNameTemp = databaseHelper.readVehicleName(itemName.substring(itemName.indexOf(',') + 2));

                                assessedIdView.setText(vehicleNameTemp);
                                String vehicleIdTemp = itemName.substring(itemName.indexOf(',') + 2).trim();
                                String vehicleName = vehicleNameTemp;
                                String extraLabel = "";
                                if (vehicleNameTemp.contains("[")) {
                                    vehicleName = vehicleNameTemp.substring(0, vehicleNameTemp.indexOf('['));
                                    if (vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']')).length() > 0) {
                                        extraLabel = vehicleNameTemp.substring(vehicleNameTemp.indexOf('[') + 1, vehicleNameTemp.indexOf(']'));
                                    }
                                }

                                String uniqueRow = databaseHelper.readVehicleUniqueId(vehicleIdTemp, vehicleName, extraLabel);

                                if (vehicleNameView != null) {
                                    vehicleNameView.setText(itemName.substring(itemName.indexOf(',') + 2));
                                    setDetailValue(vehicleNamePosition, uniqueRow.getBytes());
                                } else {
                                    setDetailValue(position, uniqueRow.getBytes());

                                }
                            }
                        }
                    });

                } else if (getItem(position).getDetailId().equalsIgnoreCase("route_id")) {
                    fieldView = inflater.inflate(R.layout.number_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {

                        String routeValue = databaseHelper.readRoutesDetail(new String(getDetailValue(position)));
                        AutoCompleteTextView textView = (AutoCompleteTextView) fieldView;
                        textView.setText(routeValue);
                    } else {
                        if (!getItem(position).getDefaultValue().equalsIgnoreCase("")) {
                            AutoCompleteTextView textView = (AutoCompleteTextView) fieldView;
                            textView.setText(getItem(position).getDefaultValue());

                            setDetailValue(position, getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    AutoCompleteTextView c = (AutoCompleteTextView) fieldView;

                    setSuggestions(c, "route_id");

                    Log.e("route_list", routeDetails.toString());

                    c.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            EditText textView = findEditText("route_id");
                            findSelectedPosition("route_id");
                            if (textView != null && textView.getText() != null) {
                                if (s.toString().contains(",")) {

                                    if (s.toString().split(",").length > 1) {
                                        String routeId = databaseHelper.readRouteId(s.toString().split(",")[0],s.toString().split(",")[1]);
                                        if (routeId == null && !routeDetails.contains(s.toString())) {
                                            textView.setError("Please, check this information");
                                        } else if (routeId != null && routeDetails.contains(s.toString())) {
                                            setDetailValue(position, routeId.getBytes());
                                            textView.setError(null);
                                        } else {
                                            //Invalid data
                                            textView.setError("Please, check this information");
                                        }
                                    }

                                } else {
                                    String routeId = databaseHelper.readRouteId(s.toString(),"");
                                    if (routeId == null && !routeDetails.contains(s.toString())) {
                                        textView.setError("Please, check this information");
                                    } else if (routeId != null && routeDetails.contains(s.toString())) {
                                        setDetailValue(position, routeId.getBytes());
                                        textView.setError(null);
                                    } else {
                                        //Invalid data
                                        textView.setError("Please, check this information");
                                    }
                                }
                            }

                        }
                    });

                    // position is captured from getView, so onRouteSelected stores to this row
                    // while position1 picks the dropdown entry.
                    c.setOnItemClickListener((parent1, view, position1, id) ->
                            onRouteSelected(position,parent1, view, position1, id));

                } else if (getItem(position).getDetailId().equalsIgnoreCase("btw_hrs")) {
                    fieldView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });

                } else if (getItem(position).getDetailId().equalsIgnoreCase("in_service_hrs")) {
                    fieldView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("class_hrs")) {
                    fieldView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    fieldView.setTag(position);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });
                } else if (getItem(position).getDetailId().equalsIgnoreCase("Date")) {
                    fieldView = inflater.inflate(R.layout.date_input_field, parent, false);
                    fieldView.setTag(position);
                    final TextView datePickerButton1 = (TextView) fieldView;
                    if (getDetailValue(position) != null) {
                        datePickerButton1.setText(new String(getDetailValue(position)));
                    }
                    fieldView.setOnClickListener((View view) -> showDatePicker(position, datePickerButton1, view));
                } else if (getItem(position).getDetailId().equalsIgnoreCase("location")) {

                    fieldView = inflater.inflate(R.layout.text_input_field, parent, false);

                    Demo dmRoute = new Demo();
                    dmRoute.setSelected_position(position);
                    dmRoute.setId(getItem(position).getDetailId());
                    fieldView.setTag(dmRoute);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });

                } else if (getItem(position).getDetailId().equalsIgnoreCase("direction")) {

                    fieldView = inflater.inflate(R.layout.text_input_field, parent, false);

                    Demo direction = new Demo();
                    direction.setSelected_position(position);
                    direction.setId(getItem(position).getDetailId());
                    fieldView.setTag(direction);

                    if (getDetailValue(position) != null) {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });

                } else if (!getItem(position).getValue().equals("")) {
                    fieldView = inflater.inflate(R.layout.input_type_spinner, parent, false);
                    fieldView.setTag(position);
                    Spinner spinner = (Spinner) fieldView;
                    String items = getItem(position).getValue();
                    final ArrayList<String> itemList = new ArrayList<>();
                    itemList.addAll(Arrays.asList(items.split(",")));
                    spinner.setAdapter(new ArrayAdapter(activity, R.layout.spinner_row, itemList));
                    if (getDetailValue(position) != null) {
                        String answerStr = new String(getDetailValue(position));
                        // A stored answer that is not in the list is appended as an extra last
                        // item and selected, so it stays visible instead of being replaced by the
                        // first choice.
                        if (itemList.contains(answerStr)) {
                            spinner.setSelection(itemList.indexOf(answerStr));
                        } else {
                            itemList.add(answerStr);
                            spinner.setSelection(itemList.size() - 1);
                        }
                    }
                    // Selection handling is left to SpinnerItemSelectedListener, which is given
                    // this adapter, the choice list, the inflater, the spinner and the position.
                    spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, itemList, inflater, spinner, position));
                } else {

                    // Fallback free-text field. When nothing is stored, the detail's default is
                    // shown and stored at once, so the field has a value before any edit.
                    fieldView = inflater.inflate(R.layout.text_input_field, parent, false);
                    fieldView.setTag(position);

                    if (getDetailValue(position) == null) {
                        ((EditText) fieldView).setText(getItem(position).getDefaultValue());
                        setDetailValue(position, getItem(position).getDefaultValue().getBytes());
                    } else {
                        ((EditText) fieldView).setText(new String(getDetailValue(position)));
                    }

                    ((EditText) fieldView).addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            setDetailValue(position, s.toString().getBytes());
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }

                    });

                }
                break;
            // A detail type without a case here hides the whole row.
            default:
                rowView.setVisibility(View.GONE);
                fieldView = null;
                break;
        }
        fieldContainer.addView(fieldView);
        // Hidden rows stay in the panel, so id lookups still find them and their watchers still
        // write values.
        if (!getItem(position).ismVisible()) {
            rowView.setVisibility(View.GONE);
        }
        return rowView;
    }

    @Override
    public int getViewTypeCount() {

        return 0;
    }

    @Override
    public long getItemId(int arg0) {
        // Each row's id is the detail's own id, which is what hasStableIds promises to callers.
        return details.get(arg0).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return details.isEmpty();
    }

    /**
     * Observers are never kept or notified. The container changes only through fillContainer.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {

    }

    @Override
    public boolean isEnabled(int arg0) {
        return true;
    }

    /**
     * Date picker dialog that holds the start day and the listener passed in by its opener. These
     * live only in fields, which is why onCreate checks for the listener.
     */
    public static class DatePickerFragment extends DialogFragment {

        int year;
        int month;
        int day;
        DatePickerDialog.OnDateSetListener dateSetListener = null;

        public DatePickerFragment() {
        }

        public DatePickerFragment(Calendar cal, DatePickerDialog.OnDateSetListener dateSetListener) {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            this.dateSetListener = dateSetListener;
            // Calling setStyle in the constructor applies the style before the dialog is created.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (dateSetListener == null) dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The listener receives a 0-based month, matching what formatDate expects.
            return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light, dateSetListener, year, month, day);
        }

    }

    /**
     * Time picker dialog that starts at the calendar's hour and minute. The false flag shows a
     * 12-hour clock with AM/PM.
     */
    public static class TimePickerFragment extends DialogFragment {

        TimePickerDialog.OnTimeSetListener timeSetListener = null;
        private int hour;
        private int minute;

        public TimePickerFragment() {
        }

        public TimePickerFragment(Calendar cal, TimePickerDialog.OnTimeSetListener timeSetListener) {
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            this.timeSetListener = timeSetListener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (timeSetListener == null) dismiss();
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, timeSetListener, hour, minute,
                    false);
        }
    }

    /**
     * Static, with its own dateTimeFormat in the adapter's pattern, so stored and displayed
     * strings share one pattern.
     */
    public static class DateTimePickerFragment extends DialogFragment {

        /**
         * Uses the same pattern as the adapter's dateTimeFormat.
         */
        private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        int year;
        int month;
        int dayOfMonth;
        /**
         * The label to update. Its current text is also what initPickers parses for the starting
         * values.
         */
        TextView targetView;
        ChoiceCallback callback = null;
        int detailIndex;
        Date initialDate;

        public DateTimePickerFragment() {
        }

        /**
         * Holds the opener's label, the detail index and the callback. Nothing here is saved to a
         * Bundle.
         */
        public DateTimePickerFragment(Date initialDate, Calendar cal, int detailIndex, TextView targetView,
                                             ChoiceCallback cb) {
            this.targetView = targetView;
            this.initialDate = initialDate;
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            callback = cb;
            this.detailIndex = detailIndex;
        }

        /**
         * The deprecated Date constructor takes the year minus 1900, a 0-based month and a 24-hour
         * clock. Month 0, hour 14 and minute 5 format as "-Jan-" with "02:05 PM".
         */
        private String formatDateTime(int year, int month, int dayOfMonth, int hours, int minutes) {
            return dateTimeFormat.format(new Date(year - 1900, month, dayOfMonth, hours, minutes));
        }

        /**
         * Starting values come from the label's current text. When that text does not parse, the
         * pickers keep their own defaults, which the layout decides.
         */
        private void initPickers(View view) {
            DatePicker datePicker = view.findViewById(R.id.datePicker);
            TimePicker timePicker = view.findViewById(R.id.timePicker);
            Button btn_cancel = view.findViewById(R.id.btn_cancel);
            Button btn_done = view.findViewById(R.id.btn_done);
            if (targetView != null) {

                Calendar cal = Calendar.getInstance();
                Date existingTime = null;
                try {
                    existingTime = dateTimeFormat.parse(targetView.getText().toString());
                    cal.setTime(existingTime);
                } catch (ParseException e) {
                    FirebasePostException.postException(e);
                }
                // no parsable value yet: keep the pickers' current date and time
                if (existingTime != null) {
                    cal.setTime(existingTime);
                    // The time picker expects a 24-hour hour, so "HH" is used even though the
                    // stored text is in 12-hour form.
                    String time24 = new SimpleDateFormat("HH", Locale.getDefault()).format(cal.getTime());
                    String min = new SimpleDateFormat("mm", Locale.getDefault()).format(cal.getTime());
                    timePicker.setCurrentHour(Integer.valueOf(time24));
                    timePicker.setCurrentMinute(Integer.valueOf(min));
                    String dayDate = (String) DateFormat.format("dd", existingTime);
                    String monthDate = (String) DateFormat.format("MM", existingTime);
                    String yearDate = (String) DateFormat.format("yyyy", existingTime);
                    // "MM" is 1-based, while DatePicker months are 0-based, hence the minus one.
                    datePicker.updateDate(Integer.valueOf(yearDate), Integer.valueOf(monthDate) - 1, Integer.valueOf(dayDate));
                }

            }
            btn_done.setOnClickListener(view1 -> onDoneClicked(datePicker, timePicker, view1));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });

        }

        /**
         * Formats the chosen date and time, shows it in the label and hands it to the callback
         * with the detail index. For the adapter, that call stores it at the row's position.
         */
        private void onDoneClicked(DatePicker datePicker, TimePicker timePicker, View view) {
            String dateString = formatDateTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            if (targetView != null) {
                targetView.setText(dateString);
            }
            if (callback != null) {
                callback.accept(dateString, detailIndex);
            }
            getDialog().dismiss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (callback == null) dismiss();
            // setStyle must run before the dialog is created, and onCreate comes before
            // onCreateView.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.dateTimeTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflated without a parent, so the root's layout parameters from the layout file are
            // not applied.
            View fragmentView = inflater.inflate(R.layout.date_time_picker, null, false);
            initPickers(fragmentView);
            return fragmentView;
        }

    }

}

/*
 * Builds a dialog form from a logger tab's field definitions and posts the filled-in values to the
 * event logger service as a new event. onCreateView adds one label and one input view per TabField
 * to formLayout, and tags each input with its TabField. It can also add comments, category and
 * status inputs, then a submit button. The button first checks the category and status spinners,
 * shows the saving dialog and calls loadEventCount. When that count request succeeds,
 * collectAndSubmit reads every tagged view back into an EventLog and submitEvent sends it; a
 * success response closes the form and tells the host through EventAddedListener. eventCount and
 * the three matrix-cell fields are shared between these steps and the risk-matrix dialog
 * callbacks.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.matrix.CellViewHolder;
import app.assessment.matrix.RiskMatrixDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.EventLogger.model.Category;
import com.pelnerel.trackitassessment.EventLogger.model.EventLog;
import com.pelnerel.trackitassessment.EventLogger.model.Location;
import com.pelnerel.trackitassessment.EventLogger.model.LoggerTab;
import com.pelnerel.trackitassessment.EventLogger.model.Status;
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITableViewListener so that the RiskMatrixDialog opened for a matrix field can report
 * cell taps to onCellClicked. The host activity must implement EventAddedListener, or onAttach
 * throws.
 */
public class AddEventFragment extends DialogFragment implements ITableViewListener {
    /**
     * Read from the "TabObject" argument in onCreate. Its fields decide which views onCreateView
     * builds. Its id, name and code go into the count query, the payload and the document number.
     */
    private LoggerTab tab;
    /**
     * categorySpinner and statusSpinner stay null when the tab has no category or status, and the
     * submit button uses that null to skip the matching check. dropdownSpinner holds only the last
     * Dropdown field built.
     */
    Spinner dropdownSpinner, categorySpinner, statusSpinner;
    /**
     * Map field views in build order. A view's position here equals the mapViewIndex its click
     * handler passes to the map activity, which lets onActivityResult find the view again.
     */
    ArrayList<TextView> mapFields = new ArrayList<>();
    ArrayList<TextView> fileFields = new ArrayList<>();
    /**
     * firstMatrixCell is the confirmed cell for the field named "riskmatrix", and secondMatrixCell
     * serves every other matrix field. pendingMatrixCell is the cell tapped in the open dialog,
     * and it is copied to one of them only when the user confirms.
     */
    MatrixCellData firstMatrixCell, secondMatrixCell, pendingMatrixCell;
    /**
     * Holder whose tick image is showing; onCellClicked hides this tick when a different cell is
     * tapped.
     */
    CellViewHolder selectedHolder;
    LinearLayout formLayout;
    private DatabaseHelper databaseHelper;
    /**
     * Number of today's events for this tab, as reported by loadEventCount; generateEventId adds
     * one to it.
     */
    private int eventCount;
    /**
     * US locale keeps the month abbreviation in English whatever the device language, so
     * dateTimeFormat can parse the strings built from it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    /**
     * Shared by submitEvent and convertDatesToUtc. The time zone is set to GMT before each use,
     * and the trailing Z is a literal, not a zone pattern.
     */
    final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    private final SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private RiskMatrixDialog matrixDialog;
    /**
     * savingDialog is created anew on each accepted submit tap and dismissed on any failure or on
     * a successful save. showLoading only acts when loadingDialog is non-null.
     */
    private MaterialProgressDialog loadingDialog, savingDialog;
    SharedPreferences prefs;
    ConnectionDetector connectionDetector;
    /**
     * The autocomplete field whose text changed most recently; each watcher stores its own field
     * here before setting or clearing the error.
     */
    private AutoCompleteTextView activeAutoComplete;
    /**
     * Only endDate gets an initial value. loadEventCount overwrites both with local day bounds,
     * and convertDatesToUtc replaces them in place with UTC ISO strings.
     */
    String startDate, endDate = "";
    EventAddedListener listener;

    /**
     * The host gets the tab name only after the server has confirmed the save.
     */
    public interface EventAddedListener {
        void onEventAdded(String tabName);
    }

    // Document number: tab code, today's date and the next sequence number of the day
    private String generateEventId() {
        String tabCode = tab.getTabCode();
        // Formatted in the device's default time zone, giving six digits: two each for year, month
        // and day.
        String datePart = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        // Example: if the server reported 4 events today, counter is 5 and the result is
        // "<tabCode>-<yyMMdd>-5". The value depends on loadEventCount having set eventCount first.
        int counter = (eventCount + 1);
        return tabCode + "-" + datePart + "-" + counter;
    }

    /**
     * Opens the date picker seeded with cal and writes the chosen day into dateView in dateFormat.
     */
    private void showDatePicker(final Calendar cal, final TextView dateView, View shiftDateText) {
        EventLoggerFragment.DatePickerFragment datePickerFragment = new EventLoggerFragment.DatePickerFragment(cal,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // The Date constructor counts years from 1900 and months from 0, and
                        // DatePicker also gives a 0-based month, so month index 2 becomes March.
                        // The time part is midnight local time.
                        Date date = new Date(year - 1900, month, dayOfMonth);
                        String selectedDate = dateFormat.format(date);

                        dateView.setText(selectedDate);
                    }
                });
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "eventLogDatePicker");
    }


    /**
     * type selects the source list. The list is also stored on EventsLoggerActivity so that the
     * field's TextWatcher checks typed text against the same entries the dropdown shows. For any
     * other type no adapter is set, but the threshold still is.
     */
    private void setupAutoComplete(AutoCompleteTextView autoComplete, String type) {
        EventsLoggerActivity.FilterableArrayAdapter adapter = null;
        // Type names match case-insensitively. Each branch refreshes the matching static list on
        // EventsLoggerActivity from the database before building the adapter, so the list is
        // reloaded every time a field is built.
        if (type.equalsIgnoreCase("UserId")) {
            EventsLoggerActivity.userNames = databaseHelper.getAllUsersWithIds(true);
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(),
                    R.layout.logger_spinner_item, EventsLoggerActivity.userNames);
        } else if (type.equalsIgnoreCase("vehicle_name")) {
            EventsLoggerActivity.vehicleNames = databaseHelper.getLoggerVehicles_Names();
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(),
                    R.layout.logger_spinner_item, EventsLoggerActivity.vehicleNames);
        } else if (type.equalsIgnoreCase("route_id")) {
            EventsLoggerActivity.routeNames = databaseHelper.getLoggerRouteDetails();
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(),
                    R.layout.logger_spinner_item, EventsLoggerActivity.routeNames);
        }
        if (adapter != null) {
            autoComplete.setAdapter(adapter);
        }
        // Suggestions appear after the first typed character.
        autoComplete.setThreshold(1);
    }
    /**
     * The tab travels as a Serializable argument rather than a constructor parameter, because the
     * fragment framework keeps argument bundles across recreation; onCreate reads it back under
     * the same key.
     */
    public static AddEventFragment newInstance(LoggerTab tab) {
        AddEventFragment fragment = new AddEventFragment();
        Bundle args = new Bundle();
        args.putSerializable("TabObject", tab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only from collectAndSubmit, after the form has been read. Builds the AddEvent JSON
     * from the collected fields and posts it.
     */
    void submitEvent(EventLog eventLog) {
        JSONObject object = new JSONObject();
        try {
            isoFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            // One timestamp serves as createdOn and as commentOn for both comment entries, so all
            // three carry the same UTC time.
            String createdOn = isoFormat.format(new Date());
            // A fresh random UUID is used for each call, so every submission is sent with a new
            // id.
            object.put("id", UUID.randomUUID());
            object.put("tabId", tab.getId());
            object.put("tabName", tab.getName());
            JSONObject fieldValues = new JSONObject();
            String comment = "";
            for (int i = 0; i < eventLog.getEventFields().size(); i++) {
                // Category and Status are taken out of the field list and sent as top-level
                // values. "comments" stays in eventFields and is also kept for the comment entry.
                // All other names go into eventFields, and a repeated name replaces the earlier
                // value, because JSONObject.put overwrites.
                switch (eventLog.getEventFields().get(i).getName()) {

                    case "Category":
                        eventLog.setCategory(eventLog.getEventFields().get(i).getValue());
                        break;
                    case "Status":
                        eventLog.setStatus(eventLog.getEventFields().get(i).getValue());
                        break;
                    case "comments":
                        comment = eventLog.getEventFields().get(i).getValue();
                        fieldValues.put(eventLog.getEventFields().get(i).getName(), eventLog.getEventFields().get(i).getValue());
                        break;
                    default:
                        fieldValues.put(eventLog.getEventFields().get(i).getName(), eventLog.getEventFields().get(i).getValue());

                }
            }
            object.put("eventFields", fieldValues);
            object.put("category", eventLog.getCategory());
            object.put("status", eventLog.getStatus());
            object.put("createdBy", prefs.getString(getString(R.string.loggedInUserID), ""));
            object.put("createdOn", createdOn);
            // The comments array always starts with a "create" entry whose message is empty.
            // commentBy is "<userName>(<userId>)" from preferences, with empty strings when either
            // preference key is missing.
            JSONArray comments = new JSONArray();
            JSONObject tempComment = new JSONObject();
            tempComment.put("message", "");
            tempComment.put("commentBy", prefs.getString(getString(R.string.loggedInUser), "") + "(" + prefs.getString(getString(R.string.loggedInUserID), "") + ")");
            tempComment.put("commentOn", createdOn);
            tempComment.put("activityMade", "create");
            comments.put(tempComment);
            // A second "comment" entry is added only when the comments field has text.
            if (!comment.isEmpty()) {
                tempComment = new JSONObject();
                tempComment.put("message", comment);
                tempComment.put("commentBy", prefs.getString(getString(R.string.loggedInUser), "") + "(" + prefs.getString(getString(R.string.loggedInUserID), "") + ")");
                tempComment.put("commentOn", createdOn);
                tempComment.put("activityMade", "comment");
                comments.put(tempComment);
            }
            object.put("comments", comments);

            System.out.println(object);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        Log.e("Add Event", " API Hit");

        // Posts to EventLogDomain + "v1/EventLogger/AddEvent".
        Request<JSONObject> addEventRequest = new JsonObjectRequest(Request.Method.POST,
                Utilities.EventLogDomain + "v1/EventLogger/" + "AddEvent", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("String Response : ", response.toString());
                            // Success is decided by the body's responseType matching SUCCESS, not
                            // by the HTTP status alone. Any other value is only logged.
                            if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
                                if (savingDialog != null && savingDialog.isShowing()) {
                                    savingDialog.dismiss();
                                }
                                // Both confirmed cells are cleared once the event has been saved.
                                firstMatrixCell = null;
                                secondMatrixCell = null;
                                Toast.makeText(getActivity(),
                                        "Event Added Successfully",
                                        Toast.LENGTH_SHORT).show();
                                // The form is closed before the host is told, and the listener set
                                // in onAttach receives the tab name.
                                Objects.requireNonNull(getDialog()).dismiss();
                                listener.onEventAdded(tab.getName());

                            } else {
                                Log.e("Response", "Some error found");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                        Log.e("Error Response : ", error.toString());
                        if (savingDialog != null && savingDialog.isShowing()) {
                            savingDialog.dismiss();
                        }
                    }
                }) {


            // passing some request headers
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", prefs.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        // 5000 ms timeout and one retry, with a backoff multiplier of 1.0, so the retry also waits
        // 5000 ms.
        addEventRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));         //0 means no retry, 1 means for one time
        // Adding JsonObject request to request queue
        VolleyRequestManager.getInstance(getActivity()).addToRequestQueue(addEventRequest);


    }

    /**
     * Parses startDate and endDate as local date-times and re-formats them as UTC ISO strings.
     * Example: on a device at UTC+2, a start of 00:00:00 becomes 22:00:00Z on the previous day. If
     * startDate fails to parse, neither field changes; if only endDate fails, startDate is already
     * converted.
     */
    void convertDatesToUtc() {
        try {
            Date start = dateTimeFormat.parse(startDate);
            isoFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            startDate = isoFormat.format(start);
            Date end = dateTimeFormat.parse(endDate);
            isoFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            endDate = isoFormat.format(end);


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * 1111 is the request code used by the Map field's click handler. The Location JSON's
     * formatted address goes into the Map field at the returned 0-based mapViewIndex.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Results for other request codes, cancelled picks or a missing "Location" extra leave
            // every Map field unchanged.
            if (requestCode == 1111 && data != null) {
                if (data.getStringExtra("Location") != null) {

                    String respLocation = data.getStringExtra("Location");
                    Gson gson = new Gson();
                    // The map activity returns the location as a JSON string, which Gson maps onto
                    // Location.
                    Location location = gson.fromJson(respLocation, Location.class);

                    if (data.hasExtra("mapViewIndex")) {
                        int index = data.getIntExtra("mapViewIndex", -1);
                        // An index that is missing (-1) or out of range is ignored rather than
                        // written to the wrong field.
                        if (index >= 0 && index < mapFields.size()) {
                            mapFields.get(index).setText(location.getFormattedAddress());
                        }
                    }

                }
            }
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof EventAddedListener) {
            listener = (EventAddedListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnAddEventFragmentListener");
        }
    }

    @Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition) {
        CellViewHolder currentHolder = (CellViewHolder) cellView;

        if (this.selectedHolder != null) {
            if (!this.selectedHolder.equals(currentHolder)) {
                this.selectedHolder.tickImage.setVisibility(View.INVISIBLE);

            }

        }

        pendingMatrixCell = (MatrixCellData) currentHolder.itemView.getTag();
        currentHolder.tickImage.setVisibility(View.VISIBLE);
        this.selectedHolder = currentHolder;
    }

    /**
     * Header clicks and long presses have no effect on this form.
     */
    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {

    }

    @Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition) {

    }

    @Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {

    }

    @Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = (LoggerTab) getArguments().getSerializable("TabObject");
        }
        databaseHelper = DatabaseHelper.getInstance(requireActivity().getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add_event, container);
        // Taps outside the dialog do not close it, so a half-filled form is not lost by accident.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
        formLayout = rootView.findViewById(R.id.addEventLayout);
        ((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(tab.getName());
        // These parameter objects are shared by every field view of their kind. Weight 1 lets each
        // view fill its row in the vertical form.
        ViewGroup.MarginLayoutParams text_label_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        ViewGroup.MarginLayoutParams field_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        ViewGroup.MarginLayoutParams date_counter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams date_field_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        ViewGroup.MarginLayoutParams spinner_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 5 on the left, top and right, and none below.
        spinner_params.setMargins(5, 5, 5, 0);
        text_label_params.setMargins(5, 5, 5, 0);
        field_params.setMargins(5, 5, 5, 0);
        date_field_params.setMargins(5, 5, 5, 0);
        date_counter.setMargins(5, 5, 5, 0);
        // Starts at 1, and each Map handler passes mapViewIndex - 1. The first Map field therefore
        // sends 0 and the second sends 1, matching their positions in mapFields.
        int mapViewIndex = 1;

        // Each field adds a label, which has no tag, and then an input view tagged with its
        // TabField. collectAndSubmit later uses the tag to tell inputs from labels and to know
        // each value's name and type.
        for (int i = 0; i < tab.getFields().size(); i++) {
            TextView textLabel = (TextView) inflater.inflate(R.layout.logger_text_labels, null);
            textLabel.setLayoutParams(text_label_params);
            // A field's data type must be non-null for this string switch. default is written
            // first but is still taken only when no case matches, and it gives a plain text field.
            switch (tab.getFields().get(i).getDataType()) {

                default:

                    TextView textField = (TextView) inflater.inflate(R.layout.logger_textfield, null);
                    textField.setLayoutParams(field_params);
                    textField.setTag(tab.getFields().get(i));
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(textField);
                    break;
                case "Text":
                    // Text fields are split by name (case-insensitive). assessed_id and
                    // supervisor_id get the user list, route_id and vehicle_name get their own
                    // lists, document_number gets a read-only view, and all others get an editable
                    // field.
                    if (tab.getFields().get(i).getName().equalsIgnoreCase("assessed_id")) {
                        AutoCompleteTextView autoCompleteField = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        autoCompleteField.setTag(tab.getFields().get(i));
                        autoCompleteField.setLayoutParams(field_params);
                        setupAutoComplete(autoCompleteField, "UserId");
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(autoCompleteField);
                        // Accepts only text of the form "<label>(<id>)". The id is taken from just
                        // after the first "(" up to the second-last character, so "Name (U12)"
                        // gives "U12". The error clears only when the database knows that id and
                        // the text exactly matches a dropdown entry. Text without both parentheses
                        // is flagged unless empty.
                        autoCompleteField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                activeAutoComplete = autoCompleteField;
                                if (editable.toString().contains("(") && editable.toString().contains(")")) {
                                    String userId = editable.toString().substring(editable.toString().indexOf('(') + 1,
                                            editable.length() - 1);

                                    if ((databaseHelper.readId(userId) == null) &&
                                            (!EventsLoggerActivity.userNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if ((databaseHelper.readId(userId) != null) &&
                                            (EventsLoggerActivity.userNames.contains(editable.toString()))) {
                                        // The watcher is detached around setText because setting
                                        // the text would otherwise call afterTextChanged again and
                                        // repeat without end.
                                        autoCompleteField.removeTextChangedListener(this);
                                        activeAutoComplete.setError(null);
                                        activeAutoComplete.setText(editable.toString());
                                        autoCompleteField.addTextChangedListener(this);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else {
                                    if (!editable.toString().isEmpty()) {
                                        activeAutoComplete.setError("Please, check this information");
                                    }

                                }
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("supervisor_id")) {
                        AutoCompleteTextView autoCompleteField = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        autoCompleteField.setTag(tab.getFields().get(i));
                        autoCompleteField.setLayoutParams(field_params);
                        setupAutoComplete(autoCompleteField, "UserId");
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(autoCompleteField);
                        // Same validation as the assessed_id field, against the same user list.
                        autoCompleteField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                activeAutoComplete = autoCompleteField;
                                if (editable.toString().contains("(") && editable.toString().contains(")")) {
                                    String userId = editable.toString().substring(editable.toString().indexOf('(') + 1,
                                            editable.length() - 1);

                                    if ((databaseHelper.readId(userId) == null) &&
                                            (!EventsLoggerActivity.userNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if ((databaseHelper.readId(userId) != null) &&
                                            (EventsLoggerActivity.userNames.contains(editable.toString()))) {
                                        autoCompleteField.removeTextChangedListener(this);
                                        activeAutoComplete.setError(null);
                                        activeAutoComplete.setText(editable.toString());
                                        autoCompleteField.addTextChangedListener(this);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else {
                                    if (!editable.toString().isEmpty()) {
                                        activeAutoComplete.setError("Please, check this information");
                                    }

                                }
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("route_id")) {
                        AutoCompleteTextView autoCompleteField = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        autoCompleteField.setTag(tab.getFields().get(i));
                        autoCompleteField.setLayoutParams(field_params);
                        setupAutoComplete(autoCompleteField, "route_id");
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(autoCompleteField);
                        autoCompleteField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                activeAutoComplete = autoCompleteField;

                                // The route name is everything before "(", including any space
                                // before it, and the code is the text inside. "North (R7)" gives
                                // name "North " and code "R7". Both must resolve to a route id and
                                // the whole text must be a dropdown entry.
                                if (editable.toString().contains("(") && editable.toString().contains(")")) {
                                    String routeName = editable.toString().substring(0,
                                            editable.toString().indexOf('('));
                                    String routeCode = editable.toString().substring(editable.toString().indexOf('(') + 1,
                                            editable.length() - 1);
                                    String routeId = databaseHelper.readRouteId(routeName, routeCode);
                                    if ((routeId == null) &&
                                            (!EventsLoggerActivity.routeNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if ((routeId != null) &&
                                            (EventsLoggerActivity.routeNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError(null);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else {
                                    // Text without parentheses is looked up as a name with an
                                    // empty code, and empty text clears the error.
                                    if (!editable.toString().isEmpty()) {
                                        String routeId = databaseHelper.readRouteId(editable.toString(), "");
                                        if ((routeId == null) &&
                                                (!EventsLoggerActivity.routeNames.contains(editable.toString()))) {
                                            activeAutoComplete.setError("Please, check this information");
                                        } else if ((routeId != null) &&
                                                (EventsLoggerActivity.routeNames.contains(editable.toString()))) {
                                            activeAutoComplete.setError(null);
                                        } else {
                                            activeAutoComplete.setError("Please, check this information");
                                        }
                                    } else {
                                        activeAutoComplete.setError(null);
                                    }

                                }
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("vehicle_name")) {
                        AutoCompleteTextView autoCompleteField = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        autoCompleteField.setTag(tab.getFields().get(i));
                        autoCompleteField.setLayoutParams(field_params);
                        setupAutoComplete(autoCompleteField, "vehicle_name");
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(autoCompleteField);
                        autoCompleteField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                activeAutoComplete = autoCompleteField;

                                // Same split as the route field. The vehicle lookup takes the code
                                // first and the name second, the reverse of the route lookup. Text
                                // without parentheses is always flagged unless empty.
                                if (editable.toString().contains("(") && editable.toString().contains(")")) {
                                    String vehicleName = editable.toString().substring(0,
                                            editable.toString().indexOf('('));
                                    String vehicleCode = editable.toString().substring(editable.toString().indexOf('(') + 1,
                                            editable.length() - 1);
                                    String vehicleId = databaseHelper.readVehicleIdforLogger(vehicleCode, vehicleName);
                                    if ((vehicleId == null) &&
                                            (!EventsLoggerActivity.vehicleNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if ((vehicleId != null) &&
                                            (EventsLoggerActivity.vehicleNames.contains(editable.toString()))) {
                                        activeAutoComplete.setError(null);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else {
                                    if (!editable.toString().isEmpty()) {
                                        activeAutoComplete.setError("Please, check this information");
                                    }

                                }
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("document_number")) {
                        // Display-only field on a grey background. Its submitted value is
                        // generated by generateEventId at submit time, not read from the view.
                        textField = (TextView) inflater.inflate(R.layout.logger_textview, null);
                        textField.setBackgroundColor(getResources().getColor(R.color.quantum_grey100));
                        textField.setLayoutParams(field_params);
                        textField.setTag(tab.getFields().get(i));
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(textField);
                    } else {
                        EditText editField = (EditText) inflater.inflate(R.layout.logger_textfield, null);
                        editField.setLayoutParams(field_params);
                        editField.setTag(tab.getFields().get(i));
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(editField);
                    }
                    break;
                case "Date":
                    // date_counter gets a composite layout holding a date, a day count and a
                    // "permanent" checkbox. The tag goes on the layout, so collectAndSubmit reads
                    // the inner views through the LinearLayout branch.
                    if (tab.getFields().get(i).getName().equals("date_counter")) {
                        LinearLayout count_dateLayout = (LinearLayout) inflater.inflate(R.layout.logger_date_counter, null);
                        TextView log_tvDate = count_dateLayout.findViewById(R.id.log_tvDate);
                        EditText et_daysCount = count_dateLayout.findViewById(R.id.et_daysCount);
                        CheckBox checkBox = count_dateLayout.findViewById(R.id.checkbox_permanent);
                        count_dateLayout.setLayoutParams(date_counter);
                        count_dateLayout.setTag(tab.getFields().get(i));

                        log_tvDate.setText(dateFormat.format(Calendar.getInstance().getTime()));

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // A permanent entry needs no day count, so checking the box
                                // disables that input.
                                et_daysCount.setEnabled(!b);
                            }
                        });
                        textLabel.setText(tab.getFields().get(i).getLabel());
                        formLayout.addView(textLabel);
                        formLayout.addView(count_dateLayout);
                        // Each date field gets its own Calendar captured at build time to seed its
                        // picker.
                        final Calendar startdate = Calendar.getInstance();
                        log_tvDate.setOnClickListener(view -> {
                            showDatePicker(startdate, log_tvDate, view);
                        });
                    }
                    else{
                        // Other date fields start at today's date in dateFormat and are replaced
                        // by the picked day.
                        TextView dateField = (TextView) inflater.inflate(R.layout.logger_datefield, null);
                    dateField.setLayoutParams(date_field_params);
                    dateField.setPadding(10, 0, 10, 0);
                    dateField.setTag(tab.getFields().get(i));
                    dateField.setText(dateFormat.format(Calendar.getInstance().getTime()));
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(dateField);

                    final Calendar c = Calendar.getInstance();

                    dateField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventLoggerFragment.DatePickerFragment datePickerFragment = new EventLoggerFragment.DatePickerFragment(c,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                            // Same year and month arithmetic as showDatePicker:
                                            // years from 1900 and 0-based months.
                                            Date date = new Date(year - 1900, month, dayOfMonth);
                                            String selectedDate = dateFormat.format(date);
                                            dateField.setText(selectedDate);
                                        }
                                    });
                            datePickerFragment.show(getActivity().getSupportFragmentManager(), "loggerDatePicker");
                        }
                    });
                    }
                    break;
                case "Time":
                    // Starts at the current time. The field and its Calendar are shared with
                    // TimeClickListener, which opens the picker and writes the picked time back.
                    TextView timeField = (TextView) inflater.inflate(R.layout.logger_timefield, null);
                    timeField.setLayoutParams(date_field_params);
                    timeField.setTag(tab.getFields().get(i));
                    timeField.setPadding(10, 0, 10, 0);
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(timeField);
                    final Calendar cal = Calendar.getInstance();
                    Utilities.updateTime(timeField,
                            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
                    timeField.setOnClickListener(new TimeClickListener(this, cal, timeField));
                    break;
                // Each Map field remembers its own index in the final copy below, because
                // mapViewIndex keeps counting after the handler is created.
                case "Map":
                    TextView mapTextView = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    mapTextView.setLayoutParams(field_params);
                    mapTextView.setTag(tab.getFields().get(i));
                    mapTextView.setPadding(10, 0, 10, 0);
                    final int mapViewIndex1 = mapViewIndex;
                    mapTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ConnectionDetector connectionDetector;
                            connectionDetector = new ConnectionDetector(getActivity());
                            // The map activity opens only when the device reports a connection;
                            // otherwise a toast is shown and nothing changes.
                            if (connectionDetector.isConnectingToInternet()) {
                                Intent intent = new Intent(getActivity(), EventLoggerMapActivity.class);
                                intent.putExtra("mapViewIndex", mapViewIndex1 - 1);
                                startActivityForResult(intent, 1111);
                            } else {
                                Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mapFields.add(mapTextView);
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(mapTextView);
                    mapViewIndex++;
                    break;
                case "matrix":
                    // Shows "?" until a cell is confirmed. A field named "riskmatrix" edits
                    // firstMatrixCell, and any other matrix field edits secondMatrixCell.
                    TextView matrixField = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    matrixField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    matrixField.setLayoutParams(field_params);
                    matrixField.setTag(tab.getFields().get(i));
                    matrixField.setText("?");
                    matrixField.setGravity(Gravity.CENTER);
                    matrixField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Cleared on each open, so a tap left over from an earlier dialog
                            // cannot be confirmed by accident.
                            pendingMatrixCell = null;
                            if (((TabField) matrixField.getTag()).getName().equals("riskmatrix")) {
                                // The dialog is seeded with this field's current confirmed cell.
                                // The first callback confirms and the second cancels.
                                matrixDialog = RiskMatrixDialog.newInstanceWithCellLogger(EventsLoggerActivity.rowData, EventsLoggerActivity.columnData,
                                        EventsLoggerActivity.matrixCellMap, firstMatrixCell, AddEventFragment.this, AddEventFragment.this,
                                        view1 -> {
                                            // Confirming without tapping a cell shows a toast and
                                            // leaves the dialog open.
                                            if (pendingMatrixCell == null) {
                                                Toast.makeText(getActivity(), "Risk matrix selection is required.",
                                                        Toast.LENGTH_SHORT).show();

                                            } else {
                                                firstMatrixCell = pendingMatrixCell;
                                                matrixField.setBackgroundColor(Color.parseColor(firstMatrixCell.getColorCode()));
                                                // An "ELIMINATED" cell shows "E"; any other cell
                                                // shows its sOrder followed by its pOrder, on the
                                                // cell's colour with black text.
                                                if (firstMatrixCell.getValue().equals("ELIMINATED")) {
                                                    matrixField.setText("E");
                                                } else {
                                                    matrixField.setText(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder());
                                                }
                                                matrixField.setTextColor(Color.BLACK);
                                                matrixDialog.dismiss();
                                            }

                                        },
                                        view1 -> {
                                            // Cancelling after tapping a cell drops both the
                                            // pending cell and this field's confirmed cell.
                                            // Cancelling without a tap keeps the confirmed cell.
                                            if (pendingMatrixCell != null) {
                                                pendingMatrixCell = null;
                                                firstMatrixCell = null;

                                            }
                                            matrixDialog.dismiss();
                                        });

                            } else {
                                // Same confirm and cancel rules, applied to secondMatrixCell.
                                matrixDialog = RiskMatrixDialog.newInstanceWithCellLogger(EventsLoggerActivity.rowData, EventsLoggerActivity.columnData,
                                        EventsLoggerActivity.matrixCellMap, secondMatrixCell, AddEventFragment.this, AddEventFragment.this,
                                        view1 -> {
                                            if (pendingMatrixCell == null) {
                                                Toast.makeText(getActivity(), "Risk matrix selection is required.",
                                                        Toast.LENGTH_SHORT).show();

                                            } else {
                                                secondMatrixCell = pendingMatrixCell;
                                                matrixField.setBackgroundColor(Color.parseColor(secondMatrixCell.getColorCode()));
                                                if (secondMatrixCell.getValue().equals("ELIMINATED")) {
                                                    matrixField.setText("E");
                                                } else {
                                                    matrixField.setText(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder());
                                                }
                                                matrixField.setTextColor(Color.BLACK);
                                                matrixDialog.dismiss();
                                            }

                                        },
                                        view1 -> {
                                            if (pendingMatrixCell != null) {
                                                pendingMatrixCell = null;
                                                secondMatrixCell = null;

                                            }
                                            matrixDialog.dismiss();
                                        });

                            }
                            matrixDialog.show(getFragmentManager(), matrixDialog.getClass().getSimpleName());
                        }
                    });
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(matrixField);
                    break;
                case "Dropdown":
                    dropdownSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
                    dropdownSpinner.setLayoutParams(spinner_params);
                    dropdownSpinner.setTag(tab.getFields().get(i));

                    // Options come from the field's comma-separated value, with "Select" at
                    // position 0: "Low,High" gives "Select", "Low", "High". Spaces after commas
                    // stay part of the option text. The submitted value is the selected text, so
                    // "Select" is sent if nothing was picked.
                    String[] entries = tab.getFields().get(i).getValue().split(",");
                    List<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add("Select");
                    Collections.addAll(spinnerArray, entries);

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.logger_spinner_item,
                            spinnerArray);

                    dropdownSpinner.setAdapter(spinnerArrayAdapter);
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(dropdownSpinner);
                    break;
                case "File":
                    // The host must be EventsLoggerActivity, because the click casts getActivity()
                    // to it and hands the view to its attachment dialog.
                    TextView fileField = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    fileField.setLayoutParams(field_params);
                    fileField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ics_upload_icon, 0);
                    fileField.setPadding(10, 0, 10, 0);
                    fileField.setTag(tab.getFields().get(i));
                    fileField.setText("");
                    fileField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {
                                ((EventsLoggerActivity) getActivity()).showAttachmentDialog(((EventsLoggerActivity) getActivity()), fileField);
                            }
                        }
                    });
                    textLabel.setText(tab.getFields().get(i).getLabel());
                    formLayout.addView(textLabel);
                    formLayout.addView(fileField);
                    fileFields.add(fileField);
                    break;

            }

        }
        // The comments input gets a TabField made here named "comments", which submitEvent looks
        // for by that exact name.
        if (tab.hasComments()) {
            TextView comm_label = (TextView) inflater.inflate(R.layout.logger_text_labels, null);
            comm_label.setLayoutParams(text_label_params);
            comm_label.setText("Comments");
            formLayout.addView(comm_label);
            TextView commentsField = (TextView) inflater.inflate(R.layout.logger_textfield, null);
            commentsField.setLayoutParams(field_params);
            commentsField.setPadding(10, 0, 10, 0);
            commentsField.setSingleLine(false);
            commentsField.setMaxLines(5);
            commentsField.setHint("Enter comment");
            TabField tabField = new TabField();
            tabField.setDataType("Text");
            tabField.setName("comments");
            commentsField.setTag(tabField);
            formLayout.addView(commentsField);
        }
        // Position 0 is a "Select Category" placeholder with id "0", which the submit button
        // rejects.
        if (tab.hasCategory()) {
            TextView category_label = (TextView) inflater.inflate(R.layout.logger_text_labels, null);
            category_label.setLayoutParams(text_label_params);
            category_label.setText("Category");
            formLayout.addView(category_label);
            ArrayList<Category> categories = new ArrayList<Category>();
            categorySpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
            categorySpinner.setLayoutParams(spinner_params);
            TabField tabField = new TabField();
            tabField.setDataType("Spinner");
            tabField.setName("Category");
            categorySpinner.setTag(tabField);
            // Only active categories whose id appears in the tab's comma-separated list are
            // offered: "2,5" keeps ids 2 and 5 only. Matching is exact, so a list written "2, 5"
            // would look for " 5".
            List<String> categoriesId = Arrays.asList(tab.getSelectedCategory().split(","));
            Category placeholder = new Category();
            placeholder.setId("0");
            placeholder.setName("Select Category");
            categories.add(placeholder);
            for (Category c : EventsLoggerActivity.categories) {
                if (categoriesId.contains(c.getId()) && c.isActive()) {
                    categories.add(c);
                }

            }
            CategorySpinnerAdapter dataAdapter = new CategorySpinnerAdapter(getActivity(), categories);
            categorySpinner.setAdapter(dataAdapter);
            formLayout.addView(categorySpinner);

        }
        // Built the same way as the category spinner: a "Select Status" placeholder with id "0",
        // then active statuses listed in the tab.
        if (tab.hasStatus()) {
            TextView status_label = (TextView) inflater.inflate(R.layout.logger_text_labels, null);
            status_label.setLayoutParams(text_label_params);
            status_label.setText("Status");
            formLayout.addView(status_label);
            ArrayList<Status> statuses = new ArrayList<Status>();
            statusSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
            statusSpinner.setLayoutParams(spinner_params);
            TabField tabField = new TabField();
            tabField.setDataType("Spinner");
            tabField.setName("Status");
            statusSpinner.setTag(tabField);
            List<String> statusIds = Arrays.asList(tab.getSelectedStatus().split(","));
            Status placeholder = new Status();
            placeholder.setId("0");
            placeholder.setName("Select Status");
            statuses.add(placeholder);
            for (Status s : EventsLoggerActivity.statuses) {
                if (statusIds.contains(s.getId()) && s.isActive()) {
                    statuses.add(s);
                }

            }
            StatusSpinnerAdapter dataAdapter = new StatusSpinnerAdapter(getActivity(), statuses);
            statusSpinner.setAdapter(dataAdapter);
            formLayout.addView(statusSpinner);

        }
        Button submitEventButton = (Button) inflater.inflate(R.layout.logger_button, null);
        submitEventButton.setLayoutParams(field_params);
        submitEventButton.setBackgroundColor(getResources().getColor(R.color.android_blue_light));
        submitEventButton.setOnClickListener(new View.OnClickListener() {
            // A spinner that exists must not be at position 0 (category is checked first, then
            // status), and a spinner that is missing skips its check. A passing tap shows the
            // saving dialog and starts loadEventCount, whose success response goes on to
            // collectAndSubmit.
            @Override
            public void onClick(View view) {
                if (categorySpinner != null) {

                    if (categorySpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(getActivity(), "Please Select Category", Toast.LENGTH_SHORT).show();
                    } else {
                        if (statusSpinner != null) {
                            if (statusSpinner.getSelectedItemPosition() == 0) {
                                Toast.makeText(getActivity(), "Please Select Status", Toast.LENGTH_SHORT).show();
                            } else {
                                savingDialog = new MaterialProgressDialog(getActivity());
                                savingDialog.setMessage("Saving Event...");
                                savingDialog.setCancelable(true);
                                savingDialog.setCanceledOnTouchOutside(false);
                                savingDialog.show();
                                loadEventCount();

                            }
                        } else {
                            savingDialog = new MaterialProgressDialog(getActivity());
                            savingDialog.setMessage("Saving Event...");
                            savingDialog.setCancelable(true);
                            savingDialog.setCanceledOnTouchOutside(false);
                            savingDialog.show();
                            loadEventCount();
                        }
                    }
                } else {
                    if (statusSpinner != null) {
                        if (statusSpinner.getSelectedItemPosition() == 0) {
                            Toast.makeText(getActivity(), "Please Select Status", Toast.LENGTH_SHORT).show();
                        } else {
                            savingDialog = new MaterialProgressDialog(getActivity());
                            savingDialog.setMessage("Saving Event...");
                            savingDialog.setCancelable(true);
                            savingDialog.setCanceledOnTouchOutside(false);
                            savingDialog.show();
                            loadEventCount();
                        }
                    } else {
                        savingDialog = new MaterialProgressDialog(getActivity());
                        savingDialog.setMessage("Saving Event...");
                        savingDialog.setCancelable(true);
                        savingDialog.setCanceledOnTouchOutside(false);
                        savingDialog.show();
                        loadEventCount();
                    }
                }
            }
        });
        formLayout.addView(submitEventButton);
        return rootView;
    }

    /**
     * Walks formLayout's direct children and keeps only tagged ones, which are inputs, since
     * labels have no tag. Each value goes into a new TabField copied from the tag, so the tab's
     * own field definitions are left unchanged.
     */
    void collectAndSubmit() {
        EventLog eventLog = new EventLog();
        eventLog.setTabName(tab.getName());
        ArrayList<TabField> fields = new ArrayList<>();
        for (int i = 0; i < formLayout.getChildCount(); i++) {

            TabField tabField = (TabField) formLayout.getChildAt(i).getTag();
            if (tabField != null) {
                TabField updatedField = new TabField();
                updatedField.setName(tabField.getName());
                updatedField.setDataType(tabField.getDataType());
                updatedField.setValue(tabField.getValue());
                // EditText is checked before TextView because EditText extends TextView. Spinner
                // and LinearLayout are not TextViews and reach their own branches.
                if (formLayout.getChildAt(i) instanceof EditText) {
                    System.out.println("Edit text >" + i + ">>" + ((EditText) formLayout.getChildAt(i)).getText());
                    updatedField.setValue(((EditText) formLayout.getChildAt(i)).getText().toString());
                } else if (formLayout.getChildAt(i) instanceof TextView) {
                    // A File field's value must be non-null here. The view text replaces it only
                    // when the tab already gave a non-empty value; otherwise the tab's value is
                    // kept.
                    if (updatedField.getDataType().equals("File") && !updatedField.getValue().isEmpty()) {
                        updatedField.setValue(((TextView) formLayout.getChildAt(i)).getText().toString());
                    } else if (updatedField.getDataType().equals("Map")) {
                        if (((TextView) formLayout.getChildAt(i)).getText().toString().isEmpty()) {
                            updatedField.setValue("");
                        } else {
                            updatedField.setValue(((TextView) formLayout.getChildAt(i)).getText().toString());
                        }
                    } else if (updatedField.getName().equals("document_number")) {
                        // The document number is generated at this point, so it uses the
                        // eventCount just set by loadEventCount.
                        String docID = generateEventId();
                        updatedField.setValue(docID);
                    } else {
                        updatedField.setValue(((TextView) formLayout.getChildAt(i)).getText().toString());
                    }
                    // When a cell is confirmed the value becomes
                    // "<sOrder><pOrder>|<colorCode>|<cellId>|#000000|newevent". With no confirmed
                    // cell, the view text set above, such as "?", is sent.
                    if (updatedField.getDataType().equalsIgnoreCase("matrix")) {
                        // Cells are assigned by name: the field named "riskmatrix" gets
                        // firstMatrixCell and every other matrix field gets secondMatrixCell.
                        if (updatedField.getName().equals("riskmatrix")) {
                            if (firstMatrixCell != null) {
                                updatedField.setValue(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder() + "|"
                                        + firstMatrixCell.getColorCode() + "|" + firstMatrixCell.getId() + "|#000000|" + "newevent");
                            }

                        } else {
                            if (secondMatrixCell != null) {
                                updatedField.setValue(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder() + "|"
                                        + secondMatrixCell.getColorCode() +
                                        "|" + secondMatrixCell.getId() + "|#000000|" + "newevent");
                            }

                        }
                    }

                } else if (formLayout.getChildAt(i) instanceof Spinner) {

                    // Category and Status send the selected item's id; the placeholder's "0" never
                    // gets here because the submit button blocks position 0. Dropdown fields send
                    // the selected text.
                    if (formLayout.getChildAt(i).getTag() != null) {
                        if (((TabField) formLayout.getChildAt(i).getTag()).getName().equals("Category")) {
                            updatedField.setValue(((Category) ((Spinner) formLayout.getChildAt(i)).getSelectedItem()).getId());
                        } else if (((TabField) formLayout.getChildAt(i).getTag()).getName().equals("Status")) {
                            updatedField.setValue(((Status) ((Spinner) formLayout.getChildAt(i)).getSelectedItem()).getId());
                        } else {
                            updatedField.setValue(((Spinner) formLayout.getChildAt(i)).getSelectedItem().toString());
                        }
                    }


                } else if (formLayout.getChildAt(i) instanceof LinearLayout) {
                    if(tabField != null) {
                        if (tabField.getName().equals("date_counter")) {

                            LinearLayout date_count_layout = (LinearLayout) formLayout.getChildAt(i);
                            // These locals shadow the startDate and endDate fields used by the
                            // count query, so the two do not affect each other.
                            String startDate = "";
                            String endDate = "";
                            boolean checked = false;
                            int count = 0;
                            // The scan stops at a checked checkbox, and children after it in
                            // layout order are not read. Among the visible TextViews, the last one
                            // read supplies startDate.
                            for (int k = 0; k < date_count_layout.getChildCount(); k++) {

                                if (date_count_layout.getChildAt(k) instanceof CheckBox) {
                                    checked = ((CheckBox) date_count_layout.getChildAt(k)).isChecked();
                                    if (checked) {
                                        break;
                                    }

                                } else {
                                    if (date_count_layout.getChildAt(k).getVisibility() == View.VISIBLE) {
                                        if (date_count_layout.getChildAt(k) instanceof TextView) {
                                            startDate = ((TextView) date_count_layout.getChildAt(k)).getText().toString();

                                        }

                                    }
                                }

                                if (date_count_layout.getChildAt(k) instanceof LinearLayout) {
                                    LinearLayout date_days_layout = (LinearLayout) date_count_layout.getChildAt(k);
                                    for (int j = 0; j < date_days_layout.getChildCount(); j++) {
                                        if (date_days_layout.getChildAt(j) instanceof EditText) {
                                            // An empty day count means 0. Non-numeric text would
                                            // make parseInt throw. endDate is always computed from
                                            // the startDate read so far.
                                            if (((EditText) date_days_layout.getChildAt(j)).getText().toString().isEmpty()) {
                                                count = 0;
                                            } else {
                                                count = Integer.parseInt(((EditText) date_days_layout.getChildAt(j)).getText().toString());
                                            }

                                            endDate = CommonFunctions.addDaysInSelectedDate(startDate, count);
                                        }

                                    }
                                }

                            }
                            // Stored as a JSON string with startDate, permanent, noOfDays and
                            // endDate.
                            JSONObject startTempObject = new JSONObject();
                            try {
                                startTempObject.put("startDate", startDate);
                                startTempObject.put("permanent", checked);
                                startTempObject.put("noOfDays", count);
                                startTempObject.put("endDate", endDate);

                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            updatedField.setValue(startTempObject.toString());
                            Log.e("StartDate", startDate + "--" + count + "--" + checked + "-" + endDate);
                        }
                    }

                }
                fields.add(updatedField);

            }

        }
        eventLog.setEventFields(fields);
        System.out.println(eventLog.getEventFields().size());
        submitEvent(eventLog);

    }

    /**
     * Sends today's local day bounds, from "<dd-MMM-yyyy> 00:00:00" to "23:59:59", after
     * converting them to UTC. The tabName parameter carries the tab's id, not its name.
     */
    public void loadEventCount() {
        startDate = dateFormat.format(new Date()) +" 00:00:00";
        endDate = dateFormat.format(new Date()) +" 23:59:59";
        convertDatesToUtc();
        String eventUrl = Utilities.EventLogDomain + "v1/EventLogger/" + "GetEventRecordsCount"
                + "?tabName=" + tab.getId() + "&dtFrom=" + startDate +
                "&dtEnd=" + endDate;
        Log.e("GET Events", eventUrl);
        Request<JSONObject> countRequest = new JsonObjectRequest(Request.Method.GET,
                eventUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response : ", response.toString());
                            if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
                                if (response.optJSONObject("data") != null) {
                                    // data.eventCount must arrive as a JSON integer for this cast.
                                    // Both branches continue into collectAndSubmit.
                                    eventCount = (Integer) response.getJSONObject("data").get("eventCount");
                                    Log.e("Total Events >>", "" + eventCount);
                                    collectAndSubmit();
                                } else {
                                    // A missing data object counts as zero events, so the day's
                                    // first document number ends in "-1".
                                    eventCount = 0;
                                    Log.e("Total Events >>", "" + eventCount);
                                    collectAndSubmit();
                                }
                            } else {
                                // A non-success responseType stops the save before any field is
                                // read.
                                if (savingDialog != null && savingDialog.isShowing()) {
                                    savingDialog.dismiss();
                                }
                                Toast.makeText(getActivity(), "Some error found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error Response : ", error.toString());
                        if (savingDialog != null && savingDialog.isShowing()) {
                            savingDialog.dismiss();
                        }
                        // An auth failure asks the host to log in again and refresh the token; the
                        // save itself is not repeated here.
                        if (error.toString().contains("AuthFailureError") && getActivity() != null) {
                            showLoading(true, "Authenticating...");
                            ((EventsLoggerActivity) getActivity()).loginAndRefreshToken();
                        } else {
                            showLoading(false, "");
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            // passing some request headers
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", prefs.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        countRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));         //0 means no retry, 1 means for one time
        // Adding JsonObject request to request queue
        VolleyRequestManager.getInstance(getActivity()).addToRequestQueue(countRequest);


    }

    public void setPendingMatrixCell(MatrixCellData pendingMatrixCell) {
        this.pendingMatrixCell = pendingMatrixCell;
    }

    public void setSelectedHolder(CellViewHolder selectedHolder) {
        this.selectedHolder = selectedHolder;
    }

    /**
     * Does nothing while loadingDialog is null. hide() rather than dismiss() keeps the same dialog
     * for later calls.
     */
    public void showLoading(boolean show, String message) {
        if (loadingDialog != null) {
            if (show) {
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } else {
                loadingDialog.hide();
            }
        }
    }
}

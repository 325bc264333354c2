/*
 * Drives one logger tab: builds an entry row from the tab's field definitions, lists the tab's
 * events fetched page by page from the event logger API, and saves new events. A save runs in a
 * fixed order: the save button checks the spinners, fetchEventCount gets today's event count,
 * saveEvent reads each form view back into a TabField, and postEvent sends the record, then clears
 * the form and reloads page 1. loadEvents builds its URL from filterMode and the startDate/endDate
 * fields, which convertDatesToUtc rewrites in place, and appends to the eventLogs list shared with
 * EventLogAdapter. Matrix picks flow from onCellClicked through pendingMatrixCell into
 * firstMatrixCell or secondMatrixCell.
 */
package com.pelnerel.trackitassessment.EventLogger;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.gson.Gson;
import com.pelnerel.trackitassessment.EventLogger.model.Category;
import com.pelnerel.trackitassessment.EventLogger.model.Comment;
import com.pelnerel.trackitassessment.EventLogger.model.EventLog;
import com.pelnerel.trackitassessment.EventLogger.model.Location;
import com.pelnerel.trackitassessment.EventLogger.model.LoggerTab;
import com.pelnerel.trackitassessment.EventLogger.model.Status;
import com.pelnerel.trackitassessment.EventLogger.model.TabField;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.tasklist.MatrixCellData;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.ConvertUriToFilePath;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.Utilities;
import com.pelnerel.trackitassessment.utilities.tableviewutil.listener.ITableViewListener;

import app.assessment.matrix.CellViewHolder;
import app.assessment.matrix.RiskMatrixDialog;

import java.io.File;
import java.io.FileNotFoundException;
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
 * Passed to RiskMatrixDialog as its table listener, so taps on matrix cells arrive in
 * onCellClicked; the header callbacks of ITableViewListener are left empty.
 */
public class EventLoggerFragment extends Fragment implements ITableViewListener {
    /**
     * The tab this fragment shows, read from the arguments in onCreate. Its field list drives the
     * header, the form, the parsing of server records and the request URLs, so nearly every method
     * assumes it is non-null.
     */
    LoggerTab tab;
    /**
     * Set in onAttach and cleared in onDetach; the interface has no methods, so it only forces the
     * host activity to implement it.
     */
    private OnFragmentInteractionListener interactionListener;
    private DatabaseHelper databaseHelper;
    /**
     * pendingTextView is the File field whose upload is running; onActivityResult copies it from
     * EventsLoggerActivity.pendingTextView before uploadAttachment hands it to the transfer
     * helper. The five filter views form the range selector that highlightFilter recolours.
     */
    private TextView pendingTextView, filterStatus, filterToday, filterWeek, filterMonth, filterCustom;
    /**
     * categorySpinner and statusSpinner stay null when the tab has no category or status, and the
     * save click reads null as nothing to validate. dropdownSpinner is overwritten for each
     * Dropdown field, so it ends up holding only the last one built.
     */
    Spinner categorySpinner, statusSpinner, dropdownSpinner;
    /**
     * Default shared preferences: the source of LoggerAuthToken for every request header, the
     * logged-in user's name and id for createdBy and the comment entries, and the Company prefix
     * for file keys.
     */
    private SharedPreferences preferences;
    private MaterialProgressDialog progressDialog;
    /**
     * Rebuilt on every tap of the custom filter, so each range selection starts from a fresh
     * picker.
     */
    private MaterialDatePicker<Pair<Long, Long>> dateRangePicker;
    /**
     * Created in onCreateOptionsMenu; clearFilter empties its query before a new range is loaded.
     */
    private SearchView searchView;
    /**
     * Disabled as soon as a valid save starts; re-enabled by each error listener, by a non-success
     * count response and by every loadEvents success callback, including the reload that follows a
     * successful post.
     */
    ImageView saveButton;
    /**
     * The autocomplete whose text changed last; each watcher points it at its own field before
     * setting or clearing the error mark.
     */
    private AutoCompleteTextView activeAutoComplete;
    /**
     * Sent as the pageSize query parameter; parsed from the pageSize string resource in onCreate,
     * and left at 0 if that parse throws.
     */
    int pageSize;
    private Uri photoUri;
    /**
     * Each tab's own (the pager keeps the next tab's fragment alive, which sets its mode when its
     * view is made). loadEvents switches on it, and a null value throws
     * NullPointerException there; onCreateView sets it before the first load. Recognised values
     * are "today", "week", "month", "custom" and "status"; anything else leaves the request URL
     * empty.
     */
    public String filterMode;
    /**
     * The entry row. Each child built from a field carries its TabField as the view tag, and
     * children appear in tab field order followed by comments, category, status and the action
     * layout; saveEvent and clearFields both walk it by position.
     */
    LinearLayout formLayout;
    /**
     * Built in onCreate before any dialog or view exists, so it gets a null progress dialog and no
     * view; in this class it serves only the presigned URLs that loadEvents attaches to File
     * fields.
     */
    private S3FileTransferHelper s3Helper;
    /**
     * Passed by reference to EventLogAdapter, so loadEvents mutates it in place (cleared on page
     * 1, appended on later pages) and then notifies the adapter; final keeps the adapter's
     * reference pointing at the live list.
     */
    private final ArrayList<EventLog> eventLogs = new ArrayList<>();
    /**
     * Day pattern used for field labels and for building range strings; Locale.US keeps the month
     * abbreviation in English whatever the device language, which dateTimeFormat relies on when
     * parsing it back.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Local date-time pattern that convertDatesToUtc parses startDate and endDate with; it reads
     * them in the device time zone.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    /**
     * API timestamp pattern with a literal Z. Its time zone is shared state: postEvent and
     * convertDatesToUtc switch it to GMT before formatting, while formatDateString leaves it on
     * the device zone after handling a comment time.
     */
    final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.getDefault());
    /**
     * Fallback pattern for API timestamps that carry milliseconds, tried by formatDateString when
     * apiFormat cannot parse a value.
     */
    private final SimpleDateFormat apiFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    RecyclerView recyclerView;
    EventLogAdapter eventLogAdapter;
    /**
     * Matrix cell whose tick mark is currently shown; onCellClicked hides that tick when a
     * different cell is tapped.
     */
    CellViewHolder selectedHolder;
    /**
     * Progress dialog of the current save or upload; a new one is created for each valid save
     * click and each upload, and the response listeners dismiss whichever is current.
     */
    private MaterialProgressDialog saveProgressDialog;
    /**
     * Hidden when a list response is parsed, when a list request fails and when the count request
     * fails.
     */
    ProgressBar progressBar;
    /**
     * mapTextViews holds the Map form fields in creation order, and the index the map activity
     * returns selects which one to fill. fileTextViews collects the File form fields.
     */
    ArrayList<TextView> mapTextViews = new ArrayList<>(), fileTextViews = new ArrayList<>();
    /**
     * totalEvents is today's event count from the server and feeds the document number.
     */
    int totalEvents;
    /**
     * Dialog currently open for a matrix field; the confirm and clear callbacks close it through
     * this field.
     */
    private RiskMatrixDialog matrixDialog;
    /**
     * Paging flags for the endless scroll listener; loadEvents sets them after each successful
     * response and every search text change resets both.
     */
    private boolean isLoading = false, isLastPage = false;
    /**
     * Page count derived from the last eventCount; compared with currentPage to decide whether the
     * adapter gets another page entry.
     */
    private int totalPages = 1;
    /**
     * Page to request next; filter taps, refresh and a successful save reset it to 1, and the
     * scroll listener increments it before loadNextPage.
     */
    public int currentPage = 1;
    /**
     * Range strings: local dd-MMM-yyyy HH:mm:ss values until convertDatesToUtc rewrites them in
     * place into the API pattern; the status filter sets both to empty, and the URL then sends
     * them as empty parameters.
     */
    String endDate = "", startDate = "";

    /**
     * Android re-creates fragments through a no-argument constructor, so the tab is passed through
     * newInstance's arguments rather than constructor parameters.
     */
    public EventLoggerFragment() {
    }

    /**
     * Removes the file at the Uri's encoded path only if it exists and is empty, so a capture that
     * wrote nothing leaves no zero-byte file behind; a missing or non-empty file is left alone,
     * and a delete failure is reported rather than thrown.
     */
    public static void deleteEmptyFile(Uri uri) {
        File file = new File(uri.getEncodedPath());
        if (file.exists() && file.length() == 0) {
            try {
                file.delete();
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
    }

    /**
     * Returns tabCode-yyMMdd-sequence with sequence = totalEvents + 1, so with tab code EV and
     * four events already logged today the result is EV-<yyMMdd>-5. It depends on fetchEventCount
     * having just stored today's count, which is why every save goes through that request first.
     */
    private String buildDocumentNumber() {
        // Format today's date as "yyMMdd"
        String dateFormat = "yyMMdd";
        // Formatted in the device time zone, the same local day that fetchEventCount counts events
        // for.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        String datePart = sdf.format(new Date());

        // Sequence number follows the count of today's events
        int sequenceNumber = totalEvents + 1;

        // Create the document number in the required format
        return "" + tab.getTabCode() + "-" + datePart + "-" + sequenceNumber;
    }

    /**
     * First network step of a save: it counts this tab's events in the local day, then either
     * calls saveEvent or ends the save with a toast. startDate and endDate are fields because
     * convertDatesToUtc rewrites them in place, so today's range is swapped in only long enough to
     * build this URL.
     */
    private void fetchEventCount() {
        // Keep the list filter's range; today's range is used only for this request
        String listStartDate = startDate, listEndDate = endDate;
        // Set start and end dates for the current day
        startDate = dayFormat.format(new Date()) + " 00:00:00";
        // End of day is 23:59:59 local time; after conversion a device at UTC+02:00 sends
        // 21:59:59Z for this bound.
        endDate = dayFormat.format(new Date()) + " 23:59:59";

        // Convert local times to UTC
        convertDatesToUtc();

        // Construct API URL with UTC dates
        String url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecordsCount?tabName=" + tab.getId() +
                "&dtFrom=" + startDate + "&dtEnd=" + endDate;
        // Restores the list range so the next loadEvents in custom mode still sees the user's
        // picked days.
        startDate = listStartDate;
        endDate = listEndDate;

        Log.e("GET Events", url);

        // Build the request to get the event count
        Request<JSONObject> countRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response : ", response.toString());
                    // A response whose responseType is not SUCCESS ends the save without posting
                    // anything.
                    if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
                        // A missing or non-object data member is treated as zero events, so the
                        // document number's sequence starts at 1.
                        if (response.optJSONObject("data") != null) {
                            // Get the total event count from the response
                            totalEvents = (int) response.getJSONObject("data").get("eventCount");
                            Log.e("Total Events >>", totalEvents + "");
                            saveEvent();
                        } else {
                            totalEvents = 0;
                            Log.e("Total Events >>", totalEvents + "");
                            saveEvent();
                        }
                    } else {
                        // Undoes the save click: the dialog closes only if it is still showing,
                        // and the button becomes usable again.
                        if (saveProgressDialog != null && saveProgressDialog.isShowing())
                            saveProgressDialog.dismiss();
                        saveButton.setEnabled(true);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Unable to save event", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error Response : ", error.toString());
                // Any transport error ends the save attempt: the spinner and the save dialog are
                // hidden and the save button re-enabled so the user can try again.
                progressBar.setVisibility(View.GONE);
                if (saveProgressDialog != null && saveProgressDialog.isShowing())
                    saveProgressDialog.dismiss();
                saveButton.setEnabled(true);

                // VolleyError's toString includes the error class name, so this matches
                // AuthFailureError and asks the activity to log in again; this listener does not
                // resend the save.
                if (error.toString().contains("AuthFailureError") && getActivity() != null) {
                    showProgress(true, "Authenticating...");
                    ((EventsLoggerActivity) getActivity()).loginAndRefreshToken();
                } else {
                    showProgress(false, "");
                }
            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        // Set a retry policy
        countRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

        // Add the request to the Volley request queue
        VolleyRequestManager.getInstance(getActivity()).addToRequestQueue(countRequest);
    }

    /**
     * Opens a date picker at the captured calendar's day and writes the pick into dateTextView in
     * dayFormat. The calendar is never updated, so each reopen starts at the day the field was
     * built on, not at the last pick. Used for the date_counter start date.
     */
    private void showDatePicker(final Calendar date, final TextView dateTextView, final View view) {
        EventLoggerFragment.DatePickerFragment datePickerFragment = new EventLoggerFragment.DatePickerFragment(date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dateOfMonth) {
                // Date's year argument counts from 1900 and its month is zero-based, which matches
                // DatePickerDialog's month; the result is local midnight of the picked day.
                String selectedDate = dayFormat.format(new Date(year - 1900, month, dateOfMonth));
                dateTextView.setText(selectedDate);
            }
        });
        // Shown through the activity's fragment manager, so getActivity must be non-null when the
        // field is tapped.
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "eventLogDatePicker");
    }

    /**
     * Same picker behaviour as showDatePicker, used for plain Date fields.
     */
    private void showEventDatePicker(final Calendar date, final TextView dateTextView, final View view) {
        DatePickerFragment datePickerFragment = new DatePickerFragment(date, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dateOfMonth) {
                String selectedDate = dayFormat.format(new Date(year - 1900, month, dateOfMonth));
                dateTextView.setText(selectedDate);
            }
        });
        datePickerFragment.show(getActivity().getSupportFragmentManager(), "eventLogDatePicker");
    }

    /**
     * Attaches the suggestion list for one field kind and replaces the matching static list in
     * EventsLoggerActivity (userNames, vehicleNames or routeNames). The text watchers validate
     * against those same lists. An unknown type leaves the adapter unset. Threshold 1 starts
     * suggestions after the first character.
     */
    private void setupAutoComplete(AutoCompleteTextView autoCompleteTextView, String type) {
        EventsLoggerActivity.FilterableArrayAdapter adapter = null;
        if (type.equalsIgnoreCase("UserId")) {
            EventsLoggerActivity.userNames = databaseHelper.getAllUsersWithIds(true);
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(), R.layout.logger_spinner_item, EventsLoggerActivity.userNames);
        } else if (type.equalsIgnoreCase("vehicle_name")) {
            EventsLoggerActivity.vehicleNames = databaseHelper.getLoggerVehicles_Names();
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(), R.layout.logger_spinner_item, EventsLoggerActivity.vehicleNames);
        } else if (type.equalsIgnoreCase("route_id")) {
            EventsLoggerActivity.routeNames = databaseHelper.getLoggerRouteDetails();
            adapter = new EventsLoggerActivity.FilterableArrayAdapter(getActivity(), R.layout.logger_spinner_item, EventsLoggerActivity.routeNames);
        }
        if (adapter != null)
            autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setThreshold(1);
    }

    /**
     * Both page loaders fetch currentPage; callers set it first, to 1 for a fresh list or one
     * higher from the scroll listener.
     */
    private void loadFirstPage() {
        loadEvents(currentPage);
    }

    private void loadNextPage() {
        loadEvents(currentPage);
    }


    /**
     * Packs the tab, which must be Serializable, and a string into the arguments Bundle, which
     * survives re-creation; onCreate reads the tab back from it.
     */
    public static EventLoggerFragment newInstance(LoggerTab param1, String param2) {
        EventLoggerFragment fragment = new EventLoggerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matrix selection state. pendingMatrixCell is the cell tapped in the open dialog and is
     * cleared each time a dialog opens; confirming copies it into firstMatrixCell for the field
     * named riskmatrix or into secondMatrixCell for other matrix fields. saveEvent encodes those
     * two, and a successful post nulls them.
     */
    MatrixCellData pendingMatrixCell, firstMatrixCell, secondMatrixCell;

    /**
     * Resets the entry row after a successful post. The EditText test must come before the
     * TextView test because EditText, including AutoCompleteTextView, is a TextView. Matrix views
     * return to ? with the grey border, other text views (date, time, file, map, document number)
     * become empty, spinners go back to their placeholder, and the date_counter box is unchecked
     * with its day count set to 0.
     */
    private void clearFields(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                ((EditText) layout.getChildAt(i)).setText("");
            } else if (layout.getChildAt(i) instanceof TextView) {
                // Text views are expected to carry a TabField tag; its stored value is cleared
                // too, so Map and File values from the last event are not sent again.
                if (((TabField) layout.getChildAt(i).getTag()).getDataType().equalsIgnoreCase("matrix")) {
                    ((TextView) layout.getChildAt(i)).setText("?");
                    layout.getChildAt(i).setBackgroundResource(R.drawable.background_grayborder);
                } else {
                    ((TextView) layout.getChildAt(i)).setText("");
                }
                ((TabField) layout.getChildAt(i).getTag()).setValue("");
            } else if (layout.getChildAt(i) instanceof Spinner) {
                ((Spinner) layout.getChildAt(i)).setSelection(0);
            } else if (layout.getChildAt(i) instanceof LinearLayout) {
                // Only the checkbox directly inside and EditTexts one level deeper are reset; the
                // start-date label keeps its text.
                LinearLayout dateAndCounter = (LinearLayout) layout.getChildAt(i);
                for (int j = 0; j < dateAndCounter.getChildCount(); j++) {
                    if (dateAndCounter.getChildAt(j) instanceof CheckBox) {
                        ((CheckBox) dateAndCounter.getChildAt(j)).setChecked(false);
                    } else if (dateAndCounter.getChildAt(j) instanceof LinearLayout) {
                        LinearLayout dateLayout = (LinearLayout) dateAndCounter.getChildAt(j);
                        for (int k = 0; k < dateLayout.getChildCount(); k++) {
                            // Set to 0 rather than empty; saveEvent reads either as zero days.
                            if (dateLayout.getChildAt(k) instanceof EditText) {
                                ((EditText) dateLayout.getChildAt(k)).setText("0");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds and posts the AddEvent body. Category and Status fields move from eventFields to the
     * top-level category and status keys. comments stays in eventFields and is also sent as a
     * second comment entry. On success the form is cleared and the list reloads from page 1; on
     * error the progress dialog is closed and the save button re-enabled.
     */
    void postEvent(EventLog eventLog) {

        JSONObject finalRecord = new JSONObject();
        try {
            // The pattern's Z is a literal, so the zone must be GMT for createdOn and the comment
            // times to be real UTC.
            apiFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            String currentDateTime = apiFormat.format(new Date());

            // A random id generated on the device for each post.
            finalRecord.put("id", UUID.randomUUID());
            finalRecord.put("tabId", tab.getId());
            finalRecord.put("tabName", tab.getName());
            JSONObject eventFields = new JSONObject();
            String comments = "";
            // Category and Status are lifted out of eventFields into the top-level keys; every
            // other field, comments included, is copied by name, and JSONObject.put keeps the last
            // value if two fields share a name.
            for (int i = 0; i < eventLog.getEventFields().size(); i++) {
                switch (eventLog.getEventFields().get(i).getName()) {
                    case "Category":
                        eventLog.setCategory(eventLog.getEventFields().get(i).getValue());
                        break;
                    case "Status":
                        eventLog.setStatus(eventLog.getEventFields().get(i).getValue());
                        break;
                    case "comments":
                        comments = eventLog.getEventFields().get(i).getValue();
                        eventFields.put(eventLog.getEventFields().get(i).getName(), eventLog.getEventFields().get(i).getValue());
                        break;
                    default:
                        eventFields.put(eventLog.getEventFields().get(i).getName(), eventLog.getEventFields().get(i).getValue());
                        break;
                }
            }
            finalRecord.put("eventFields", eventFields);
            finalRecord.put("category", eventLog.getCategory());
            finalRecord.put("status", eventLog.getStatus());
            // The logged-in user's id, or an empty string when none is stored.
            finalRecord.put("createdBy", preferences.getString(getString(R.string.loggedInUserID), ""));
            finalRecord.put("createdOn", currentDateTime);

            // The first entry always records the creation with an empty message; the user's
            // comment text, if any, becomes a second entry with the same timestamp.
            JSONArray comment = new JSONArray();
            JSONObject mainComment = new JSONObject();
            mainComment.put("message", "");
            // commentBy has the form userName(userId).
            mainComment.put("commentBy", preferences.getString(getString(R.string.loggedInUser), "")
                    + "(" + preferences.getString(getString(R.string.loggedInUserID), "") + ")");
            mainComment.put("commentOn", currentDateTime);
            mainComment.put("activityMade", "create");
            comment.put(mainComment);

            if (!comments.isEmpty()) {
                JSONObject comment2 = new JSONObject();
                comment2.put("message", comments);
                comment2.put("commentBy", preferences.getString(getString(R.string.loggedInUser), "")
                        + "(" + preferences.getString(getString(R.string.loggedInUserID), "") + ")");
                comment2.put("commentOn", currentDateTime);
                comment2.put("activityMade", "comment");
                comment.put(comment2);
            }
            finalRecord.put("comments", comment);
            System.out.println(finalRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Add Event", " API Hit");
        Request<JSONObject> addEventRequest = new JsonObjectRequest(Request.Method.POST, Utilities.EventLogDomain + "v1/EventLogger/AddEvent", finalRecord, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
                        Log.e("String Response : ", response.toString());
                        if (saveProgressDialog != null) {
                            if (saveProgressDialog.isShowing())
                                saveProgressDialog.dismiss();
                        }
                        // Clears the form and the confirmed matrix cells so the next save starts
                        // empty; the save button stays disabled until the reload's response
                        // re-enables it.
                        clearFields(formLayout);
                        firstMatrixCell = null;
                        secondMatrixCell = null;
                        // Reloads from page 1, which clears the list before appending.
                        currentPage = 1;
                        loadEvents(currentPage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error Response : ", error.toString());
                // A failed post closes the dialog and re-enables the button; the form keeps its
                // values for another attempt.
                if (saveProgressDialog != null) {
                    if (saveProgressDialog.isShowing())
                        saveProgressDialog.dismiss();
                }
                saveButton.setEnabled(true);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        // 5000 ms timeout and one retry; with backoff multiplier 1.0 the retry's timeout doubles
        // to 10000 ms, so a silent server takes about 15 s to reach the error listener.
        addEventRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        VolleyRequestManager.getInstance(getActivity()).addToRequestQueue(addEventRequest);
    }

    /**
     * Drops the adapter's text filter and empties the search box so the new range is shown
     * unfiltered.
     */
    void clearFilter() {
        eventLogAdapter.getFilter().filter("");
        searchView.setQuery("", true);
    }

    /**
     * Parses both range strings as local time with dateTimeFormat and re-formats them in GMT with
     * the API pattern. On a UTC+05:30 device, local 00:00:00 becomes 18:30:00Z on the previous
     * day. If a parse fails, that value and any after it stay unchanged.
     */
    void convertDatesToUtc() {
        try {
            // Convert startDate to UTC
            Date start = dateTimeFormat.parse(startDate);
            apiFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            startDate = apiFormat.format(start);

            // Convert endDate to UTC
            Date end = dateTimeFormat.parse(endDate);
            apiFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            endDate = apiFormat.format(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a server timestamp as UTC and re-formats it with the same pattern in the device zone,
     * so a comment time shows local clock time: ...T10:00:00Z becomes ...T12:00:00Z on a UTC+02:00
     * device. Timestamps with milliseconds fail the first parse and go through apiFormatMillis; if
     * both fail the result is empty.
     */
    String formatDateString(SimpleDateFormat format, String date) {
        format.setTimeZone(TimeZone.getTimeZone("gmt"));
        try {
            Date newDate = format.parse(date);
            // Switching the zone between parse and format is what shifts the clock; the shared
            // format stays on the device zone afterwards.
            format.setTimeZone(TimeZone.getDefault());
            if (newDate != null)
                return format.format(newDate);
            else
                return "";
        } catch (ParseException e) {
            // Fall back to the format with milliseconds
            try {
                // apiFormat expects a literal Z right after the seconds, so a value ending in
                // .123Z throws and lands here.
                apiFormatMillis.setTimeZone(TimeZone.getTimeZone("gmt"));
                Date newDate = apiFormatMillis.parse(date);
                apiFormatMillis.setTimeZone(TimeZone.getDefault());
                if (newDate != null)
                    return apiFormatMillis.format(newDate);
                else
                    return "";
            } catch (ParseException e2) {
                // Only the first parse error is printed; the caller gets an empty string.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Turns the entry row into an EventLog by walking formLayout in order. Each child's tag
     * TabField is copied (name, type, stored value) so the tag itself is not overwritten, then the
     * value is taken from the view according to its type. Children with no tag produce no field.
     * Ends by calling postEvent, and it is called only after fetchEventCount has set totalEvents.
     */
    void saveEvent() {
        EventLog eventLog = new EventLog();
        eventLog.setTabName(tab.getName());
        ArrayList<TabField> tabLog = new ArrayList<>();
        for (int i = 0; i < formLayout.getChildCount(); i++) {
            TabField field = (TabField) formLayout.getChildAt(i).getTag();
            TabField updatedField = null;
            if (field != null) {
                updatedField = new TabField();
                updatedField.setName(field.getName());
                updatedField.setDataType(field.getDataType());
                updatedField.setValue(field.getValue());
            }
            // Checked first because EditText and AutoCompleteTextView are TextViews too; the typed
            // text is sent as entered, including text an autocomplete watcher has marked with an
            // error.
            if (formLayout.getChildAt(i) instanceof EditText) {
                System.out.println("Edit text >" + i + ">>" + ((EditText) formLayout.getChildAt(i)).getText());
                updatedField.setValue(((EditText) formLayout.getChildAt(i)).getText().toString());
            } else if (formLayout.getChildAt(i) instanceof TextView) {
                // Handle the case for File type
                if (updatedField.getDataType().equals("File") && !updatedField.getValue().isEmpty()) {
                    // A File field sends the text shown in the view, which onActivityResult sets
                    // to the last segment of the chosen file's path.
                    updatedField.setValue(((TextView) formLayout.getChildAt(i)).getText().toString());
                } else if (updatedField.getDataType().equals("Map")) {
                    if (((TextView) formLayout.getChildAt(i)).getText().toString().isEmpty())
                        updatedField.setValue("");
                } else if (updatedField.getName().equals("document_number")) {
                    // The document number is generated at save time from today's count, not read
                    // from its empty view.
                    updatedField.setValue(buildDocumentNumber());
                } else {
                    // Date, Time, matrix and other text views send their displayed text; for
                    // matrix fields the block below may replace it.
                    updatedField.setValue(((TextView) formLayout.getChildAt(i)).getText().toString());
                }

                // Runs after the text branch above, so the encoded cell replaces the "?" or label
                // text. As in the dialogs, the field named "riskmatrix" takes firstMatrixCell and
                // every other matrix field takes secondMatrixCell. With no confirmed cell the
                // displayed text is kept.
                if (updatedField.getDataType().equalsIgnoreCase("matrix")) {
                    if (updatedField.getName().equals("riskmatrix")) {
                        if (firstMatrixCell != null)
                            updatedField.setValue(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder() + "|" + firstMatrixCell.getColorCode() + "|" + firstMatrixCell.getId() + "|#000000" + "|" + "newevent");
                    } else {
                        if (secondMatrixCell != null)
                            updatedField.setValue(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder() + "|" + secondMatrixCell.getColorCode() + "|" + secondMatrixCell.getId() + "|#000000" + "|" + "newevent");
                    }
                }
            } else if (formLayout.getChildAt(i) instanceof Spinner) {
                if (formLayout.getChildAt(i).getTag() != null) {
                    if (((TabField) formLayout.getChildAt(i).getTag()).getName().equals("Category")) {
                        updatedField.setValue(((Category) ((Spinner) formLayout.getChildAt(i)).getSelectedItem()).getId());
                    } else if (((TabField) formLayout.getChildAt(i).getTag()).getName().equals("Status")) {
                        updatedField.setValue(((Status) ((Spinner) formLayout.getChildAt(i)).getSelectedItem()).getId());
                    } else
                        updatedField.setValue(((Spinner) formLayout.getChildAt(i)).getSelectedItem().toString());
                }
            } else if (formLayout.getChildAt(i) instanceof LinearLayout) {
                TabField tabField = (TabField) formLayout.getChildAt(i).getTag();
                if (tabField != null) {
                    if (tabField.getName().equals("date_counter")) {
                        LinearLayout dateAndCounter = (LinearLayout) formLayout.getChildAt(i);
                        String startDateValue = "", endDateValue = "";
                        boolean checked = false;
                        int noOfDays = 0;
                        // A checked box stops the scan at once, so only children placed before it
                        // in the layout contribute; later values keep their defaults and permanent
                        // is sent as true.
                        for (int j = 0; j < dateAndCounter.getChildCount(); j++) {
                            if (dateAndCounter.getChildAt(j) instanceof CheckBox) {
                                checked = ((CheckBox) dateAndCounter.getChildAt(j)).isChecked();
                                if (checked) break;
                            } else if (dateAndCounter.getChildAt(j).getVisibility() == View.VISIBLE
                                    && dateAndCounter.getChildAt(j) instanceof TextView) {
                                // Any visible TextView directly inside the layout is read as the
                                // start date.
                                startDateValue = ((TextView) dateAndCounter.getChildAt(j)).getText().toString();
                            } else if (dateAndCounter.getChildAt(j) instanceof LinearLayout) {
                                LinearLayout dateLayout = (LinearLayout) dateAndCounter.getChildAt(j);
                                for (int k = 0; k < dateLayout.getChildCount(); k++) {
                                    if (dateLayout.getChildAt(k) instanceof EditText) {
                                        // An empty day count counts as 0; text that is not an
                                        // integer makes Integer.parseInt throw
                                        // NumberFormatException.
                                        noOfDays = ((EditText) dateLayout.getChildAt(k)).getText().toString().isEmpty() ? 0 : Integer.parseInt(((EditText) dateLayout.getChildAt(k)).getText().toString());
                                        // The end date is recomputed for each EditText found, from
                                        // the start date read so far and that day count.
                                        endDateValue = CommonFunctions.addDaysInSelectedDate(startDateValue, noOfDays);
                                    }
                                }
                            }
                        }
                        // The field's value becomes a JSON string with startDate, permanent,
                        // noOfDays and endDate, for example permanent false with noOfDays 3.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("startDate", startDateValue);
                            object.put("permanent", checked);
                            object.put("noOfDays", noOfDays);
                            object.put("endDate", endDateValue);
                            updatedField.setValue(object.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        Log.e("StartDate", startDateValue + "--" + noOfDays + "--" + checked + "-" + endDateValue);
                    }
                }
            }
            if (updatedField != null) {
                tabLog.add(updatedField);
            }
        }
        eventLog.setEventFields(tabLog);
        System.out.println(eventLog.getEventFields().size());
        postEvent(eventLog);
    }

    /**
     * Returns the stored company name upper-cased, or DEFAULT when none is stored; loadEvents uses
     * it as the first part of a file's storage key.
     */
    public String getCompanyName() {
        if (!preferences.getString("Company", "").isEmpty()) {
            return preferences.getString("Company", "").toUpperCase();
        } else {
            return "DEFAULT";
        }
    }

    /**
     * Requests one page of the tab's events for the current filterMode and rebuilds the list: page
     * 1 replaces eventLogs, later pages append. Each record becomes an EventLog whose fields
     * follow the tab's field order, then comments, Category and Status, so rows line up with the
     * header columns. Paging ends once currentPage reaches totalPages.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void loadEvents(int page) {
        // Hidden again only by a success response or by an error that is not an auth failure.
        showProgress(true, "Fetching Records...");
        String url = "";
        switch (filterMode) {
            case "today":
                // Today is the local day from 00:00:00 to 23:59:59, converted to UTC.
                startDate = dayFormat.format(new Date()) + " 00:00:00";
                endDate = dayFormat.format(new Date()) + " 23:59:59";
                convertDatesToUtc();
                url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecords?tabName=" + tab.getId() + "&dtFrom=" + startDate
                        + "&dtEnd=" + endDate + "&pageSize=" + pageSize + "&pageCount=" + page;
                break;

            case "week":
                // The week starts at local midnight seven days ago, so the range spans eight
                // calendar days including today.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -7);
                Date startTime = calendar.getTime();
                startDate = dayFormat.format(startTime) + " 00:00:00";
                endDate = dayFormat.format(new Date()) + " 23:59:59";
                convertDatesToUtc();
                url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecords?tabName=" + tab.getId() + "&dtFrom=" + startDate
                        + "&dtEnd=" + endDate + "&pageSize=" + pageSize + "&pageCount=" + page;
                break;
            case "month":
                Calendar calendarMONTH = Calendar.getInstance();
                // Month means the last 30 days counted back from now, not the calendar month.
                calendarMONTH.add(Calendar.DATE, -30);
                Date startTimeMONTH = calendarMONTH.getTime();
                startDate = dayFormat.format(startTimeMONTH) + " 00:00:00";
                endDate = dayFormat.format(new Date()) + " 23:59:59";
                convertDatesToUtc();
                url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecords?tabName=" + tab.getId() + "&dtFrom=" + startDate
                        + "&dtEnd=" + endDate + "&pageSize=" + pageSize + "&pageCount=" + page;
                break;
            // Uses the range the date picker stored; the conversion to UTC happens here, at
            // request time.
            case "custom":
                convertDatesToUtc();
                url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecords?tabName=" + tab.getId() + "&dtFrom=" + startDate
                        + "&dtEnd=" + endDate + "&pageSize=" + pageSize + "&pageCount=" + page;
                break;
            case "status":
                // The status filter drops the dates and asks for records in the tab's default
                // status.
                startDate = "";
                endDate = "";
                url = Utilities.EventLogDomain + "v1/EventLogger/GetEventRecords?tabName=" + tab.getId() + "&dtFrom=" + startDate
                        + "&dtEnd=" + endDate + "&pageSize=" + pageSize + "&pageCount=" + page + "&defaultStatus=" + tab.getDefaultStatus();
                break;
        }
        Log.e("GET Events", url);
        Request<JSONObject> eventsRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response : ", response.toString());
                    if (response.getInt("responseType") == EventsLoggerActivity.ResponseType.SUCCESS.value) {
                        // Uses the page argument captured for this request.
                        if (page == 1) { // clear old events for the first page
                            eventLogs.clear();
                            isLastPage = false;
                        }
                        if (response.optJSONObject("data") != null) {
                            JSONArray data = response.getJSONObject("data").getJSONArray("eventRecords");
                            int eventCount = (int) response.getJSONObject("data").get("eventCount");
                            Log.e("Total Events >>", eventCount + "");
                            // Calculate total pages after getting eventCount from API
                            if (eventCount > pageSize) {
                                // Pages are counted in tens here: 25 events with a pageSize below
                                // 25 gives ceil(2.5) = 3 pages; up to pageSize events is one page.
                                totalPages = (int) Math.ceil((float) (eventCount / 10.0));
                            } else {
                                totalPages = 1;
                            }
                            Log.e("Total pages >>", totalPages + "");
                            Log.e("Current pages >>", currentPage + "");
                            Log.e("page var >>", page + "");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataObj = data.getJSONObject(i);
                                EventLog eventLog = new EventLog();
                                eventLog.setId(dataObj.getString("id"));
                                eventLog.setTabName(dataObj.getString("tabId"));
                                eventLog.setCategory(dataObj.getString("category"));
                                eventLog.setStatus(dataObj.getString("status"));
                                eventLog.setCreatedBy(dataObj.getString("createdBy"));
                                eventLog.setCreatedOn(dataObj.getString("createdOn"));
                                eventLog.setModifiedOn(dataObj.getString("modifiedOn"));
                                eventLog.setModifiedBy(dataObj.getString("modifiedBy"));

                                JSONObject eventFields = dataObj.getJSONObject("eventFields");
                                ArrayList<TabField> fields = new ArrayList<>();

                                // One field per tab field, in tab order; a field missing from the
                                // record still gets an empty entry so every row has the same
                                // columns.
                                for (int j = 0; j < tab.getFields().size(); j++) {
                                    if (eventFields.has(tab.getFields().get(j).getName())) {
                                        TabField field = new TabField();
                                        field.setValue(eventFields.optString(tab.getFields().get(j).getName()));
                                        if (tab.getFields().get(j).getDataType().equals("File")) {
                                            String filename = (eventFields.optString(tab.getFields().get(j).getName()));
                                            if (!filename.isEmpty()) {
                                                // Files are stored under
                                                // <COMPANY>/EventLogger/<filename>; the field's
                                                // extra data holds a presigned URL for that key
                                                // while its value stays the bare file name.
                                                String key = getCompanyName() + File.separator + "EventLogger" + File.separator + filename;
                                                field.setExtraData(s3Helper.getPresignedUrl(key).toString());
                                            }
                                        } else if (tab.getFields().get(j).getDataType().equals("Time")) {
                                            field.setValue(eventFields.optString(tab.getFields().get(j).getName()));
                                        }
                                        field.setName(tab.getFields().get(j).getName());
                                        field.setDataType(tab.getFields().get(j).getDataType());
                                        fields.add(field);
                                    } else {
                                        TabField field = new TabField();
                                        field.setName(tab.getFields().get(j).getName());
                                        field.setDataType(tab.getFields().get(j).getDataType());
                                        field.setValue("");
                                        fields.add(field);
                                    }
                                }
                                // comments is appended to every row, whether or not the tab shows
                                // a comments column.
                                TabField field = new TabField();
                                field.setValue(eventFields.optString("comments"));
                                field.setName("comments");
                                field.setDataType("Text");
                                fields.add(field);

                                // JSONObject.getString turns a JSON null into the text null, so
                                // that text means the record has no category; the status check
                                // below follows the same rule.
                                if (!eventLog.getCategory().equals("null")) {
                                    TabField category = new TabField();
                                    category.setValue(eventLog.getCategory());
                                    category.setName("Category");
                                    category.setDataType("Spinner");
                                    fields.add(category);
                                }

                                if (!eventLog.getStatus().equals("null")) {
                                    TabField status = new TabField();
                                    status.setValue(eventLog.getStatus());
                                    status.setName("Status");
                                    status.setDataType("Spinner");
                                    fields.add(status);
                                }

                                JSONArray dataArray = dataObj.getJSONArray("comments");
                                ArrayList<Comment> comments = new ArrayList<>();
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject commentData = dataArray.getJSONObject(j);
                                    Comment comment = new Comment();
                                    comment.setMessage(commentData.getString("message"));
                                    comment.setCommentBy(commentData.getString("commentBy"));
                                    // Comment times are shown in device local time through
                                    // formatDateString.
                                    comment.setCommentOn(formatDateString(apiFormat, commentData.getString("commentOn")));
                                    comment.setActivityMade(commentData.getString("activityMade"));
                                    comments.add(comment);
                                }
                                eventLog.setComments(comments);

                                eventLog.setEventFields(fields);
                                eventLogs.add(eventLog);
                            }

                        } else {
                            totalPages = 1;   // No data case
                        }
                        // On the first page the whole list is redrawn and, if more pages exist,
                        // the adapter is asked to add its extra entry at the end.
                        if (currentPage == 1) {
                            eventLogAdapter.notifyDataSetChanged();
                            if (currentPage != totalPages) {
                                eventLogAdapter.addNewEntry();
                                isLastPage = false;
                            } else {
                                isLastPage = true;  // All pages loaded
                                isLoading = false;
                            }
                        } else {
                            // On later pages the adapter's entry for this page is removed and the
                            // last position notified; another entry is added only while more pages
                            // remain and the adapter still has visible rows.
                            eventLogAdapter.removePageEntry(currentPage);
                            isLoading = false;
                            eventLogAdapter.notifyItemRemoved(eventLogAdapter.getItemCount() - 1);
                            if (currentPage != totalPages) {
                                if (eventLogAdapter.visibleLogs.size() != 0) {
                                    eventLogAdapter.addNewEntry();
                                    isLastPage = false;
                                } else {
                                    isLastPage = true;  // All pages loaded
                                }
                            } else {
                                isLastPage = true;  // All pages loaded
                            }
                        }
                        showProgress(false, "");
                    }
                    // The bar is hidden after any parsed response, success or not.
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every success callback, which is what re-enables saving once a
                // successful post's reload arrives.
                saveButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error Response : ", error.toString());
                progressBar.setVisibility(View.GONE);
                saveButton.setEnabled(true);

                if (error.toString().contains("AuthFailureError") && getActivity() != null) {
                    showProgress(true, "Authenticating...");
                    ((EventsLoggerActivity) getActivity()).loginAndRefreshToken();
                } else {
                    showProgress(false, "");
                }

            }
        }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", preferences.getString("LoggerAuthToken", ""));
                return headers;
            }
        };

        // Same 5 s timeout with one doubled retry as the other requests.
        eventsRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        VolleyRequestManager.getInstance(getActivity()).addToRequestQueue(eventsRequest);
    }

    /**
     * Paints all five filter tabs white with default text, then the chosen one blue with white
     * text, so exactly one looks selected.
     */
    void highlightFilter(TextView tv) {
        filterStatus.setBackgroundColor(getResources().getColor(R.color.white));
        filterStatus.setTextColor(getResources().getColor(R.color.font_default_color));
        filterToday.setBackgroundColor(getResources().getColor(R.color.white));
        filterToday.setTextColor(getResources().getColor(R.color.font_default_color));
        filterWeek.setBackgroundColor(getResources().getColor(R.color.white));
        filterWeek.setTextColor(getResources().getColor(R.color.font_default_color));
        filterMonth.setBackgroundColor(getResources().getColor(R.color.white));
        filterMonth.setTextColor(getResources().getColor(R.color.font_default_color));
        filterCustom.setBackgroundColor(getResources().getColor(R.color.white));
        filterCustom.setTextColor(getResources().getColor(R.color.font_default_color));

        tv.setBackgroundColor(getResources().getColor(R.color.android_blue_light));
        tv.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets the cell that the next confirm in a matrix dialog copies into firstMatrixCell or
     * secondMatrixCell.
     */
    public void setPendingMatrixCell(MatrixCellData cell) {
        this.pendingMatrixCell = cell;
    }

    /**
     * Sets the holder whose tick onCellClicked hides when another cell is tapped.
     */
    public void setSelectedHolder(CellViewHolder holder) {
        this.selectedHolder = holder;
    }

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Marker the host activity must implement; onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Shows a non-cancelable dialog with the message, or hides it; hide keeps the dialog for the
     * next show. Does nothing while progressDialog is null.
     */
    public void showProgress(boolean show, String message) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } else {
                progressDialog.hide();
            }
        }
    }

    /**
     * Starts the upload of the file whose local path is the value of the pending File field's tag.
     * A horizontal dialog at 0 is shown first and handed to S3FileTransferHelper with
     * pendingTextView; any exception, such as a missing tag, closes the dialog at once.
     */
    void uploadAttachment() {
        saveProgressDialog = new MaterialProgressDialog(getActivity());
        saveProgressDialog.setMessage("Uploading File...");
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.setCanceledOnTouchOutside(false);
        saveProgressDialog.setIndeterminate(false);
        saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        saveProgressDialog.setProgress(0);
        saveProgressDialog.show();
        try {
            File file = new File(((TabField) EventsLoggerActivity.pendingTextView.getTag()).getValue());
            S3FileTransferHelper s3FileTransferHelper = new S3FileTransferHelper(saveProgressDialog, getActivity(), pendingTextView);
            s3FileTransferHelper.uploadFile(file, ((TabField) EventsLoggerActivity.pendingTextView.getTag()));
        } catch (Exception e) {
            e.printStackTrace();
            saveProgressDialog.dismiss();
        }
    }

    /**
     * Handles the map picker result (1111) and the two attachment results (1452, 1453) that end in
     * uploadAttachment; any other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1111 is the request code the Map fields launch with. The Location arrives as
                // JSON; with mapViewIndex it fills that form view, showing the address and storing
                // Location.toString in the tag, otherwise it updates the list row at
                // AdapterPosition and its view at ViewPosition.
                case 1111:
                    if (data != null) {
                        if (data.getStringExtra("Location") != null) {
                            String json = (data.getStringExtra("Location"));
                            Gson gson = new Gson();
                            Location location = gson.fromJson(json, Location.class);
                            if (data.hasExtra("mapViewIndex")) {
                                TextView textView = mapTextViews.get(data.getIntExtra("mapViewIndex", 0));
                                textView.setText(location.getFormattedAddress());
                                ((TabField) textView.getTag()).setValue(location.toString());
                            } else {
                                eventLogAdapter.updateFieldValue(data.getIntExtra("AdapterPosition", -1), location.toString(), data.getIntExtra("ViewPosition", 0));
                            }
                        }
                    }
                    break;
                // No result data is read: the file path is expected to be in the pending view's
                // tag already.
                case 1452:
                    System.out.println(">>>> Camera");
                    pendingTextView = EventsLoggerActivity.pendingTextView;
                    uploadAttachment();
                    break;
                // The picked content Uri is resolved to a file path, stored in the tag, shown as
                // its last segment (/a/b/photo.jpg shows photo.jpg) and uploaded; if resolution
                // throws FileNotFoundException nothing is uploaded.
                case 1453:
                    if (data != null) {
                        if (data.getData() != null) {
                            pendingTextView = EventsLoggerActivity.pendingTextView;
                            TabField field = (TabField) EventsLoggerActivity.pendingTextView.getTag();
                            String filePath = null;
                            try {
                                filePath = ConvertUriToFilePath.getPathFromURI(getActivity(), data.getData());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                break;
                            }
                            field.setValue(filePath);
                            pendingTextView.setTag(field);
                            pendingTextView.setText(filePath.split("/")[filePath.split("/").length - 1]);
                            uploadAttachment();
                        }
                    }
                    break;
            }
        } else {
            // Any non-OK result deletes the photo file only if it exists and is empty.
            if (photoUri != null && photoUri.toString().length() > 0)
                deleteEmptyFile(photoUri);
        }
    }

    /**
     * Checks the host at attach time, so a wrong host fails before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Moves the tick to the tapped cell and stores its MatrixCellData, taken from the item view's
     * tag, as pending; nothing is confirmed until the dialog's confirm callback runs.
     */
    @Override
    public void onCellClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {
        CellViewHolder cellViewHolder = (CellViewHolder) viewHolder;
        if (selectedHolder != null) {
            if (!selectedHolder.equals(cellViewHolder)) {
                selectedHolder.tickImage.setVisibility(View.INVISIBLE);
            }
        }
        pendingMatrixCell = ((MatrixCellData) cellViewHolder.itemView.getTag());
        cellViewHolder.tickImage.setVisibility(View.VISIBLE);
        selectedHolder = cellViewHolder;
    }

    /**
     * Header events from the matrix table are not used.
     */
    @Override
    public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {

    }

    @Override
    public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {

    }

    @Override
    public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {

    }

    @Override
    public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {

    }

    /**
     * Restores the tab from the arguments and builds the helpers. Any exception in the second
     * block is reported and swallowed, leaving the fields after the failing step unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tab = (LoggerTab) getArguments().getSerializable(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }

        try {
            // The application context keeps the database singleton from holding on to this
            // activity.
            databaseHelper = DatabaseHelper.getInstance(requireActivity().getApplicationContext());
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            s3Helper = new S3FileTransferHelper(saveProgressDialog, getActivity(), null);
            // A pageSize string that is not a number throws here and leaves pageSize at 0.
            pageSize = Integer.parseInt(requireActivity().getResources().getString(R.string.pageSize));
        } catch (Exception ex) {
            FirebasePostException.postException(ex);
        }
    }

    /**
     * Needs a menu with action_search whose action view is an androidx SearchView; the menu is
     * enabled by setHasOptionsMenu in onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setMaxWidth(300);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                eventLogAdapter.getFilter().filter(query);
                // Each query change or submit also resets both paging flags.
                isLoading = false;
                isLastPage = false;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                eventLogAdapter.getFilter().filter(query);
                isLoading = false;
                isLastPage = false;
                return false;
            }


        });
    }

    /**
     * Builds the filter bar, one header column plus one form view per tab field, the optional
     * comments, category and status columns, the save action and the list, then loads the first
     * page. filterMode is set here before that first load.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_one, container, false);
        setHasOptionsMenu(true);
        filterStatus = fragmentView.findViewById(R.id.filterStatus);
        View statusDivider = fragmentView.findViewById(R.id.filterStatusDivider);
        filterToday = fragmentView.findViewById(R.id.filterToday);
        filterWeek = fragmentView.findViewById(R.id.filterWeek);
        filterMonth = fragmentView.findViewById(R.id.filterMonth);
        filterCustom = fragmentView.findViewById(R.id.filterCustom);

        // A tab with a default status opens in status mode; the label shows that status's name
        // looked up by id in EventsLoggerActivity.statuses, or nothing if the id is absent.
        if (tab.getDefaultStatus() != null && !tab.getDefaultStatus().isEmpty()) {
            String defaultStatus = "";
            for (int i = 0; i < EventsLoggerActivity.statuses.size(); i++) {
                if (EventsLoggerActivity.statuses.get(i).getId().equalsIgnoreCase(tab.getDefaultStatus())) {
                    defaultStatus = EventsLoggerActivity.statuses.get(i).getName();
                    break;
                }
            }
            filterStatus.setText("Status: " + defaultStatus);
            filterStatus.setVisibility(View.VISIBLE);
            statusDivider.setVisibility(View.VISIBLE);
            filterMode = "status";
            highlightFilter(filterStatus);
        } else {
            filterStatus.setVisibility(View.GONE);
            filterMode = "today";
            highlightFilter(filterToday);
        }

        // Unlike the range tabs, the status tab keeps any search text.
        filterStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = "status";
                highlightFilter(filterStatus);
                currentPage = 1;
                loadEvents(currentPage);
            }
        });

        filterToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
                filterMode = "today";
                highlightFilter(filterToday);
                currentPage = 1;
                loadEvents(currentPage);
            }
        });

        filterWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
                filterMode = "week";
                highlightFilter(filterWeek);
                currentPage = 1;
                loadEvents(currentPage);
            }
        });

        filterMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
                filterMode = "month";
                highlightFilter(filterMonth);
                currentPage = 1;
                loadEvents(currentPage);
            }
        });

        filterCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilter();
                MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
                dateRangePicker = builder.build();
                dateRangePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                    @Override
                    public void onPositiveButtonClick(Pair<Long, Long> selection) {
                        filterMode = "custom";
                        highlightFilter(filterCustom);
                        // selection.first and selection.second are the UTC midnights of the
                        // picked days. Their days are kept, widened to 00:00:00 and 23:59:59.
                        SimpleDateFormat pickedDay = (SimpleDateFormat) dayFormat.clone();
                        pickedDay.setTimeZone(TimeZone.getTimeZone("UTC"));
                        startDate = pickedDay.format(new Date(selection.first)) + " 00:00:00";
                        endDate = pickedDay.format(new Date(selection.second)) + " 23:59:59";
                        currentPage = 1;
                        loadEvents(currentPage);
                    }
                });
                dateRangePicker.show(getActivity().getSupportFragmentManager(), dateRangePicker.toString());
            }
        });
        // Header and form are built side by side: each field adds one header TextView and one form
        // view with matching LayoutParams so the columns line up.
        LinearLayout headerLayout = fragmentView.findViewById(R.id.lyt_ColumnHeader);
        ViewGroup.MarginLayoutParams imageParams, dateParams, actionParams, counterParams;
        formLayout = fragmentView.findViewById(R.id.layout_createLog);
        // Normal and smaller screens get wider columns (250 px, dates 240 px) than larger ones
        // (160 px, dates 140 px). Each LayoutParams object is shared by every view of its kind, so
        // a change to one shifts all of them.
        if (Utilities.isScreenSizeLowerThanOrEq(Configuration.SCREENLAYOUT_SIZE_NORMAL, getActivity())) {
            imageParams = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            dateParams = new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            actionParams = new ActionBar.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
            counterParams = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            imageParams = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            dateParams = new LinearLayout.LayoutParams(140, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            counterParams = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
            actionParams = new ActionBar.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        counterParams.setMargins(3, 3, 3, 3);

        // 1-based counter for Map fields; each click handler captures its value and sends value
        // minus 1, which is that view's position in mapTextViews. The second Map field sends 1.
        int mapFiledIndex = 1;
        for (int i = 0; i < tab.getFields().size(); i++) {
            // Inflated with no parent, so the layout params set in code are the only ones applied.
            TextView mView = (TextView) inflater.inflate(R.layout.logger_tab_column, null);
            imageParams.setMarginStart(2);
            actionParams.setMarginStart(2);
            dateParams.setMarginStart(2);
            // Date and Time headers use the date width, date_counter the counter width and the
            // rest the standard width; the form views below use the same params.
            if (tab.getFields().get(i).getDataType().equals("Date") || tab.getFields().get(i).getDataType().equals("Time")) {
                if (tab.getFields().get(i).getName().equals("date_counter"))
                    mView.setLayoutParams(counterParams);
                else
                    mView.setLayoutParams(dateParams);
            } else {
                mView.setLayoutParams(imageParams);
            }
            mView.setText(tab.getFields().get(i).getLabel());
            headerLayout.addView(mView);
            switch (tab.getFields().get(i).getDataType()) {
                // File field: an upload icon at the end, and a tap opens the activity's attachment
                // dialog for this view.
                case "File":
                    TextView fileField = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    fileField.setLayoutParams(imageParams);
                    fileField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ics_upload_icon, 0);
                    fileField.setPadding(5, 0, 5, 0);
                    fileField.setTag(tab.getFields().get(i));
                    fileField.setText("");
                    fileField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null)
                                ((EventsLoggerActivity) getActivity()).showAttachmentDialog((EventsLoggerActivity) (getActivity()), fileField);
                        }
                    });
                    formLayout.addView(fileField);
                    fileTextViews.add(fileField);
                    break;
                case "Text":
                    // assessed_id and supervisor_id suggest from userNames and are checked against
                    // both the database and that list.
                    if (tab.getFields().get(i).getName().equalsIgnoreCase("assessed_id")) {
                        AutoCompleteTextView editText = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        editText.setTag(tab.getFields().get(i));
                        editText.setLayoutParams(imageParams);
                        setupAutoComplete(editText, "UserId");
                        formLayout.addView(editText);
                        editText.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                activeAutoComplete = editText;
                                // Expects "label (ID)" with ")" as the last character; the id is
                                // the text between the first "(" and the end, so "label (E123)"
                                // gives "E123". The entry is accepted only when the id is found in
                                // the database and the full text is in userNames. setError only
                                // marks the field and does not block saving.
                                if (s.toString().contains("(") && s.toString().contains(")")) {
                                    String Id_Code = s.toString().substring(s.toString().indexOf('(') + 1, s.length() - 1);
                                    String internal_id = databaseHelper.readId(Id_Code);
                                    if (internal_id == null && !EventsLoggerActivity.userNames.contains(s.toString())) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if (internal_id != null && EventsLoggerActivity.userNames.contains(s.toString())) {
                                        // The watcher is removed while setText runs, since setText
                                        // would call afterTextChanged again and recurse.
                                        editText.removeTextChangedListener(this);
                                        activeAutoComplete.setError(null);
                                        activeAutoComplete.setText(s.toString());
                                        editText.addTextChangedListener(this);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else if (!s.toString().isEmpty()) {
                                    activeAutoComplete.setError("Please, check this information");
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("supervisor_id")) {
                        // Same entry format and checks as assessed_id.
                        AutoCompleteTextView editText = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        editText.setTag(tab.getFields().get(i));
                        editText.setLayoutParams(imageParams);
                        setupAutoComplete(editText, "UserId");
                        formLayout.addView(editText);
                        editText.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                activeAutoComplete = editText;
                                if (s.toString().contains("(") && s.toString().contains(")")) {
                                    String Id_Code = s.toString().substring(s.toString().indexOf('(') + 1, s.length() - 1);
                                    String internal_id = databaseHelper.readId(Id_Code);
                                    if (internal_id == null && !EventsLoggerActivity.userNames.contains(s.toString())) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if (internal_id != null && EventsLoggerActivity.userNames.contains(s.toString())) {
                                        editText.removeTextChangedListener(this);
                                        activeAutoComplete.setError(null);
                                        activeAutoComplete.setText(s.toString());
                                        editText.addTextChangedListener(this);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else if (!s.toString().isEmpty()) {
                                    activeAutoComplete.setError("Please, check this information");
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("route_id")) {
                        // Routes accept name (id) or a bare name. For Main (R7) the name is Main
                        // with its trailing space and the id is R7; a bare name is looked up with
                        // an empty id. Clearing the text clears the error.
                        AutoCompleteTextView editText = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        editText.setTag(tab.getFields().get(i));
                        editText.setLayoutParams(imageParams);
                        setupAutoComplete(editText, "route_id");
                        formLayout.addView(editText);
                        editText.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                activeAutoComplete = editText;
                                String internal_id;
                                if (s.toString().contains("(") && s.toString().contains(")")) {
                                    String routeName = s.toString().substring(0, s.toString().indexOf('('));
                                    String routeId = s.toString().substring(s.toString().indexOf('(') + 1, s.length() - 1);
                                    internal_id = databaseHelper.readRouteId(routeName, routeId);
                                    if (internal_id == null && !EventsLoggerActivity.routeNames.contains(s.toString())) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if (internal_id != null && EventsLoggerActivity.routeNames.contains(s.toString())) {
                                        activeAutoComplete.setError(null);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else if (!s.toString().isEmpty()) {
                                    internal_id = databaseHelper.readRouteId(s.toString(), "");
                                    if (internal_id == null && !EventsLoggerActivity.routeNames.contains(s.toString())) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if (internal_id != null && EventsLoggerActivity.routeNames.contains(s.toString())) {
                                        activeAutoComplete.setError(null);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else {
                                    activeAutoComplete.setError(null);
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("vehicle_name")) {
                        // Vehicles need name (id); for Truck (V12) the id V12 is passed first and
                        // the name Truck, with its trailing space, second. Any other non-empty
                        // text is marked.
                        AutoCompleteTextView editText = (AutoCompleteTextView) inflater.inflate(R.layout.log_autocomplete, null);
                        editText.setTag(tab.getFields().get(i));
                        editText.setLayoutParams(imageParams);
                        setupAutoComplete(editText, "vehicle_name");
                        formLayout.addView(editText);
                        editText.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                activeAutoComplete = editText;
                                String internal_id;
                                if (s.toString().contains("(") && s.toString().contains(")")) {
                                    String vehicleName = s.toString().substring(0, s.toString().indexOf('('));
                                    String VehicleID = s.toString().substring(s.toString().indexOf('(') + 1, s.length() - 1);
                                    internal_id = databaseHelper.readVehicleIdforLogger(VehicleID, vehicleName);
                                    if (internal_id == null && !EventsLoggerActivity.vehicleNames.contains(s.toString())) {
                                        activeAutoComplete.setError("Please, check this information");
                                    } else if (internal_id != null && EventsLoggerActivity.vehicleNames.contains(s.toString())) {
                                        activeAutoComplete.setError(null);
                                    } else {
                                        activeAutoComplete.setError("Please, check this information");
                                    }
                                } else if (!s.toString().isEmpty()) {
                                    activeAutoComplete.setError("Please, check this information");
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                    } else if (tab.getFields().get(i).getName().equalsIgnoreCase("document_number")) {
                        // document_number is a grey read-only label; its value comes from
                        // buildDocumentNumber at save time.
                        TextView docTV = (TextView) inflater.inflate(R.layout.logger_textview, null);
                        docTV.setBackgroundColor(getResources().getColor(R.color.quantum_grey100));
                        docTV.setLayoutParams(imageParams);
                        docTV.setTag(tab.getFields().get(i));
                        formLayout.addView(docTV);
                    } else {
                        // Any other Text field is a plain EditText.
                        EditText editText = (EditText) inflater.inflate(R.layout.logger_textfield, null);
                        editText.setLayoutParams(imageParams);
                        editText.setTag(tab.getFields().get(i));
                        formLayout.addView(editText);
                    }
                    break;

                // Map field: opens the map screen only when connected, for request 1111, sending
                // its own position in mapTextViews.
                case "Map":
                    int finalMapField = mapFiledIndex;
                    TextView mapView = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    mapView.setLayoutParams(imageParams);
                    mapView.setTag(tab.getFields().get(i));
                    mapView.setPadding(5, 0, 5, 0);
                    mapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConnectionDetector detector = new ConnectionDetector(getActivity());
                            if (detector.isConnectingToInternet()) {
                                Intent mapIntent = new Intent(getActivity(), EventLoggerMapActivity.class);
                                mapIntent.putExtra("mapViewIndex", finalMapField - 1);
                                startActivityForResult(mapIntent, 1111);
                            } else {
                                Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mapTextViews.add(mapView);
                    formLayout.addView(mapView);
                    mapFiledIndex++;
                    break;

                // Matrix field: starts as ? with no icon. Each tap clears pendingMatrixCell and
                // opens a dialog with the field's confirmed cell; riskmatrix uses firstMatrixCell,
                // every other matrix field secondMatrixCell.
                case "matrix":
                    TextView matrixTextView = (TextView) inflater.inflate(R.layout.logger_mapfield, null);
                    matrixTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    matrixTextView.setLayoutParams(imageParams);
                    matrixTextView.setTag(tab.getFields().get(i));
                    matrixTextView.setText("?");
                    matrixTextView.setGravity(Gravity.CENTER);
                    matrixTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pendingMatrixCell = null;
                            if (((TabField) matrixTextView.getTag()).getName().equals("riskmatrix")) {
                                matrixDialog = RiskMatrixDialog.newInstanceWithEventTracker(EventsLoggerActivity.rowData,
                                        EventsLoggerActivity.columnData,
                                        EventsLoggerActivity.matrixCellMap,
                                        firstMatrixCell,
                                        EventLoggerFragment.this,
                                        EventLoggerFragment.this,
                                        v1 -> selectFirstCell(matrixTextView, v1),
                                        v2 -> clearFirstCell(v2));
                            } else {
                                matrixDialog = RiskMatrixDialog.newInstanceWithEventTracker(EventsLoggerActivity.rowData,
                                        EventsLoggerActivity.columnData,
                                        EventsLoggerActivity.matrixCellMap,
                                        secondMatrixCell,
                                        EventLoggerFragment.this,
                                        EventLoggerFragment.this,
                                        v1 -> selectSecondCell(matrixTextView, v1),
                                        v2 -> clearSecondCell(v2));
                            }
                            matrixDialog.show(getFragmentManager(), matrixDialog.getClass().getSimpleName());
                        }

                        // Nulls secondMatrixCell only if a cell was tapped since this dialog
                        // opened; the dialog closes either way and the view keeps its current
                        // look.
                        private void clearSecondCell(View v2) {
                            if (pendingMatrixCell != null) {
                                pendingMatrixCell = null;
                                secondMatrixCell = null;
                            }
                            matrixDialog.dismiss();

                        }

                        // Refuses to close without a tapped cell. Otherwise it confirms that cell,
                        // paints the view in the cell's colour code (Color.parseColor throws on an
                        // unparsable code) and shows E for an ELIMINATED cell or the cell's order
                        // values.
                        private void selectSecondCell(TextView view, View v1) {
                            if (pendingMatrixCell == null) {
                                Toast.makeText(getActivity(), "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
                            } else {
                                secondMatrixCell = pendingMatrixCell;
                                view.setBackgroundColor(Color.parseColor(secondMatrixCell.getColorCode()));
                                // set eliminated if the matrix cell value been eliminated
                                if (secondMatrixCell.getValue().equals("ELIMINATED")) view.setText("E");
                                else view.setText(secondMatrixCell.getsOrder() + secondMatrixCell.getpOrder());
                                view.setTextColor(Color.BLACK);
                                matrixDialog.dismiss();
                            }
                        }

                        // Same as clearSecondCell, for firstMatrixCell.
                        private void clearFirstCell(View v2) {
                            if (pendingMatrixCell != null) {
                                pendingMatrixCell = null;
                                firstMatrixCell = null;
                            }
                            matrixDialog.dismiss();
                        }

                        // Same as selectSecondCell, for firstMatrixCell.
                        private void selectFirstCell(TextView view, View v1) {
                            if (pendingMatrixCell == null) {
                                Toast.makeText(getActivity(), "Risk matrix selection is required.", Toast.LENGTH_SHORT).show();
                            } else {
                                firstMatrixCell = pendingMatrixCell;
                                view.setBackgroundColor(Color.parseColor(firstMatrixCell.getColorCode()));
                                // set eliminated if the matrix cell value been eliminated
                                if (firstMatrixCell.getValue().equals("ELIMINATED")) view.setText("E");
                                else view.setText(firstMatrixCell.getsOrder() + firstMatrixCell.getpOrder());
                                view.setTextColor(Color.BLACK);
                                matrixDialog.dismiss();
                            }
                        }
                    });
                    formLayout.addView(matrixTextView);
                    break;
                // Time field: shows the current time and opens a picker through
                // TimePickerClickListener, which always starts at the time the field was built.
                case "Time":
                    TextView timeView = (TextView) inflater.inflate(R.layout.logger_timefield, null);
                    timeView.setLayoutParams(dateParams);
                    timeView.setTag(tab.getFields().get(i));
                    timeView.setPadding(10, 0, 10, 0);
                    formLayout.addView(timeView);
                    final Calendar calendar = Calendar.getInstance();
                    Utilities.updateTime(timeView, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
                    timeView.setOnClickListener(new TimePickerClickListener(this, calendar, timeView));
                    break;
                case "Date":
                    // date_counter: a start date defaulting to today, a day count and a permanent
                    // checkbox; checking the box disables the count box, and saveEvent then
                    // reports permanent true.
                    if (tab.getFields().get(i).getName().equals("date_counter")) {
                        LinearLayout dateAndCounter = (LinearLayout) inflater.inflate(R.layout.logger_date_counter, null);
                        TextView dateTV = dateAndCounter.findViewById(R.id.log_tvDate);
                        EditText editText = dateAndCounter.findViewById(R.id.et_daysCount);
                        CheckBox checkbox = dateAndCounter.findViewById(R.id.checkbox_permanent);
                        dateAndCounter.setLayoutParams(counterParams);
                        dateAndCounter.setTag(tab.getFields().get(i));
                        dateTV.setText(dayFormat.format(Calendar.getInstance().getTime()));

                        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    editText.setEnabled(false);
                                } else {
                                    editText.setEnabled(true);
                                }
                            }
                        });
                        formLayout.addView(dateAndCounter);
                        final Calendar calendarDate = Calendar.getInstance();
                        dateTV.setOnClickListener(v -> showDatePicker(calendarDate, dateTV, v));
                    } else {
                        // Plain Date field defaulting to today; clearFields empties it after a
                        // save.
                        TextView dateTextView = (TextView) inflater.inflate(R.layout.logger_datefield, null);
                        dateTextView.setLayoutParams(dateParams);
                        dateTextView.setPadding(7, 0, 7, 0);
                        dateTextView.setTag(tab.getFields().get(i));
                        dateTextView.setText(dayFormat.format(Calendar.getInstance().getTime()));
                        formLayout.addView(dateTextView);
                        final Calendar calendarDate = Calendar.getInstance();
                        dateTextView.setOnClickListener(v -> {
                            showEventDatePicker(calendarDate, dateTextView, v);
                        });
                    }
                    break;
                // Dropdown options come from the field's comma-separated value after a Select
                // placeholder, so Low,High gives Select, Low, High. Items are not trimmed, so a
                // space after a comma stays in the item.
                case "Dropdown":
                    dropdownSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
                    dropdownSpinner.setLayoutParams(actionParams);
                    dropdownSpinner.setTag(tab.getFields().get(i));
                    String[] spinnerValues = tab.getFields().get(i).getValue().split(",");
                    List<String> spinnerList = new ArrayList<>();
                    spinnerList.add("Select");
                    Collections.addAll(spinnerList, spinnerValues);
                    ArrayAdapter dropdownAdapter = new ArrayAdapter(getActivity(), R.layout.logger_spinner_item, spinnerList);
                    dropdownSpinner.setAdapter(dropdownAdapter);
                    formLayout.addView(dropdownSpinner);
                    break;
                default:
                    EditText editText = (EditText) inflater.inflate(R.layout.logger_textfield, null);
                    editText.setLayoutParams(imageParams);
                    editText.setTag(tab.getFields().get(i));
                    formLayout.addView(editText);
                    break;
            }
        }
        // Comments column after the tab fields. counterParams is replaced by a new object here, so
        // date_counter views keep their earlier params. The tag name comments makes postEvent also
        // add the text as a comment entry.
        if (tab.hasComments()) {
            TextView commentsTv = (TextView) inflater.inflate(R.layout.logger_tab_column, null);
            counterParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen._70sdp), LinearLayout.LayoutParams.WRAP_CONTENT);
            counterParams.setMarginStart(2);
            commentsTv.setPadding(10, 0, 0, 0);
            commentsTv.setLayoutParams(counterParams);
            commentsTv.setText("Comments");
            headerLayout.addView(commentsTv);
            EditText commentEt = (EditText) inflater.inflate(R.layout.logger_textfield, null);
            commentEt.setLayoutParams(counterParams);
            commentEt.setPadding(5, 5, 5, 5);
            commentEt.setSingleLine(false);
            commentEt.setMaxLines(5);
            TabField comments = new TabField();
            comments.setDataType("Text");
            comments.setName("comments");
            commentEt.setTag(comments);
            formLayout.addView(commentEt);
        }
        // Category options: a Select Category placeholder with id 0, then each active category
        // whose id is listed in the tab's comma-separated selection, in
        // EventsLoggerActivity.categories order.
        if (tab.hasCategory()) {
            TextView categoryTv = (TextView) inflater.inflate(R.layout.logger_tab_column, null);
            actionParams.setMarginStart(2);
            categoryTv.setPadding(10, 0, 0, 0);
            categoryTv.setLayoutParams(actionParams);
            categoryTv.setText("Category");
            headerLayout.addView(categoryTv);
            ArrayList<Category> categories = new ArrayList<>();
            categorySpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
            categorySpinner.setLayoutParams(actionParams);
            TabField category = new TabField();
            category.setDataType("Spinner");
            category.setName("Category");
            categorySpinner.setTag(category);
            List<String> list = Arrays.asList(tab.getSelectedCategory().split(","));
            Category select = new Category();
            select.setId("0");
            select.setName("Select Category");
            categories.add(select);
            for (int i = 0; i < EventsLoggerActivity.categories.size(); i++) {
                if (list.contains(EventsLoggerActivity.categories.get(i).getId())) {
                    if (EventsLoggerActivity.categories.get(i).isActive())
                        categories.add(EventsLoggerActivity.categories.get(i));
                }
            }
            CategorySpinnerAdapter categorySpinnerAdapter = new CategorySpinnerAdapter(getActivity(), categories);
            categorySpinner.setAdapter(categorySpinnerAdapter);
            formLayout.addView(categorySpinner);
        }

        // Status options follow the same rule with the tab's selected statuses and
        // EventsLoggerActivity.statuses.
        if (tab.hasStatus()) {
            TextView statusTV = (TextView) inflater.inflate(R.layout.logger_tab_column, null);
            actionParams.setMarginStart(2);
            statusTV.setPadding(10, 0, 0, 0);
            statusTV.setLayoutParams(actionParams);
            statusTV.setText("Status");
            headerLayout.addView(statusTV);
            ArrayList<Status> statuses = new ArrayList<>();
            statusSpinner = (Spinner) inflater.inflate(R.layout.logger_spinner, null);
            statusSpinner.setLayoutParams(actionParams);
            TabField status = new TabField();
            status.setDataType("Spinner");
            status.setName("Status");
            statusSpinner.setTag(status);
            List<String> statusList = Arrays.asList(tab.getSelectedStatus().split(","));
            Status select = new Status();
            select.setId("0");
            select.setName("Select Status");
            statuses.add(select);
            for (int i = 0; i < EventsLoggerActivity.statuses.size(); i++) {
                if (statusList.contains(EventsLoggerActivity.statuses.get(i).getId())) {
                    if (EventsLoggerActivity.statuses.get(i).isActive())
                        statuses.add(EventsLoggerActivity.statuses.get(i));
                }
            }
            StatusSpinnerAdapter statusSpinnerAdapter = new StatusSpinnerAdapter(getActivity(), statuses);
            statusSpinner.setAdapter(statusSpinnerAdapter);
            formLayout.addView(statusSpinner);
        }

        // Action column holding the save button; its layout gets no TabField tag here, so
        // saveEvent adds no field for it.
        TextView actionTV = (TextView) inflater.inflate(R.layout.logger_tab_column, null);
        actionTV.setPadding(10, 0, 0, 0);
        actionTV.setLayoutParams(imageParams);
        actionTV.setText("Action");
        headerLayout.addView(actionTV);
        LinearLayout actionLayout = (LinearLayout) inflater.inflate(R.layout.logger_actionlyt, null);
        actionLayout.setLayoutParams(imageParams);
        actionLayout.setGravity(Gravity.CENTER);
        saveButton = new ImageView(getActivity());
        saveButton.setImageResource(R.drawable.ic_save_blue);
        saveButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        saveButton.setPadding(10, 10, 10, 10);
        actionLayout.addView(saveButton);
        formLayout.addView(actionLayout);
        // Each spinner that exists must be past its placeholder. A valid click disables the
        // button, shows a save dialog that the back button can cancel but a touch outside cannot,
        // and calls fetchEventCount; all four valid paths do the same.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySpinner != null) {
                    if (categorySpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(getActivity(), "Please Select Category", Toast.LENGTH_SHORT).show();
                    } else {
                        if (statusSpinner != null) {
                            if (statusSpinner.getSelectedItemPosition() == 0) {
                                Toast.makeText(getActivity(), "Please Select Status", Toast.LENGTH_SHORT).show();
                            } else {
                                saveButton.setEnabled(false);
                                saveProgressDialog = new MaterialProgressDialog(getActivity());
                                saveProgressDialog.setMessage("Saving Event...");
                                saveProgressDialog.setCancelable(true);
                                saveProgressDialog.setCanceledOnTouchOutside(false);
                                saveProgressDialog.show();
                                fetchEventCount();
                            }
                        } else {
                            saveButton.setEnabled(false);
                            saveProgressDialog = new MaterialProgressDialog(getActivity());
                            saveProgressDialog.setMessage("Saving Event...");
                            saveProgressDialog.setCancelable(true);
                            saveProgressDialog.setCanceledOnTouchOutside(false);
                            saveProgressDialog.show();
                            fetchEventCount();
                        }
                    }
                } else {
                    if (statusSpinner != null) {
                        if (statusSpinner.getSelectedItemPosition() == 0) {
                            Toast.makeText(getActivity(), "Please Select Status", Toast.LENGTH_SHORT).show();
                        } else {
                            saveButton.setEnabled(false);
                            saveProgressDialog = new MaterialProgressDialog(getActivity());
                            saveProgressDialog.setMessage("Saving Event...");
                            saveProgressDialog.setCancelable(true);
                            saveProgressDialog.setCanceledOnTouchOutside(false);
                            saveProgressDialog.show();
                            fetchEventCount();
                        }
                    } else {
                        saveButton.setEnabled(false);
                        saveProgressDialog = new MaterialProgressDialog(getActivity());
                        saveProgressDialog.setMessage("Saving Event...");
                        saveProgressDialog.setCancelable(true);
                        saveProgressDialog.setCanceledOnTouchOutside(false);
                        saveProgressDialog.show();
                        fetchEventCount();
                    }
                }

                // The keyboard is hidden whether or not validation passed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
            }
        });

        recyclerView = fragmentView.findViewById(R.id.recView);
        progressBar = fragmentView.findViewById(R.id.mainProgressBar);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(requireContext(), R.drawable.event_logger_divider);
        // Fails immediately if the divider drawable is missing.
        Objects.requireNonNull(horizontalDivider);

        dividerItemDecoration.setDrawable(horizontalDivider); // Set the divider drawable
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter receives the same eventLogs list that loadEvents fills.
        eventLogAdapter = new EventLogAdapter(getActivity(), this, eventLogs, tab, preferences);

        recyclerView.setAdapter(eventLogAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return isLastPage;
            }

            @Override
            public boolean isLastPage() {
                return isLoading;
            }

            // Marks loading and advances currentPage before the request, since loadEvents fetches
            // currentPage; a success response clears isLoading.
            @Override
            protected void loadNextPage() {
                isLoading = true;
                currentPage++;
                EventLoggerFragment.this.loadNextPage();
                Toast.makeText(getActivity(), "Loading More...", Toast.LENGTH_SHORT).show();
            }
        });

        // The first load uses the filterMode set above and currentPage 1.
        loadFirstPage();
        // Tabs that do not allow adding data hide the entry row but still list events.
        if (!tab.isAddData()) {
            formLayout.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.interactionListener = null;
    }

    /**
     * Returns true for every item, including ones it does not act on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Refresh reloads from page 1, which clears the list first.
        if (id == R.id.refresh_menu) {
            currentPage = 1;
            loadEvents(currentPage);
        }
        return true;
    }

    /**
     * Dialog fragment showing a time picker at the hour and minute copied from the given calendar;
     * the callback receives the user's pick.
     */
    public static class TimePickerFragment extends DialogFragment {

        /**
         * No-argument constructor for re-creation by the framework; hour, minute and callback are
         * set only by the other constructor.
         */
        public TimePickerFragment() {
        }

        private int hour;
        private int minute;
        TimePickerDialog.OnTimeSetListener callback = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // false asks for 12-hour mode; theme 0 lets the dialog use the context's default
            // picker theme.
            return new TimePickerDialog(getActivity(), 0, callback, hour, minute, false);
        }

        //create an instance of timepicker fragment from the given date
        public TimePickerFragment(Calendar calendar, TimePickerDialog.OnTimeSetListener callback) {
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.callback = callback;
            // Dialog style without an action bar.
            setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        }
    }


    /**
     * Dialog fragment showing a date picker at the given calendar's day; the month is zero-based,
     * as both Calendar and DatePickerDialog use it.
     */
    public static class DatePickerFragment extends DialogFragment {

        int year;
        int month;
        int day;
        DatePickerDialog.OnDateSetListener callback = null;

        /**
         * No-argument constructor for re-creation by the framework; the date and callback are set
         * only by the other constructor.
         */
        public DatePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), 0, callback, year, month, day);
        }

        public DatePickerFragment(Calendar calendar, DatePickerDialog.OnDateSetListener callback) {
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.callback = callback;
        }
    }

}

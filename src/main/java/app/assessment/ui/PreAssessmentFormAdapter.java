/*
 * Turns each AssessmentFormDetail into an input row and writes what the user enters back into the
 * Assessment through setDetailBytes and setDetailText. getView chooses the widget from the
 * detail's type and then its id. Linked fields, such as driver id and name, vehicle and type, or
 * assessor id and name, find each other by scanning the container for Demo tags. They check
 * entries with DatabaseHelper against lists loaded by setupDropdown. Shared fields like
 * currentField, nameField, selectedDate and inkBytes hold whatever the last row or listener set.
 * Picker fragments, other activities and background lookup tasks return their results into the
 * same assessment values.
 */
package app.assessment.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.FindNearByActivity;
import com.pelnerel.trackitassessment.InkInputActivity;
import com.pelnerel.trackitassessment.MapActivity;
import com.pelnerel.trackitassessment.PreAssessmentActivity;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.assessment.confirmation.ImagePreviewDialog;
import app.assessment.confirmation.PreAssessmentEnrollSheet;

/**
 * Also serves as the ValueCallback of AssessmentDateTimePickerFragment: accept stores the picker's
 * formatted text at the row position the picker was opened for.
 */
public class PreAssessmentFormAdapter extends BaseAdapter implements ValueCallback {
    /**
     * Layout of every row. findEditText, findSelectedPosition and findLocationView expect its root
     * to be a LinearLayout whose child at index 3 is the FrameLayout that getView fills with the
     * input widget.
     */
    private final int rowLayoutId;
    /**
     * Detail ids in the same order as assessmentDetails, filled once by the constructor. getView
     * only asks whether it holds vehicle_type, which switches vehicle_name rows between the
     * vehicle-and-type validation and the name-only one.
     */
    private final ArrayList<String> detailIds;
    /**
     * The form's rows. Every position argument in this class is an index into this list.
     */
    private final List<AssessmentFormDetail> assessmentDetails;
    /**
     * DatePickerClickListener reaches the support fragment manager through this field on its
     * adapter reference.
     */
    final PreAssessmentActivity activity;
    private final DatabaseHelper dbHelper;
    /**
     * Shown in the id input of an assessed_id row when non-null. A value already stored for that
     * row is set afterwards and replaces it.
     */
    private final String initialDriverId;
    /**
     * Shown in the DriverName input when non-null and replaced by any stored name. It is only
     * shown, never passed to setDetailBytes here.
     */
    private final String initialDriverName;
    private final InputMethodManager inputMethodManager;
    /**
     * The group the find helpers search. refresh takes its own container argument, so both must be
     * the same group for listeners to find the rows refresh added.
     */
    private final ViewGroup container;
    private final ConnectionDetector connectionDetector;
    private final SharedPreferences prefs;
    /**
     * Demo of the last MAP row built. openMapDrag hands it to MapActivity, so with several MAP
     * rows every one of them opens the map for the last.
     */
    private Demo locationDemo;
    /**
     * Demo of the last BUS_STOP_MAP row built, passed to FindNearByActivity by openFindNearby.
     */
    private Demo busStopDemo;
    /**
     * Holds every value the rows produce. All access goes through getDetailValue, getDetailText,
     * setDetailBytes and setDetailText, keyed by the AssessmentFormDetail at a position.
     */
    Assessment assessment;
    /**
     * Partner input whose text a listener derives from another field (driver name, assessor name,
     * vehicle type or vehicle name). Each listener reassigns it just before use, so it holds
     * whatever the last listener found, possibly null.
     */
    private EditText nameField;
    /**
     * The input a listener is validating and flagging with setError. Like nameField, each listener
     * sets it afresh at its start rather than relying on an earlier value.
     */
    private EditText currentField;
    /**
     * The id input of the most recent assessed_id row. The find helpers only inspect the first
     * child of each input holder, which here is the operator_layout root, so this reference is how
     * DriverName and secondary_id listeners and the lookup tasks reach the driver input.
     */
    private AutoCompleteTextView driverField;
    /**
     * Dropdown lists loaded by setupDropdown. Each is replaced whenever a row of the matching kind
     * is built. Watchers test whether typed text is an exact entry to tell a picked suggestion
     * from free text. A list stays null until some row has loaded it.
     */
    private List<String> userLabels;
    private List<String> secondaryLabels;
    private List<String> userNames;
    /**
     * Replaced by every LIST row. Each spinner listener keeps its own rowCourseList reference, so
     * a later LIST row does not change what an earlier spinner reads.
     */
    private ArrayList<Courses> courseList;
    /**
     * Order in which fillFromSwiftly and clearDependentFields visit fields. Neither switch has a
     * DriverName case, so that key is passed over.
     */
    private final String[] fieldKeys= {"assessed_id", "DriverName", "route_id", "location", "block", "direction"};
    /**
     * Entries of the vehicle_type dropdown. The id is read after the comma and the space that
     * follows it.
     */
    private List<String> vehicleIds;
    /**
     * Entries of the vehicle_name dropdown when no vehicle_type row exists. The id is the text
     * before the first comma.
     */
    private List<String> vehicleNames;
    /**
     * Entries of the vehicle_name dropdown when a vehicle_type row exists, loaded through the
     * fallback branch of setupDropdown. The id is again the text before the first comma.
     */
    private List<String> allVehicles;
    /**
     * Route entries. The text on each side of an entry's comma becomes one of the two arguments
     * that readRouteId receives.
     */
    private List<String> routeDetails;
    /**
     * Hidden together with a driver row's messageView whenever the driver id is rejected or
     * cleared.
     */
    ProgressBar progressBar;
    RelativeLayout relativeLayout;
    /**
     * Value of the last INK row built with a non-empty value. Every INK row's click sends this one
     * array to InkInputActivity.
     */
    private byte[] inkBytes = null;
    /**
     * Date-only pattern for Date and DATE rows and the fallback in toCalendar. Locale.US keeps
     * month abbreviations English whatever the device locale, so stored text parses back with the
     * same pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Date with a 12-hour time and AM/PM marker. Used for DATE_TIME rows, and tried first whenever
     * a stored value is parsed.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);

    /**
     * Set while building the last Date or DATE_TIME row that has a parsable value. It is handed to
     * every picker opened afterwards, whichever row opens it.
     */
    private Date selectedDate = null;
    /**
     * True only when the KEY_SWIFTLY_PERMISSION preference is on and the form's isSwiftlyAvailable
     * is true. It selects the vehicle_name layout with the lookup button. It is computed once, so
     * a preference change only takes effect in a new adapter.
     */
    private boolean swiftlyEnabled;

    /**
     * Only stores references and obtains services; no row is inflated until refresh runs. The
     * messageView argument is not kept, since each driver row finds its own messageView inside
     * operator_layout.
     */
    public PreAssessmentFormAdapter(ViewGroup container, String initialDriverId, String initialDriverName, List<AssessmentFormDetail> assessmentDetails, Assessment assessment, PreAssessmentActivity activity, int rowLayoutId, ProgressBar progressBar, RelativeLayout relativeLayout, FrameLayout messageView) {
        this.detailIds = new ArrayList<>();
        this.container =container;
        connectionDetector = new ConnectionDetector(activity);
        this.initialDriverId = initialDriverId;
        this.initialDriverName = initialDriverName;
        this.progressBar = progressBar;
        this.relativeLayout = relativeLayout;
        this.assessmentDetails = assessmentDetails;
        this.assessment = assessment;
        this.activity = activity;
        this.rowLayoutId = rowLayoutId;
        this.dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.swiftlyEnabled = prefs.getBoolean("KEY_SWIFTLY_PERMISSION", false) && this.assessment.getAssessmentForm().isSwiftlyAvailable();
        // Copied by index so detailIds.get(i) is the id of assessmentDetails.get(i).
        for (int i = 0; i < this.assessmentDetails.size(); i++) {
            detailIds.add(i,this.assessmentDetails.get(i).getDetailId());
        }
    }

    @Override
    public int getCount() {
        return this.assessmentDetails.size();
    }

    @Override
    public AssessmentFormDetail getItem(int position) {
        return assessmentDetails.get(position);
    }

    /**
     * Returns the detail's own id rather than the position.
     */
    @Override
    public long getItemId(int position) {
        return assessmentDetails.get(position).getId();
    }

    /**
     * Builds one row in these steps: reuse or inflate rowLayoutId; set the required marker, driver
     * photo and label; pick the input widget by detail type and, inside TEXT and NUMBER, by detail
     * id; restore its value from the assessment; attach listeners; add it to inputFieldHolder.
     * Values restored before a listener is attached do not run that listener. Defaults saved here
     * mean untouched rows still submit their default.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        final View finalView;
        ImageView requiredFieldIndicator;
        // refresh passes null, so each row it builds is freshly inflated and its input holder
        // starts empty.
        if(convertView == null){
            view = inflater.inflate(rowLayoutId, parent, false);
        } else {
            view = convertView;
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the labels of required and
        // optional rows line up.
        requiredFieldIndicator = ((ImageView) view.findViewById(R.id.requiredFieldIndicator));
        if(getItem(position).getRequired()){
            requiredFieldIndicator.setVisibility(View.VISIBLE);
        } else {
            requiredFieldIndicator.setVisibility(View.INVISIBLE);
        }

        // Tagged with its position and hidden by default; only the driver row can show it.
        final ImageView personImage = ((ImageView) view.findViewById(R.id.user_image));
        personImage.setTag(position);
        personImage.setVisibility(View.INVISIBLE);

        // The photo shows while PreAssessmentActivity.lockedFlag is set. It uses
        // ImagePreviewDialog's cached bitmap if one is held, otherwise the placeholder drawable.
        if (getItem(position).getDetailId().equalsIgnoreCase("assessed_id") && PreAssessmentActivity.lockedFlag) {
            personImage.setVisibility(View.VISIBLE);
            if (ImagePreviewDialog.cachedBitmap != null) {
                personImage.setImageBitmap(ImagePreviewDialog.cachedBitmap);
            } else {
                personImage.setImageResource(R.drawable.person_dummy);
            }
        }

        // The click previews the id currently typed in driverField. Without a connection or a
        // driver row it only shows the no-internet message.
        personImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = driverField;
                if (connectionDetector.isConnectingToInternet() && editText != null) {
                    ImagePreviewDialog.showPreview(activity,editText.getText().toString(),view);
                } else {
                    Toast.makeText(activity,R.string.checkInternetMsg,Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView textViewDetailName = (TextView) view.findViewById(R.id.textViewDetailName);
        // Elapsed Time rows keep an empty label.
        if(getItem(position).getDetailName().equalsIgnoreCase("Elapsed Time")){
            textViewDetailName.setText("");
        } else {
            textViewDetailName.setText(getItem(position).getDetailName());
        }

        FrameLayout inputFieldHolder = (FrameLayout) view.findViewById(R.id.inputFieldHolder);
        System.out.println("CASE :"+ getItem(position).getDetailType()+" TypeeeeeID >>"+  getItem(position).getDetailId());
        // The detail type picks the widget family. TEXT and NUMBER then dispatch on the detail id,
        // ending with a plain input fallback.
        switch (getItem(position).getDetailType()) {
            case TEXT:
                Log.e("SWITCH",getItem(
                        position).getDetailId());
                // A stopwatch row gets no input. finalView stays null and nothing is added to the
                // holder.
                if (getItem(position).getDetailId().equalsIgnoreCase("stopwatch")) {
                    finalView = null;
                } else if(getItem(position).getDetailId().equalsIgnoreCase("assessed_id")) {
                    // operator_layout combines the id input (autoText) with a messageView frame,
                    // into which the activity loads content for the chosen driver.
                    finalView = inflater.inflate(R.layout.operator_layout, parent, false);
                    driverField = finalView.findViewById(R.id.autoText);
                    final FrameLayout messageView = finalView.findViewById(R.id.messageView);
                    // Lets code holding the frame reach its input.
                    messageView.setTag(driverField);
                    // The position tag is replaced by the Demo tag just below. Other rows'
                    // listeners read the Demo's id and position, for example the position to which
                    // DriverName and secondary_id clicks write the driver id.
                    driverField.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    driverField.setTag(demo);

                    // Loads userLabels, the list the watcher uses to recognise a picked entry.
                    setupDropdown(driverField,"UserId");

                    // The constructor's driver id is shown first and a stored value then replaces
                    // it. Both are set before the watcher is attached, so neither runs validation
                    // or changes the stored value.
                    if (initialDriverId != null) {
                        driverField.setText(initialDriverId);
                    }
                    if (getDetailValue(position) != null) {
                        String driverId = new String(getDetailValue(position));
                        driverField.setText(driverId);

                        if (driverId.length() > 0) {
                            // Only a non-empty stored id loads the driver's content into
                            // messageView.
                            activity.loadFormInto(messageView,driverId);
                        }
                    } else {
                        // With nothing stored, a non-empty default is shown and saved at once.
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            driverField.setText(getItem(position).getDefaultValue());
                            setDetailBytes(position, getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    // Validates the driver id and keeps DriverName, secondary_id, the photo and
                    // messageView in step with it.
                    driverField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        // Text with a comma is a dropdown label whose id is the part before the
                        // first comma. It is accepted only when readId knows the id and the whole
                        // text is in userLabels. Accepting puts the bare id into the field, which
                        // runs this watcher again through the no-comma branch, and that pass loads
                        // the driver's content. Text without a comma is looked up trimmed as an
                        // id.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Looked up on every change. With no DriverName row, namePosition is
                            // 0, so name writes land on the first row.
                            nameField = findEditText("DriverName");
                            int namePosition = findSelectedPosition("DriverName");

                            String driverId = "";
                            // For the label 'E101, Depot A', driverId becomes 'E101'. Without a
                            // comma it stays empty and the trimmed text is used further down.
                            if (editable.toString().contains(",")) {
                                driverId = editable.toString().substring(0, editable.toString().indexOf(','));
                            }

                            String secondId = "";
                            EditText secondField = findEditText("secondary_id");
                            int secondPosition = findSelectedPosition("secondary_id");
                            // The photo is hidden on every edit. Text equal to
                            // ImagePreviewDialog.imageId brings back the cached bitmap and sets
                            // lockedFlag. Other text resets the placeholder, drops the cache and
                            // clears lockedFlag, so a preview taken for one id is never shown for
                            // another.
                            personImage.setVisibility(View.INVISIBLE);
                            if (ImagePreviewDialog.imageId != null) {
                                if (ImagePreviewDialog.imageId.equalsIgnoreCase(editable.toString())) {
                                    if (ImagePreviewDialog.cachedBitmap != null) {
                                        PreAssessmentActivity.lockedFlag = true;
                                        personImage.setImageBitmap(ImagePreviewDialog.cachedBitmap);
                                    }
                                } else {
                                    personImage.setImageResource(R.drawable.person_dummy);
                                    ImagePreviewDialog.cachedBitmap = null;
                                    PreAssessmentActivity.lockedFlag = false;
                                }
                            } else {
                                personImage.setImageResource(R.drawable.person_dummy);
                            }

                            currentField = driverField;
                            if (currentField != null) {
                                if (editable.toString().contains(",")) {
                                    // Rejected label: the id is unknown and the text is not a
                                    // listed entry. The bare prefix is stored and the error shown.
                                    // The secondary id and name are blanked and stored empty, so
                                    // earlier values are not submitted alongside it.
                                    if (dbHelper.readId(driverId) == null && !userLabels.contains(editable.toString())) {
                                        setDetailBytes(position, driverId.getBytes());
                                        currentField.setError("Please, check this information");
                                        if (secondField != null) {
                                            secondField.setText("");
                                            setDetailBytes(secondPosition, secondField.getText().toString().getBytes());
                                        }
                                        nameField.setText("");
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        messageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    } else if (dbHelper.readId(driverId) != null && userLabels.contains(editable.toString())) {
                                        secondId = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(driverId);
                                        if (secondId != null && secondField != null) {
                                            secondField.setText(secondId);
                                            setDetailBytes(secondPosition, secondField.getText().toString().getBytes());
                                        }

                                        String name = dbHelper.readName(driverId);
                                        currentField.setError(null);
                                        // Replacing the label with the bare id runs this watcher
                                        // again before the next line executes. That inner pass
                                        // loads messageView, and the writes below then store the
                                        // same id and name once more.
                                        currentField.setText(driverId);
                                        nameField.setText(name);
                                        setDetailBytes(position, driverId.getBytes());
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        // With the loadicons preference on, a recognised driver
                                        // sets lockedFlag and shows the photo button.
                                        if (prefs.getBoolean("loadicons", false)) {
                                            PreAssessmentActivity.lockedFlag = true;
                                            personImage.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (secondField != null) {
                                            secondField.setText("");
                                            setDetailBytes(secondPosition, secondField.getText().toString().getBytes());
                                        }
                                        setDetailBytes(position, editable.toString().getBytes());
                                        currentField.setError("Please, check this information");
                                        nameField.setText("");
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        messageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Free-typed id: a non-empty unknown id is stored trimmed and
                                    // flagged. Empty text matches neither branch and is handled by
                                    // the empty check below.
                                    if (dbHelper.readId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                        if (secondField != null) {
                                            secondField.setText("");
                                            setDetailBytes(secondPosition, secondField.getText().toString().getBytes());
                                        }
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        currentField.setError("Please, check this information");
                                        nameField.setText("");
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        messageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    } else if (dbHelper.readId(editable.toString().trim()) != null) {
                                        secondId = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(editable.toString());
                                        if (secondId != null && secondField != null) {
                                            secondField.setText(secondId);
                                            setDetailBytes(secondPosition, secondField.getText().toString().getBytes());
                                        }
                                        String name = dbHelper.readName(editable.toString().trim());
                                        currentField.setError(null);
                                        nameField.setText(name);
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());

                                        if (prefs.getBoolean("loadicons", false)) {
                                            PreAssessmentActivity.lockedFlag = true;
                                            personImage.setVisibility(View.VISIBLE);
                                        }
                                        // The activity fills messageView with content for this
                                        // driver id.
                                        activity.loadFormInto(messageView,editable.toString().trim());
                                    }
                                }

                                // Clearing the field blanks the secondary id on screen only,
                                // stores an empty id and name, hides the keyboard, and collapses
                                // messageView and the progress bar.
                                if (editable.toString().trim().length() == 0) {
                                    if (secondField != null) {
                                        if (secondField.getText().toString().length() != 0) {
                                            secondField.setText("");
                                        }
                                    }

                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                    nameField.setText("");
                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);

                                    messageView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                else if(!swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    finalView.setTag(demo);

                    // Restored from the display text rather than the bytes. The bytes hold the
                    // unique id from readVehicleUniqueId, while the text holds the short id the
                    // user saw.
                    if(getDetailText(position) !=null){
                        ((AutoCompleteTextView) finalView).setText(getDetailText(position));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    // With a vehicle_type row, vehicle_name suggests from allVehicles and pushes
                    // the vehicle's name into the vehicle_type input. Without one it checks
                    // against vehicleNames alone.
                    if(detailIds.contains("vehicle_type")) {
                        setupDropdown(((AutoCompleteTextView) finalView),"vehicleId");
                        ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            // Resolves the entered vehicle to the result of readVehicleUniqueId
                            // and stores that as the row's value, keeping the short id as display
                            // text. A comma marks a picked entry whose id precedes it. Accepting
                            // puts that id into the field, which runs this watcher again through
                            // the no-comma branch.
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // This local shadows the adapter's nameField, so the shared
                                // reference is left as it was. Here it is the vehicle_type input.
                                EditText nameField = findEditText("vehicle_type");
                                int namePosition = findSelectedPosition("vehicle_type");

                                // Looked up by tag; this plain row carries the Demo tag itself, so
                                // it is found.
                                currentField = findEditText("vehicle_name");

                                String vehicleId ="";
                                if(editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                }

                                if (currentField != null) {
                                    // A null or empty allVehicles leaves nothing to validate
                                    // against, so the trimmed text is stored and flagged with No
                                    // vehicle available.
                                    if(allVehicles !=null) {
                                        if(!allVehicles.isEmpty()) {
                                            // With a vehicle_type input present, rejections also
                                            // blank it and accepted vehicles write their name into
                                            // it.
                                            if(nameField !=null && nameField.getText() !=null) {
                                                if(editable.toString().contains(",")) {
                                                    // Unknown id and text not a listed entry: the id
                                                    // prefix becomes both value and display text, and
                                                    // the type input is blanked and stored empty.
                                                    if(dbHelper.readVehicleId(vehicleId)==null && !allVehicles.contains(editable.toString()))
                                                    {
                                                        setDetailBytes(position,vehicleId.getBytes());
                                                        setDetailText(position,vehicleId);
                                                        currentField.setError("Please, check this information");

                                                        nameField.setText("");
                                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                                    } else if(dbHelper.readVehicleId(vehicleId) !=null && allVehicles.contains(editable.toString())) {

                                                        // Accepted entry: the short id is shown and kept as
                                                        // display text, and the result of readVehicleName
                                                        // goes into the type input.
                                                        String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                        currentField.setError(null);

                                                        currentField.setText(vehicleId);
                                                        setDetailText(position,vehicleId);
                                                        nameField.setText(vehicleName);

                                                        // Splits a name like 'Coach 7[A12]' into
                                                        // vehicleUniqueId 'Coach 7' and vehicleUnique 'A12'.
                                                        // 'Coach 7[]' leaves vehicleUnique empty, and a name
                                                        // without '[' is used whole. A '[' must be followed
                                                        // by ']' for these substring calls.
                                                        String vehicleUniqueId = "";
                                                        String vehicleUnique = "";
                                                        if(vehicleName.contains("[")) {
                                                            vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                            if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                            }
                                                        } else {
                                                            vehicleUniqueId = vehicleName;
                                                        }

                                                        // Number, name prefix and bracket part together
                                                        // select the unique id submitted for this row.
                                                        String vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);

                                                        setDetailBytes(position,vehicleIds.getBytes());
                                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                                    } else {
                                                        // Any other comma text is stored verbatim and
                                                        // flagged, and the type input is blanked.
                                                        setDetailBytes(position,editable.toString().getBytes());
                                                        currentField.setError("Please, check this information");

                                                        nameField.setText("");
                                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                    }
                                                } else {
                                                    // Free-typed id: an unknown non-empty id is stored
                                                    // trimmed and flagged, and the type input is
                                                    // blanked.
                                                    if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                                    {
                                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                                        currentField.setError("Please, check this information");

                                                        nameField.setText("");
                                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                                    } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                                        // Known id: the type input gets the vehicle's name
                                                        // and the unique id becomes the value. The display
                                                        // text is not updated on this path.
                                                        String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                        String vehicleNumber = editable.toString().trim();

                                                        String vehicleUniqueId ="";
                                                        String vehicleUnique ="";
                                                        if(vehicleName.contains("[")) {
                                                            vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                            if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                            }
                                                        } else {
                                                            vehicleUniqueId = vehicleName;
                                                        }

                                                        currentField.setError(null);
                                                        nameField.setText(vehicleName);
                                                        String vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);

                                                        // Only a resolved unique id is stored; otherwise the
                                                        // earlier value stays.
                                                        if(vehicleIds!=null) {
                                                            setDetailBytes(position,vehicleIds.trim().getBytes());
                                                        }

                                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                    }
                                                }

                                                // Clearing stores empty values for both rows and
                                                // hides the keyboard.
                                                if(editable.toString().trim().length()==0) {
                                                    setDetailBytes(position,editable.toString().trim().getBytes());
                                                    nameField.setText("");
                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                                }
                                            } else {
                                                // No vehicle_type input found: the same checks run,
                                                // but nothing is written to a type row, and the
                                                // display text is cleared when the field is emptied.
                                                if (editable.toString().contains(",")) {
                                                    if (dbHelper.readVehicleId(vehicleId) == null && !allVehicles.contains(editable.toString())) {
                                                        setDetailBytes(position, vehicleId.getBytes());
                                                        currentField.setError("Please, check this information");

                                                    } else if (dbHelper.readVehicleId(vehicleId) != null && allVehicles.contains(editable.toString())) {
                                                        String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                        currentField.setError(null);
                                                        currentField.setText(vehicleId);

                                                        String vehicleIds = "";
                                                        String vehicleUniqueId= "";
                                                        String vehicleUnique= "";
                                                        if (vehicleName.contains("[")) {
                                                            vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                            if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                            }
                                                        } else {
                                                            vehicleUniqueId = vehicleName;
                                                        }

                                                        // Stored only when the unique id resolves.
                                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);
                                                        if (vehicleIds != null) {
                                                            setDetailBytes(position, vehicleIds.getBytes());
                                                        }

                                                    } else {
                                                        setDetailBytes(position, editable.toString().getBytes());
                                                        currentField.setError("Please, check this information");
                                                    }
                                                } else {
                                                    if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                                        currentField.setError("Please, check this information");
                                                    } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                                        String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                        currentField.setError(null);
                                                        String vehicleNumber = editable.toString().trim();

                                                        String vehicleIds = "";
                                                        String vehicleUniqueId= "";
                                                        String vehicleUnique= "";
                                                        if (vehicleName.contains("[")) {
                                                            vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                            if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                            }
                                                        } else {
                                                            vehicleUniqueId = vehicleName;
                                                        }

                                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);
                                                        if (vehicleIds != null) {
                                                            setDetailBytes(position, vehicleIds.trim().getBytes());
                                                        }
                                                    }
                                                }

                                                if (editable.toString().trim().length() == 0) {
                                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                                    setDetailText(position, "");
                                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                                }
                                            }
                                        } else {
                                            // allVehicles is loaded but holds no entries.
                                            setDetailBytes(position, editable.toString().trim().getBytes());
                                            currentField.setError("No vehicle available");
                                        }
                                    } else {
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        currentField.setError("No vehicle available");
                                    }
                                }
                            }
                        });
                    } else {
                        // No vehicle_type row: suggestions come from vehicleNames, and display
                        // text is kept alongside the value on most paths, since no other row shows
                        // the vehicle.
                        setupDropdown(((AutoCompleteTextView) finalView),"vehicleTypeNull");

                        ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // findEditText finds this plain row by its own Demo tag; without
                                // it nothing below runs.
                                currentField = findEditText("vehicle_name");

                                if (currentField != null) {
                                    String vehicleId ="";
                                    if(editable.toString().contains(",")) {
                                        vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                    }

                                    if(editable.toString().contains(",")) {
                                        // Here a listed entry means one in vehicleNames, not
                                        // allVehicles.
                                        if(dbHelper.readVehicleId(vehicleId)==null && !vehicleNames.contains(editable.toString()))
                                        {
                                            setDetailBytes(position,vehicleId.getBytes());
                                            currentField.setError("Please, check this information");

                                        } else if(dbHelper.readVehicleId(vehicleId) !=null && vehicleNames.contains(editable.toString())) {
                                            System.out.println("111111>>222222");
                                            String vehicleName = dbHelper.readVehicleName(vehicleId);
                                            currentField.setError(null);

                                            currentField.setText(vehicleId);
                                            setDetailText(position,vehicleId);

                                            String vehicleIds = "";
                                            String vehicleUniqueId= "";
                                            String vehicleUnique= "";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);
                                            if(vehicleIds!=null) {
                                                System.out.println("><><> "+vehicleIds);
                                                setDetailBytes(position,vehicleIds.getBytes());
                                            }
                                        } else {
                                            // Other comma text becomes value and display text
                                            // verbatim and is flagged.
                                            setDetailBytes(position,editable.toString().getBytes());
                                            setDetailText(position,editable.toString());
                                            currentField.setError("Please, check this information");
                                        }
                                    } else {
                                        System.out.println("222222222222");
                                        if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                        {
                                            // Unknown free-typed id: the trimmed text becomes
                                            // value and display text, with an error.
                                            setDetailBytes(position,editable.toString().trim().getBytes());
                                            setDetailText(position,editable.toString().trim());
                                            currentField.setError("Please, check this information");

                                        } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                            String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                            currentField.setError(null);
                                            String vehicleNumber=editable.toString().trim();

                                            String vehicleIds = "";
                                            String vehicleUniqueId= "";
                                            String vehicleUnique= "";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);
                                            Log.e("Name",vehicleNumber);
                                            if(vehicleIds !=null) {
                                                // Display text and value change together only when a
                                                // unique id resolves.
                                                setDetailText(position,vehicleNumber.trim());
                                                setDetailBytes(position,vehicleIds.trim().getBytes());

                                            }

                                        }
                                    }

                                    // Clearing empties value and display text and hides the
                                    // keyboard.
                                    if(editable.toString().trim().length()==0) {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        setDetailText(position,editable.toString().trim());
                                        inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                    }
                                }
                            }
                        });
                    }
                } else if(getItem(position).getDetailId().equalsIgnoreCase("vehicle_type")) {
                    // The vehicle_type row selects a vehicle through its type entry. Item clicks
                    // go to onVehicleSelected, and the watcher covers an entry typed or pasted in
                    // full.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    finalView.setTag(demo);

                    // Restored from the bytes, which onVehicleSelected fills with the type text
                    // shown.
                    if(getDetailValue(position) != null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    // Loads vehicleIds, whose entries end in a comma, a space and the vehicle id.
                    setupDropdown(((AutoCompleteTextView) finalView),"vehicle_type");

                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent1, view1, position1, id) -> {
                        onVehicleSelected(position, parent1, view1, position1, id);
                    });

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // Acts only on text that is an exact vehicleIds entry; partial typing is
                        // left alone. It never stores this row's own value, leaving that to
                        // onVehicleSelected.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            nameField = findEditText("vehicle_name");
                            int namePosition = findSelectedPosition("vehicle_name");
                            currentField = findEditText("vehicle_type");

                            String editableData = editable.toString();

                            String vehicleId ="";
                            if(editableData.contains(",")) {
                                // The id starts two characters past the comma, and Math.min keeps
                                // that index inside the string. For 'Type X, 42' it is '42'. For
                                // 'Type X,' the comma is last, the index is clipped to the length
                                // and the id is empty.
                                vehicleId = editableData.substring(Math.min(editableData.indexOf(',')+2, editableData.length()));
                            }

                            if(currentField !=null && nameField !=null && editableData.contains(",") && vehicleIds.contains(editableData)) {
                                if( dbHelper.readVehicleId(vehicleId) !=null) {
                                    String vehicleName = dbHelper.readVehicleName(vehicleId);
                                    // Setting the plain name runs this watcher again; that pass
                                    // changes nothing unless the name is itself a vehicleIds
                                    // entry.
                                    currentField.setText(vehicleName);

                                    String vehicleUniqueId = "";
                                    String vehicleUnique = "";
                                    // Here the unique part sits in parentheses, unlike the
                                    // brackets of vehicle_name: 'Coach 7(A12)' gives 'Coach 7' and
                                    // 'A12'.
                                    if(vehicleName.contains("(")) {
                                        vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('('));
                                        if(vehicleName.substring(vehicleName.indexOf('(')+1,vehicleName.indexOf(')')).length() >0) {
                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('(')+1,vehicleName.indexOf(')'));
                                        }

                                    }
                                    else {
                                        vehicleUniqueId = vehicleName;
                                    }
                                    String uniqueId = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);
                                    // The vehicle_name input gets the id first, which runs its own
                                    // watcher. A non-null unique id written afterwards then
                                    // replaces whatever that watcher stored.
                                    nameField.setText(vehicleId);

                                    if(uniqueId !=null) {
                                        setDetailBytes(namePosition,uniqueId.getBytes());
                                    }
                                }
                            }
                        }
                    });

                } else if(swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    // editext_swiftly_field pairs an autocomplete with a lookup button. The
                    // button's tag is the autocomplete, so the click handler can read the typed
                    // vehicle.
                    finalView = inflater.inflate(R.layout.editext_swiftly_field, parent, false);
                    final AutoCompleteTextView autoCompleteTextView = finalView.findViewById(R.id.autoText);
                    final Button button = finalView.findViewById(R.id.swiftlyButton);
                    button.setTag(autoCompleteTextView);
                    autoCompleteTextView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    // The Demo tag sits on the nested autocomplete, so the watchers below use
                    // autoCompleteTextView directly instead of findEditText.
                    autoCompleteTextView.setTag(demo);

                    // swiftlyLookupOnClick opens the lookup dialog for the typed text and refills
                    // dependent fields from its result.
                    button.setOnClickListener(this::swiftlyLookupOnClick);

                    // Restored from display text, as in the plain row.
                    if (getDetailText(position) != null) {
                        autoCompleteTextView.setText(getDetailText(position));
                    } else {
                        if (!getItem(position).getDefaultValue().equalsIgnoreCase("")) {
                            autoCompleteTextView.setText(getItem(position).getDefaultValue());
                            setDetailBytes(position, getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    if (detailIds.contains("vehicle_type")) {
                        // Same allVehicles-based checks as the plain row with a vehicle_type row.
                        // Rejections here keep the type input's text and store it again instead of
                        // blanking it.
                        setupDropdown(autoCompleteTextView, "vehicleId");
                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Local vehicle_type input, again shadowing the shared nameField.
                                EditText nameField = findEditText("vehicle_type");
                                int namePosition = findSelectedPosition("vehicle_type");

                                currentField = autoCompleteTextView;

                                String vehicleId = "";
                                if (editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0, editable.toString().indexOf(','));
                                }

                                // A missing or empty list flags the field with No vehicle
                                // available.
                                if (allVehicles != null) {
                                    if (allVehicles.size() > 0) {
                                        if (nameField != null && nameField.getText() != null) {
                                            if (editable.toString().contains(",")) {
                                                // Rejected entry: the id prefix is kept as value and
                                                // text, the field is flagged, and the type input is
                                                // stored as it stands.
                                                if (dbHelper.readVehicleId(vehicleId) == null && !allVehicles.contains(editable.toString())) {
                                                    setDetailBytes(position, vehicleId.getBytes());
                                                    setDetailText(position, vehicleId);
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());

                                                } else if (dbHelper.readVehicleId(vehicleId) != null && allVehicles.contains(editable.toString())) {

                                                    // Accepted entry: the short id is shown and kept as
                                                    // text, the type input gets the name, and the unique
                                                    // id is stored.
                                                    String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                    currentField.setError(null);

                                                    currentField.setText(vehicleId);
                                                    setDetailText(position, vehicleId);
                                                    nameField.setText(vehicleName);

                                                    String vehicleUniqueId = "";
                                                    String vehicleUnique = "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    // The bracket split above feeds this lookup.
                                                    String vehicleIds = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);

                                                    setDetailBytes(position, vehicleIds.getBytes());
                                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());

                                                } else {
                                                    setDetailBytes(position, editable.toString().getBytes());
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                                }
                                            } else {
                                                // Unknown free-typed id: stored trimmed and flagged.
                                                if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());

                                                } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                                    // Known free-typed id: the type input gets the name
                                                    // and a resolved unique id is stored.
                                                    String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                    String vehicleNumber = editable.toString().trim();

                                                    String vehicleUniqueId = "";
                                                    String vehicleUnique = "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    currentField.setError(null);
                                                    nameField.setText(vehicleName);
                                                    String vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);

                                                    if (vehicleIds != null) {
                                                        setDetailBytes(position, vehicleIds.trim().getBytes());
                                                    }

                                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                                }
                                            }

                                            // Clearing stores an empty value together with the
                                            // type input's current text.
                                            if (editable.toString().trim().length() == 0) {
                                                setDetailBytes(position, editable.toString().trim().getBytes());

                                                setDetailBytes(namePosition, nameField.getText().toString().getBytes());

                                                inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                            }
                                        } else {
                                            // No type input found: value-only checks, with display
                                            // text cleared when emptied.
                                            if (editable.toString().contains(",")) {
                                                if (dbHelper.readVehicleId(vehicleId) == null && !allVehicles.contains(editable.toString())) {
                                                    setDetailBytes(position, vehicleId.getBytes());
                                                    currentField.setError("Please, check this information");

                                                } else if (dbHelper.readVehicleId(vehicleId) != null && allVehicles.contains(editable.toString())) {
                                                    String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                    currentField.setError(null);
                                                    currentField.setText(vehicleId);

                                                    String vehicleIds = "";
                                                    String vehicleUniqueId = "";
                                                    String vehicleUnique = "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    vehicleIds = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);
                                                    if (vehicleIds != null) {
                                                        setDetailBytes(position, vehicleIds.getBytes());
                                                    }

                                                } else {
                                                    setDetailBytes(position, editable.toString().getBytes());
                                                    currentField.setError("Please, check this information");
                                                }
                                            } else {
                                                if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                                    currentField.setError("Please, check this information");
                                                } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                                    String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                    currentField.setError(null);
                                                    String vehicleNumber = editable.toString().trim();

                                                    String vehicleIds = "";
                                                    String vehicleUniqueId = "";
                                                    String vehicleUnique = "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);
                                                    if (vehicleIds != null) {
                                                        setDetailBytes(position, vehicleIds.trim().getBytes());
                                                    }
                                                }
                                            }

                                            if (editable.toString().trim().length() == 0) {
                                                setDetailBytes(position, editable.toString().trim().getBytes());
                                                setDetailText(position, "");
                                                inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                            }
                                        }
                                    } else {
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        currentField.setError("No vehicle available");
                                    }
                                } else {
                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                    currentField.setError("No vehicle available");
                                }
                            }
                        });
                    } else {
                        // No vehicle_type row: validated against vehicleNames, with display text
                        // kept in step.
                        setupDropdown(autoCompleteTextView, "vehicleTypeNull");

                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Uses the local reference because findEditText does not reach
                                // this nested input.
                                currentField = autoCompleteTextView;

                                String vehicleId = "";
                                if (editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0, editable.toString().indexOf(','));
                                }

                                // A listed entry is one in vehicleNames.
                                if (editable.toString().contains(",")) {
                                    if (dbHelper.readVehicleId(vehicleId) == null && !vehicleNames.contains(editable.toString())) {
                                        setDetailBytes(position, vehicleId.getBytes());
                                        currentField.setError("Please, check this information");

                                    } else if (dbHelper.readVehicleId(vehicleId) != null && vehicleNames.contains(editable.toString())) {
                                        String vehicleName = dbHelper.readVehicleName(vehicleId);
                                        currentField.setError(null);

                                        currentField.setText(vehicleId);
                                        setDetailText(position, vehicleId);

                                        String vehicleIds = "";
                                        String vehicleUniqueId = "";
                                        String vehicleUnique = "";
                                        if (vehicleName.contains("[")) {
                                            vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                            if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                            }
                                        } else {
                                            vehicleUniqueId = vehicleName;
                                        }

                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);
                                        if (vehicleIds != null) {
                                            System.out.println("><><> " + vehicleIds);
                                            setDetailBytes(position, vehicleIds.getBytes());
                                        }
                                    } else {
                                        // Other comma text is kept verbatim as value and text and
                                        // flagged.
                                        setDetailBytes(position, editable.toString().getBytes());
                                        setDetailText(position, editable.toString());
                                        currentField.setError("Please, check this information");
                                    }
                                } else {
                                    System.out.println("222222222222");
                                    // Unknown free-typed id: kept trimmed as value and text, and
                                    // flagged.
                                    if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        setDetailText(position, editable.toString().trim());
                                        currentField.setError("Please, check this information");


                                    } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                        String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                        currentField.setError(null);
                                        String vehicleNumber = editable.toString().trim();


                                        String vehicleIds = "";
                                        String vehicleUniqueId = "";
                                        String vehicleUnique = "";
                                        if (vehicleName.contains("[")) {
                                            vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                            if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                            }
                                        } else {
                                            vehicleUniqueId = vehicleName;
                                        }

                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);
                                        Log.e("Name", vehicleNumber);
                                        // Text and value are updated only when the unique id
                                        // resolves.
                                        if (vehicleIds != null) {
                                            setDetailText(position, vehicleNumber.trim());
                                            setDetailBytes(position, vehicleIds.trim().getBytes());

                                        }

                                    }
                                }

                                // Clearing empties both and hides the keyboard.
                                if (editable.toString().trim().length() == 0) {
                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                    setDetailText(position, editable.toString().trim());
                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                }
                            }
                        });
                    }
                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("route_id")) {
                    // The stored value is the route id from readRouteId and the display text is
                    // the route entry. On rebuild, readRoutesDetail turns the id back into a
                    // description.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailValue(position)!=null) {
                        String routeName = dbHelper.readRoutesDetail(new String(getDetailValue(position)));
                        // A result of the text null means no description was found, so the raw id
                        // is shown instead.
                        if(routeName.equalsIgnoreCase("null")) {
                            ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                        } else {
                            ((AutoCompleteTextView) finalView).setText(routeName);
                        }
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }
                    // Loads routeDetails, the entries the watcher requires an exact match with.
                    setupDropdown(((AutoCompleteTextView) finalView),"route_id");

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // Stores a route only when readRouteId finds it and the text is an exact
                        // routeDetails entry. Otherwise only the error changes and the previous
                        // value stays.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            currentField = findEditText("route_id");
                            findSelectedPosition("route_id");

                            if(currentField !=null && currentField.getText() !=null) {
                                if(editable.toString().contains(",")) {
                                    // Text like '12,' splits into one part because split drops
                                    // trailing empty strings, so nothing is checked until
                                    // something follows the comma. For '12,Downtown' both parts go
                                    // to readRouteId.
                                    if(editable.toString().split(",").length > 1) {
                                        String routeId = dbHelper.readRouteId(editable.toString().split(",")[0],editable.toString().split(",")[1]);
                                        if(routeId ==null && !routeDetails.contains(editable.toString()))
                                        {
                                            currentField.setError("Please, check this information");
                                        } else if(routeId !=null && routeDetails.contains(editable.toString())) {
                                            setDetailText(position,editable.toString());
                                            setDetailBytes(position,routeId.getBytes());
                                            currentField.setError(null);

                                         } else {
                                            currentField.setError("Please, check this information");
                                        }
                                    }
                                } else {
                                    // Without a comma, the whole untrimmed text goes to
                                    // readRouteId with an empty second part.
                                    String routeId = dbHelper.readRouteId(editable.toString(),"");
                                    if(routeId ==null && !routeDetails.contains(editable.toString()))
                                    {
                                        currentField.setError("Please, check this information");
                                    } else if(routeId !=null  && routeDetails.contains(editable.toString())) {
                                        setDetailText(position,editable.toString());
                                        setDetailBytes(position,routeId.getBytes());
                                        currentField.setError(null);

                                    } else {
                                        currentField.setError("Please, check this information");
                                    }
                                }
                            }
                        }
                    });

                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent1, view1, position1, id) -> {
                        onRouteSelected(position, parent1, view1, position1, id);
                    });

                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("Date")){
                    // A TEXT row with id Date opens the combined picker through openDatePicker,
                    // which formats with dateFormat, so only the day is kept.
                    finalView = inflater.inflate(R.layout.date_input_field, parent, false);
                    ((TextView) finalView).setTag(position);
                    byte [] value = getDetailValue(position);

                    if (value != null) {
                        ((TextView) finalView).setText(new String(value));
                        String dateV = new String(value);
                        // Tries the date-time pattern, then the date-only one. A value matching
                        // neither leaves selectedDate as it was.
                        try {
                            selectedDate = dateTimeFormat.parse(dateV);
                        } catch (ParseException e) {
                            // The first failure goes to FirebasePostException even when the
                            // fallback then succeeds.
                            FirebasePostException.postException(e);

                            try {
                                selectedDate = dateFormat.parse(dateV);
                            } catch(ParseException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    ((TextView) finalView).setOnClickListener(view12 -> {
                        openDatePicker(position,(TextView) finalView,view12);
                    });
                }

                else if(getItem(position).getDetailId().equalsIgnoreCase("location")){

                    // Free-text location, tagged so the lookup tasks can fill and clear it.
                    finalView = inflater.inflate(R.layout.text_input_field,parent,false);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailValue(position)!=null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Stored in onTextChanged, so every edit is saved at once, including
                            // deleting down to nothing.
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }

                else if(getItem(position).getDetailId().equalsIgnoreCase("assessor_id"))
                {
                    // Assessor id input paired with the AssessorName row; suggestions come from
                    // userLabels.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    setupDropdown(((AutoCompleteTextView) finalView),"UserId");

                    if(getDetailValue(position) !=null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        // For a manager login (vigilManagerLogin set to true) with nothing stored,
                        // ProxyUsername is shown and saved. If that preference is missing, the
                        // R.string.username text is used.
                        if (prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                            ((AutoCompleteTextView) finalView).setText(prefs.getString("ProxyUsername", activity.getString(R.string.username)));
                            setDetailBytes(position,prefs.getString("ProxyUsername", activity.getString(R.string.username)).getBytes());
                            System.out.println("AssessorID>>"+prefs.getString("ProxyUsername", activity.getString(R.string.username)));
                        }
                    }
                    // Downloadable forms always lock the field. Otherwise it is locked only for a
                    // manager login, whose id was prefilled above.
                    if(assessment.getAssessmentForm().isDownloadable().equalsIgnoreCase("true")) {
                        finalView.setEnabled(false);
                    } else {
                        finalView.setEnabled(!prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true"));
                    }

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // Same label-or-id rules as the driver watcher, with AssessorName as the
                        // partner input; there is no photo, secondary id or messageView to update.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            nameField = findEditText("AssessorName");
                            Integer namePosition = findSelectedPosition("AssessorName");

                            // For a label, the id is the part before the first comma.
                            String assessorId = "";
                            if(editable.toString().contains(",")) {
                                assessorId = editable.toString().substring(0,editable.toString().indexOf(','));
                            }

                            currentField = findEditText("assessor_id");
                            if(currentField !=null) {
                                // With an AssessorName input, rejections blank and store the name,
                                // and acceptances fill it from readName.
                                if(nameField != null) {
                                    if(editable.toString().contains(",")) {
                                        if(dbHelper.readId(assessorId)==null && !userLabels.contains(editable.toString()))
                                        {
                                            setDetailBytes(position,assessorId.getBytes());
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                        } else if(dbHelper.readId(assessorId) !=null && userLabels.contains(editable.toString())) {
                                            // Accepting a label puts the bare id into the field,
                                            // which runs this watcher again through the no-comma
                                            // branch.
                                            String assessorName = dbHelper.readName(assessorId);
                                            currentField.setError(null);
                                            currentField.setText(assessorId);
                                            nameField.setText(assessorName);
                                            setDetailBytes(position,assessorId.getBytes());
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                        } else {
                                            setDetailBytes(position,editable.toString().getBytes());
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                        }
                                    } else {
                                        // Free-typed id: unknown non-empty ids are stored trimmed
                                        // and flagged; known ones fill and store the name.
                                        if(dbHelper.readId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                        {
                                            setDetailBytes(position,editable.toString().trim().getBytes());
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                        } else if(dbHelper.readId(editable.toString().trim()) !=null) {
                                            String assessorName = dbHelper.readName(editable.toString().trim());
                                            currentField.setError(null);
                                            nameField.setText(assessorName);
                                            setDetailBytes(position,editable.toString().trim().getBytes());
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                         }
                                    }

                                    // Clearing stores an empty id and name and hides the keyboard.
                                    if(editable.toString().trim().length()==0) {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        nameField.setText("");
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                    }
                                } else
                                {

                                        // No AssessorName input: the id is validated and stored on
                                        // its own.
                                        if(editable.toString().contains(",")) {
                                            if(dbHelper.readId(assessorId)==null && !userLabels.contains(editable.toString()))
                                            {
                                                setDetailBytes(position,assessorId.getBytes());
                                                currentField.setError("Please, check this information");

                                            } else if(dbHelper.readId(assessorId) !=null && userLabels.contains(editable.toString())) {
                                                dbHelper.readName(assessorId);
                                                currentField.setError(null);


                                                currentField.setText(assessorId);
                                                setDetailBytes(position,assessorId.getBytes());

                                            } else {
                                                setDetailBytes(position,editable.toString().getBytes());
                                                currentField.setError("Please, check this information");

                                            }
                                        } else {
                                            if(dbHelper.readId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                            {
                                                setDetailBytes(position,editable.toString().trim().getBytes());
                                                currentField.setError("Please, check this information");

                                            } else if(dbHelper.readId(editable.toString().trim()) !=null) {
                                                dbHelper.readName(editable.toString().trim());
                                                currentField.setError(null);
                                                setDetailBytes(position,editable.toString().trim().getBytes());

                                            }
                                        }


                                    if(editable.toString().trim().length()==0) {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                    }
                                }
                            }
                        }
                    });
                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("DriverName"))
                {
                    // The driver's name row. A pick from its dropdown fills the driver id, name
                    // and secondary id together.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    // Loads userNames, whose entries hold a name, a comma, a space and the driver
                    // id.
                    setupDropdown(((AutoCompleteTextView) finalView),"UserName");

                    // The constructor's name is shown first and any stored name replaces it. The
                    // watcher is attached later, so neither is validated.
                    if(initialDriverName !=null) {
                        ((AutoCompleteTextView) finalView).setText(initialDriverName);
                    }

                    if(getDetailValue(position) !=null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent13, view14, position13, id) -> {
                        // The driver position comes from driverField's Demo tag, so this click
                        // needs a driver row to have been built.
                        currentField = driverField;
                        Integer driverPosition = ((Demo) driverField.getTag()).getSelected_position();
                        final TextView secondId = findEditText("secondary_id");
                        nameField = findEditText("DriverName");

                        if(nameField !=null) {
                            String driverData = parent13.getItemAtPosition(position13).toString();
                            // Only exact userNames entries are handled. For 'Name, E101' the id is
                            // the text two characters past the comma, 'E101'.
                            if(driverData.contains(",") && userNames.contains(driverData)) {
                                String driverId = driverData.substring(driverData.indexOf(',')+2);
                                if(dbHelper.readId(driverId)!=null) {
                                    String driverName = dbHelper.readName(driverId);
                                    // The secondary id is shown on screen but not stored by this
                                    // click.
                                    String secondIdValue = DatabaseManager.getInstance().getHelper().getSecondaryIdByPno(driverId);
                                    if (secondIdValue != null && secondId != null) {
                                        secondId.setText(secondIdValue);
                                    }
                                    nameField.setText(driverName);
                                    if(currentField !=null) {
                                        // Writing the id into driverField runs the driver watcher,
                                        // which re-derives the name and related fields. The
                                        // explicit writes here then store the id and the name.
                                        currentField.setText(driverData.substring(driverData.indexOf(',')+2));
                                        setDetailBytes(driverPosition,currentField.getText().toString().getBytes());
                                    }
                                    setDetailBytes(position,driverName.getBytes());
                                }
                            }
                        }
                        // The keyboard is hidden whether or not the pick was accepted.
                        inputMethodManager.hideSoftInputFromWindow(parent13.getApplicationWindowToken(),0);
                    });

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // Only clearing is stored here. A non-empty name is stored by the item
                        // click or by the driver watcher, so this row does not save a free-typed
                        // name.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            if(editable.toString().trim().length()==0) {

                                    setDetailBytes(position,editable.toString().getBytes());

                            }
                        }
                    });
                }

                else if(getItem(position).getDetailId().equalsIgnoreCase("AssessorName"))
                {
                    // Assessor name row; a pick also fills the assessor id row.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);


                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    setupDropdown(((AutoCompleteTextView) finalView),"UserName");

                    if(getDetailValue(position) !=null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        // For a manager login with nothing stored, the user_logged_in preference
                        // is shown and saved.
                        if (prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                            ((AutoCompleteTextView) finalView).setText(prefs.getString("user_logged_in",""));
                            setDetailBytes(position,prefs.getString("user_logged_in","").getBytes());
                        }
                    }
                    // Locked under the same conditions as the assessor id row.
                    if(assessment.getAssessmentForm().isDownloadable().equalsIgnoreCase("true")) {
                        finalView.setEnabled(false);
                    } else {
                        finalView.setEnabled(!prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true"));
                    }
                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent14, view15, position14, id) -> {
                        // Looked up at click time. An exact userNames entry gives the id two
                        // characters past its comma.
                        EditText assessorField = findEditText("assessor_id");
                        int assessorPosition = findSelectedPosition("assessor_id");
                        nameField = findEditText("AssessorName");
                        if(nameField !=null) {
                            String assessorData = parent14.getItemAtPosition(position14).toString();
                            if(assessorData.contains(",") && userNames.contains(assessorData)) {
                                String assessorId = assessorData.substring(assessorData.indexOf(',')+2);
                                if(dbHelper.readId(assessorId)!=null) {
                                    String assessorName = dbHelper.readName(assessorId);
                                    nameField.setText(assessorName);
                                    if(assessorField !=null) {
                                        // The assessor id row gets the id, which runs its watcher;
                                        // the explicit write then stores the id for that row.
                                        assessorField.setText(assessorData.substring(assessorData.indexOf(',')+2));
                                        setDetailBytes(assessorPosition,assessorField.getText().toString().getBytes());
                                    }
                                    setDetailBytes(position,assessorName.getBytes());
                                }
                            }
                        }
                        inputMethodManager.hideSoftInputFromWindow(parent14.getApplicationWindowToken(),0);

                    });

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Every change is stored, so unlike DriverName a free-typed assessor
                            // name is kept.
                            if(editable!=null) {
                                setDetailBytes(position,editable.toString().getBytes());
                            }
                        }
                    });
                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("secondary_id"))
                {
                    // Secondary id row; picking an entry fills the driver id and name from it.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    // Loads secondaryLabels, whose entries have at least three comma-separated
                    // parts.
                    setupDropdown(((AutoCompleteTextView) finalView),"SecondaryUserId");

                    if(getDetailValue(position) !=null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }
                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent15, view16, position15, id) -> {
                        nameField = findEditText("DriverName");
                        int namePosition = findSelectedPosition("DriverName");
                        currentField = driverField;
                        // The driver's row position comes from driverField's Demo tag.
                        Integer autoCompPostion = ((Demo) driverField.getTag()).getSelected_position();
                        String driverData = parent15.getItemAtPosition(position15).toString();
                        if(driverData.contains(",")) {
                            String[] driverDataArray = driverData.split(",");
                            // Only entries with more than two parts are handled. For 'S9,x,E101',
                            // element 0 ('S9') is this row's value and element 2 ('E101') is the
                            // driver id checked by readId. Parts keep any spaces around the
                            // commas.
                            if(driverDataArray.length >2) {
                                if(dbHelper.readId(driverDataArray[2])==null && !secondaryLabels.contains(driverData))
                                {
                                    // Rejected: the secondary id is stored, the driver field is
                                    // flagged and emptied, and the driver row is stored empty.
                                    setDetailBytes(position,driverDataArray[0].getBytes());
                                    currentField.setError("Please, check this information");

                                    currentField.setText("");
                                    setDetailBytes(autoCompPostion,currentField.getText().toString().getBytes());

                                } else if(dbHelper.readId(driverDataArray[2]) !=null && secondaryLabels.contains(driverData)) {
                                    String driverName = dbHelper.readName(driverDataArray[2]);
                                    currentField.setError(null);
                                    // driverField is set to element 0 and then to element 2. Each
                                    // setText runs the driver watcher, so the state left behind is
                                    // the one computed for the driver id.
                                    currentField.setText(driverDataArray[0]);

                                    nameField.setText(driverName);
                                    currentField.setText(driverDataArray[2]);
                                    setDetailBytes(autoCompPostion,currentField.getText().toString().getBytes());
                                    setDetailBytes(position,driverDataArray[0].getBytes());
                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                    // With loadicons on, the photo button is shown and lockedFlag
                                    // set, as on the driver row.
                                    if (prefs.getBoolean("loadicons", false)) {
                                        PreAssessmentActivity.lockedFlag = true;
                                        personImage.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Anything else stores the whole entry as this row's value and
                                    // blanks the name.
                                    setDetailBytes(position,driverData.getBytes());
                                    currentField.setError("Please, check this information");

                                    nameField.setText("");
                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                }
                            }
                        }
                        inputMethodManager.hideSoftInputFromWindow(parent15.getApplicationWindowToken(),0);
                    });
                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Clearing stores an empty value and blanks the DriverName text. The
                            // DriverName watcher then stores that name as empty.
                            if(editable.toString().trim().length()==0) {

                                    setDetailBytes(position,editable.toString().getBytes());
                                    TextView driverName = findEditText("DriverName");
                                    if(driverName !=null) {
                                        driverName.setText("");
                                    }

                            }
                        }
                    });
                }
                else if(!getItem(position).getValue().equals("")) {
                    // A comma separated value list is shown as a spinner
                    finalView = inflater.inflate(R.layout.input_type_spinner,parent,false);
                    // Tagged with its position only, so the find helpers pass over it.
                    finalView.setTag(position);
                    Spinner valueSpinner = (Spinner) finalView;
                    String value = getItem(position).getValue();
                    ArrayList<String> values = new ArrayList<>();
                    // Split on every comma; values keep any spaces next to the commas.
                    values.addAll(Arrays.asList(value.split(",")));
                    valueSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_row, values));
                    // A stored value missing from the list is appended and selected so it still
                    // shows. For 'Yes,No' with 'N/A' stored, the list becomes Yes, No, N/A and
                    // index 2 is selected.
                    if (getDetailValue(position) != null) {
                        String selected = new String(getDetailValue(position));
                        if (values.contains(selected)) {
                            valueSpinner.setSelection(values.indexOf(selected));
                        } else {
                            values.add(selected);
                            valueSpinner.setSelection(values.size() - 1);
                        }
                    }
                    valueSpinner.setOnItemSelectedListener(new app.assessment.ui.SpinnerItemSelectionListener(this, values, inflater, valueSpinner, position));
                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("btw_hrs")){
                    // Hour inputs use hours_input_field and save every edit. A non-empty default
                    // is saved when nothing is stored.
                    finalView = inflater.inflate(R.layout.hours_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if (getDetailValue(position) != null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((EditText) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }
                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                } else if(getItem(position).getDetailId().equalsIgnoreCase("in_service_hrs")){
                    // Same handling as btw_hrs.
                    finalView = inflater.inflate(R.layout.hours_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if (getDetailValue(position) != null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((EditText) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                } else if(getItem(position).getDetailId().equalsIgnoreCase("class_hrs")){
                    // Same handling as btw_hrs.
                    finalView = inflater.inflate(R.layout.hours_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if (getDetailValue(position) != null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((EditText) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                }
                else if(getItem(position).getDetailId().equalsIgnoreCase("direction")){
                    // Free-text direction, handled like location: no default, saved on every edit,
                    // and tagged so the lookup tasks can fill and clear it.
                    finalView = inflater.inflate(R.layout.text_input_field,parent,false);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailValue(position)!=null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }

                else {
                    // Fallback input for any other TEXT detail. It is tagged with its position
                    // only, so no find helper returns it.
                    finalView = inflater.inflate(R.layout.text_input_field,parent,false);
                    finalView.setTag(position);
                    if (getDetailValue(position) != null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((EditText) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
                break;
            // NUMBER rows repeat the TEXT handling for the same ids, mostly with numeric layouts;
            // their lookup button is wired to swiftlyLookup.
            case NUMBER:
                if(getItem(position).getDetailId().equalsIgnoreCase("assessor_id"))
                {
                    // Numeric-keyboard assessor id, prefilled and locked under the same rules as
                    // the TEXT variant.
                    finalView = inflater.inflate(R.layout.number_only_autocomplete,parent,false);
                    finalView.setTag(position);


                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    setupDropdown(((AutoCompleteTextView) finalView),"UserId");
                    if(getDetailValue(position) !=null) {
                        ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                    } else {
                        if (prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true")) {
                            ((AutoCompleteTextView) finalView).setText(prefs.getString("ProxyUsername", activity.getString(R.string.username)));
                            setDetailBytes(position,prefs.getString("ProxyUsername", activity.getString(R.string.username)).getBytes());
                        }
                    }
                    if(assessment.getAssessmentForm().isDownloadable().equalsIgnoreCase("true")) {
                        finalView.setEnabled(false);
                    } else {
                        finalView.setEnabled(!prefs.getString("vigilManagerLogin", "").equalsIgnoreCase("true"));
                    }

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        // Same label-or-id rules as the TEXT assessor watcher, always writing to
                        // the AssessorName input.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            nameField = findEditText("AssessorName");
                            int namePosition = findSelectedPosition("AssessorName");

                            String assessorId = "";
                            if(editable.toString().contains(",")) {
                                assessorId = editable.toString().substring(0,editable.toString().indexOf(','));
                            }

                            currentField = findEditText("assessor_id");
                            if(currentField !=null) {
                                if(editable.toString().contains(",")) {
                                    if(dbHelper.readId(assessorId)==null && !userLabels.contains(editable.toString()))
                                    {
                                        setDetailBytes(position,assessorId.getBytes());
                                        currentField.setError("Please, check this information");

                                        nameField.setText("");
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                    } else if(dbHelper.readId(assessorId) !=null && userLabels.contains(editable.toString())) {
                                        String assessorName = dbHelper.readName(assessorId);
                                        currentField.setError(null);


                                        currentField.setText(assessorId);
                                        nameField.setText(assessorName);

                                        setDetailBytes(position,assessorId.getBytes());
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                    } else {
                                        setDetailBytes(position,editable.toString().getBytes());
                                        currentField.setError("Please, check this information");

                                        nameField.setText("");
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());


                                    }
                                } else {
                                    if(dbHelper.readId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                    {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        currentField.setError("Please, check this information");

                                        nameField.setText("");
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                    } else if(dbHelper.readId(editable.toString().trim()) !=null) {
                                        String assessorName = dbHelper.readName(editable.toString().trim());
                                        currentField.setError(null);
                                        nameField.setText(assessorName);
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                    }
                                }

                                if(editable.toString().trim().isEmpty()) {
                                    setDetailBytes(position,editable.toString().trim().getBytes());
                                    nameField.setText("");
                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                }
                            }
                        }
                    });
                } else if(getItem(position).getDetailId().equalsIgnoreCase("assessed_id")) {
                    // Driver row for NUMBER details, built on the same operator_layout.
                    finalView = inflater.inflate(R.layout.operator_layout, parent, false);
                    driverField = finalView.findViewById(R.id.autoText);
                    // Resets the input type to capitalised text, overriding whatever
                    // operator_layout sets.
                    driverField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    final FrameLayout messageView = finalView.findViewById(R.id.messageView);
                    messageView.setTag(driverField);
                    driverField.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    driverField.setTag(demo);

                    setupDropdown(driverField,"UserId");

                    if (initialDriverId != null) {
                        driverField.setText(initialDriverId);
                    }
                    if (getDetailValue(position) != null) {
                        String driverId = new String(getDetailValue(position));
                        driverField.setText(driverId);

                        if (driverId.length() > 0) {
                            activity.loadFormInto(messageView,driverId);
                        }
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            driverField.setText(getItem(position).getDefaultValue());
                            setDetailBytes(position, getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    driverField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        // Differs from the TEXT driver watcher in three ways. The photo goes back
                        // to the placeholder on every edit, and the secondary id and image cache
                        // are not touched. Lookups without a comma are wrapped in a try that
                        // passes exceptions to FirebasePostException.
                        @Override
                        public void afterTextChanged(Editable editable) {
                            nameField = findEditText("DriverName");
                            int namePosition = findSelectedPosition("DriverName");

                            String driverId = "";
                            if (editable.toString().contains(",")) {
                                driverId = editable.toString().substring(0, editable.toString().indexOf(','));
                            }

                            personImage.setVisibility(View.INVISIBLE);
                            personImage.setImageResource(R.drawable.person_dummy);

                            currentField = driverField;
                            if (currentField != null) {
                                // The label branch runs only when userLabels is loaded; otherwise
                                // comma text is treated as a bare id.
                                if (editable.toString().contains(",") && dbHelper != null && userLabels != null) {
                                    if (dbHelper.readId(driverId) == null && !userLabels.contains(editable.toString())) {
                                        setDetailBytes(position, driverId.getBytes());
                                        currentField.setError("Please, check this information");
                                        nameField.setText("");
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        messageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    } else if (dbHelper.readId(driverId) != null && userLabels.contains(editable.toString())) {
                                        // Accepting puts the bare id into the field, which runs
                                        // this watcher again through the no-comma branch, where
                                        // loadFormInto is called.
                                        String name = dbHelper.readName(driverId);
                                        currentField.setError(null);
                                        currentField.setText(driverId);
                                        nameField.setText(name);
                                        setDetailBytes(position, driverId.getBytes());
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        if (prefs.getBoolean("loadicons", false)) {
                                            personImage.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A rejected or partial entry is stored verbatim and
                                        // flagged, and messageView is collapsed.
                                        personImage.setVisibility(View.INVISIBLE);
                                        setDetailBytes(position, editable.toString().getBytes());
                                        currentField.setError("Please, check this information");
                                        nameField.setText("");
                                        setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                        messageView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    try {
                                        if (dbHelper != null && currentField != null) {
                                            if (dbHelper.readId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                setDetailBytes(position, editable.toString().trim().getBytes());
                                                currentField.setError("Please, check this information");
                                                nameField.setText("");
                                                setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                                messageView.setVisibility(View.GONE);
                                                progressBar.setVisibility(View.GONE);
                                            } else if (dbHelper.readId(editable.toString().trim()) != null) {
                                                String name = dbHelper.readName(editable.toString().trim());
                                                currentField.setError(null);
                                                nameField.setText(name);
                                                setDetailBytes(position, editable.toString().trim().getBytes());
                                                setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                                if (prefs.getBoolean("loadicons", false)) {
                                                    personImage.setVisibility(View.VISIBLE);
                                                }
                                                // Known id: the driver's content is loaded into
                                                // messageView.
                                                activity.loadFormInto(messageView,editable.toString().trim());
                                            }
                                        }
                                    } catch (Exception e) {
                                        FirebasePostException.postException(e);
                                    }
                                }

                                // Clearing stores an empty id and name and hides the keyboard.
                                if (editable.toString().trim().length() == 0) {
                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                    nameField.setText("");
                                    setDetailBytes(namePosition, nameField.getText().toString().getBytes());
                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                }
                            }
                        }
                    });
                } else if(!swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    // Numeric-keyboard vehicle_name row without the lookup button.
                    finalView = inflater.inflate(R.layout.number_only_autocomplete,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailText(position) !=null){
                        ((AutoCompleteTextView) finalView).setText(getDetailText(position));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    if(detailIds.contains("vehicle_type")) {
                        setupDropdown(((AutoCompleteTextView) finalView),"vehicleId");
                        ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Unlike the TEXT watcher, this one assigns the shared nameField.
                                nameField = findEditText("vehicle_type");
                                int namePosition = findSelectedPosition("vehicle_type");

                                currentField = findEditText("vehicle_name");

                                String vehicleId ="";

                                if(editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                }

                                // The vehicle_type variant needs both inputs to be found;
                                // otherwise the branch below validates the vehicle alone.
                                if(currentField !=null && nameField !=null && nameField.getText() !=null) {
                                    if(editable.toString().contains(",")) {
                                        // Rejected entry: the id prefix becomes value and text,
                                        // and the type input is blanked and stored empty.
                                        if(dbHelper.readVehicleId(vehicleId)==null && !allVehicles.contains(editable.toString()))
                                        {
                                            setDetailBytes(position,vehicleId.getBytes());
                                            setDetailText(position,vehicleId);
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());


                                        } else if(dbHelper.readVehicleId(vehicleId) !=null && allVehicles.contains(editable.toString())) {
                                            // Accepted entry: the short id is shown and kept, the
                                            // vehicle name goes into the type input, and the
                                            // unique id is stored.
                                            String vehicleName = dbHelper.readVehicleName(vehicleId);
                                            currentField.setError(null);
                                            currentField.setText(vehicleId);
                                            setDetailText(position,vehicleId);

                                            nameField.setText(vehicleName);
                                            String vehicleUniqueId = "";
                                            String vehicleUnique = "";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            String vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);
                                            setDetailBytes(position,vehicleIds.getBytes());
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                        } else {
                                            setDetailBytes(position,editable.toString().getBytes());
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                        }
                                    } else {
                                        // Unknown free-typed id: stored trimmed and flagged, and
                                        // the type input is blanked.
                                        if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                        {
                                            setDetailBytes(position,editable.toString().trim().getBytes());
                                            currentField.setError("Please, check this information");

                                            nameField.setText("");
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());


                                        } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                            // Known free-typed id: the name goes into the type
                                            // input and a resolved unique id is stored.
                                            String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                            String vehicleNumber=editable.toString().trim();

                                            String vehicleUniqueId ="";
                                            String vehicleUnique ="";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            currentField.setError(null);
                                            nameField.setText(vehicleName);
                                            String vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);

                                            if(vehicleIds !=null) {
                                                setDetailBytes(position,vehicleIds.trim().getBytes());
                                            }
                                            setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                        }
                                    }

                                    // Clearing stores empty values for both rows.
                                    if(editable.toString().trim().length()==0) {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        nameField.setText("");
                                        setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                        inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                    }
                                } else
                                {
                                    if (currentField != null) {
                                        if (editable.toString().contains(",")) {
                                            if (dbHelper.readVehicleId(vehicleId) == null && !allVehicles.contains(editable.toString())) {
                                                setDetailBytes(position, vehicleId.getBytes());
                                                currentField.setError("Please, check this information");

                                            } else if (dbHelper.readVehicleId(vehicleId) != null && allVehicles.contains(editable.toString())) {
                                                String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                currentField.setError(null);
                                                currentField.setText(vehicleId);

                                                String vehicleIds = "";
                                                String vehicleUniqueId= "";
                                                String vehicleUnique= "";
                                                if (vehicleName.contains("[")) {
                                                    vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                    if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                        vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                    }
                                                } else {
                                                    vehicleUniqueId = vehicleName;
                                                }

                                                // This variant trims the id before the unique-id
                                                // lookup.
                                                vehicleIds = dbHelper.readVehicleUniqueId(vehicleId.trim(), vehicleUniqueId, vehicleUnique);
                                                if (vehicleIds != null) {
                                                    setDetailBytes(position, vehicleIds.getBytes());
                                                }

                                            } else {
                                                setDetailBytes(position, editable.toString().getBytes());
                                                currentField.setError("Please, check this information");
                                            }
                                        } else {
                                            if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                setDetailBytes(position, editable.toString().trim().getBytes());
                                                currentField.setError("Please, check this information");
                                            } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                                String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                currentField.setError(null);
                                                String vehicleNumber = editable.toString().trim();

                                                String vehicleIds = "";
                                                String vehicleUniqueId= "";
                                                String vehicleUnique= "";
                                                if (vehicleName.contains("[")) {
                                                    vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                    if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                        vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                    }
                                                } else {
                                                    vehicleUniqueId = vehicleName;
                                                }

                                                vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);
                                                if (vehicleIds != null) {
                                                    setDetailBytes(position, vehicleIds.trim().getBytes());
                                                }
                                            }
                                        }

                                        // Clearing stores an empty value and text.
                                        if (editable.toString().trim().length() == 0) {
                                            setDetailBytes(position, editable.toString().trim().getBytes());
                                            setDetailText(position, "");
                                            inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // No vehicle_type row: checks against vehicleNames with display text kept.
                        setupDropdown(((AutoCompleteTextView) finalView),"vehicleTypeNull");

                        ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                currentField = findEditText("vehicle_name");

                                String vehicleId ="";
                                if(editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                }

                                if (currentField != null) {
                                    if(editable.toString().contains(",")) {
                                        // Rejected entry: only the id prefix is stored, and the
                                        // display text stays as before.
                                        if(dbHelper.readVehicleId(vehicleId)==null && !vehicleNames.contains(editable.toString()))
                                        {
                                            setDetailBytes(position,vehicleId.getBytes());
                                            currentField.setError("Please, check this information");

                                        } else if(dbHelper.readVehicleId(vehicleId) !=null && vehicleNames.contains(editable.toString())) {
                                            String vehicleName = dbHelper.readVehicleName(vehicleId);
                                            currentField.setError(null);

                                            currentField.setText(vehicleId);
                                            setDetailText(position,vehicleId);

                                            String vehicleIds = "";
                                            String vehicleUniqueId= "";
                                            String vehicleUnique= "";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);
                                            if(vehicleIds!=null) {
                                                System.out.println("><><> "+vehicleIds);
                                                setDetailBytes(position,vehicleIds.getBytes());
                                            }
                                        } else {
                                            // Other comma text is kept verbatim as value and text.
                                            setDetailBytes(position,editable.toString().getBytes());
                                            setDetailText(position,editable.toString());
                                            currentField.setError("Please, check this information");
                                        }
                                    } else {
                                        if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                        {
                                            setDetailBytes(position,editable.toString().trim().getBytes());
                                            setDetailText(position,editable.toString().trim());
                                            currentField.setError("Please, check this information");


                                        } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                            String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                            currentField.setError(null);
                                            String vehicleNumber=editable.toString().trim();


                                            String vehicleIds = "";
                                            String vehicleUniqueId= "";
                                            String vehicleUnique= "";
                                            if(vehicleName.contains("[")) {
                                                vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                    vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                }
                                            } else {
                                                vehicleUniqueId = vehicleName;
                                            }

                                            vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);
                                            Log.e("Name",vehicleNumber);
                                            // Text and value change together only when the unique
                                            // id resolves.
                                            if(vehicleIds !=null) {
                                                setDetailText(position,vehicleNumber.trim());
                                                setDetailBytes(position,vehicleIds.trim().getBytes());

                                            }

                                        }
                                    }

                                    if(editable.toString().trim().length()==0) {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        setDetailText(position,editable.toString().trim());
                                        inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                    }
                                }
                            }
                        });
                    }
                } else if(swiftlyEnabled && getItem(position).getDetailId().equalsIgnoreCase("vehicle_name")) {
                    // Lookup-button layout for NUMBER vehicle_name rows.
                    finalView = inflater.inflate(R.layout.editext_swiftly_field,parent,false);

                    AutoCompleteTextView autoCompleteTextView =  finalView.findViewById(R.id.autoText);
                    Button button =  finalView.findViewById(R.id.swiftlyButton);
                    button.setTag(autoCompleteTextView);
                    autoCompleteTextView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    autoCompleteTextView.setTag(demo);

                    // swiftlyLookup behaves like swiftlyLookupOnClick.
                    button.setOnClickListener(this::swiftlyLookup);

                    if(getDetailText(position) !=null){
                        autoCompleteTextView.setText(getDetailText(position));
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            autoCompleteTextView.setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }

                    if(detailIds.contains("vehicle_type")) {
                        setupDropdown(autoCompleteTextView,"vehicleId");
                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                EditText nameField = findEditText("vehicle_type");
                                int namePosition = findSelectedPosition("vehicle_type");

                                // Local reference, since findEditText does not reach this nested
                                // input.
                                currentField = autoCompleteTextView;

                                String vehicleId ="";
                                if(editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                }

                                // A missing or empty list is flagged with No vehicle available.
                                if(allVehicles !=null) {
                                    if(allVehicles.size() > 0) {
                                        if(nameField !=null && nameField.getText() !=null) {
                                            if(editable.toString().contains(",")) {
                                                // A rejected entry keeps the type input's current
                                                // text and stores it as is.
                                                if(dbHelper.readVehicleId(vehicleId)==null && !allVehicles.contains(editable.toString()))
                                                {
                                                    setDetailBytes(position,vehicleId.getBytes());
                                                    setDetailText(position,vehicleId);
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());


                                                } else if(dbHelper.readVehicleId(vehicleId) !=null && allVehicles.contains(editable.toString())) {

                                                    String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                    currentField.setError(null);

                                                    currentField.setText(vehicleId);
                                                    setDetailText(position,vehicleId);
                                                    nameField.setText(vehicleName);

                                                    String vehicleUniqueId = "";
                                                    String vehicleUnique = "";
                                                    if(vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                        if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    // The unique id found from number, name prefix and
                                                    // bracket part is this row's value.
                                                    String vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);

                                                    setDetailBytes(position,vehicleIds.getBytes());
                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                                } else {
                                                    setDetailBytes(position,editable.toString().getBytes());
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                }
                                            } else {
                                                // Free-typed ids follow the same rules as in the
                                                // TEXT lookup row.
                                                if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                                {
                                                    setDetailBytes(position,editable.toString().trim().getBytes());
                                                    currentField.setError("Please, check this information");

                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());

                                                } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                                    String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                    String vehicleNumber = editable.toString().trim();

                                                    String vehicleUniqueId ="";
                                                    String vehicleUnique ="";
                                                    if(vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                                        if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    currentField.setError(null);
                                                    nameField.setText(vehicleName);
                                                    String vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);

                                                    if(vehicleIds!=null) {
                                                        setDetailBytes(position,vehicleIds.trim().getBytes());
                                                    }

                                                    setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                }
                                            }

                                            // Clearing stores an empty value plus the type input's
                                            // current text.
                                            if(editable.toString().trim().length()==0) {
                                                setDetailBytes(position,editable.toString().trim().getBytes());
                                                setDetailBytes(namePosition,nameField.getText().toString().getBytes());
                                                inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                            }
                                        } else {
                                            // No type input: value-only checks.
                                            if (editable.toString().contains(",")) {
                                                if (dbHelper.readVehicleId(vehicleId) == null && !allVehicles.contains(editable.toString())) {
                                                    setDetailBytes(position, vehicleId.getBytes());
                                                    currentField.setError("Please, check this information");

                                                } else if (dbHelper.readVehicleId(vehicleId) != null && allVehicles.contains(editable.toString())) {
                                                    String vehicleName = dbHelper.readVehicleName(vehicleId);
                                                    currentField.setError(null);
                                                    currentField.setText(vehicleId);

                                                    String vehicleIds = "";
                                                    String vehicleUniqueId= "";
                                                    String vehicleUnique= "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    vehicleIds = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);
                                                    if (vehicleIds != null) {
                                                        setDetailBytes(position, vehicleIds.getBytes());
                                                    }

                                                } else {
                                                    setDetailBytes(position, editable.toString().getBytes());
                                                    currentField.setError("Please, check this information");
                                                }
                                            } else {
                                                if (dbHelper.readVehicleId(editable.toString().trim()) == null && editable.toString().trim().length() != 0) {
                                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                                    currentField.setError("Please, check this information");
                                                } else if (dbHelper.readVehicleId(editable.toString().trim()) != null) {
                                                    String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                                    currentField.setError(null);
                                                    String vehicleNumber = editable.toString().trim();

                                                    String vehicleIds = "";
                                                    String vehicleUniqueId= "";
                                                    String vehicleUnique= "";
                                                    if (vehicleName.contains("[")) {
                                                        vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('['));
                                                        if (vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']')).length() > 0) {
                                                            vehicleUnique = vehicleName.substring(vehicleName.indexOf('[') + 1, vehicleName.indexOf(']'));
                                                        }
                                                    } else {
                                                        vehicleUniqueId = vehicleName;
                                                    }

                                                    vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber, vehicleUniqueId, vehicleUnique);
                                                    if (vehicleIds != null) {
                                                        setDetailBytes(position, vehicleIds.trim().getBytes());
                                                    }
                                                }
                                            }

                                            if (editable.toString().trim().length() == 0) {
                                                setDetailBytes(position, editable.toString().trim().getBytes());
                                                setDetailText(position, "");
                                                inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(), 0);
                                            }
                                        }
                                    } else {
                                        setDetailBytes(position, editable.toString().trim().getBytes());
                                        currentField.setError("No vehicle available");
                                    }
                                } else {
                                    setDetailBytes(position, editable.toString().trim().getBytes());
                                    currentField.setError("No vehicle available");
                                }
                            }
                        });
                    } else {
                        // No vehicle_type row: validated against vehicleNames.
                        setupDropdown(autoCompleteTextView,"vehicleTypeNull");

                        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Local reference, as above.
                                currentField = autoCompleteTextView;

                                String vehicleId ="";
                                if(editable.toString().contains(",")) {
                                    vehicleId = editable.toString().substring(0,editable.toString().indexOf(','));
                                }

                                if(editable.toString().contains(",")) {
                                    if(dbHelper.readVehicleId(vehicleId)==null && !vehicleNames.contains(editable.toString()))
                                    {
                                        setDetailBytes(position,vehicleId.getBytes());
                                        currentField.setError("Please, check this information");

                                    } else if(dbHelper.readVehicleId(vehicleId) !=null && vehicleNames.contains(editable.toString())) {
                                        String vehicleName = dbHelper.readVehicleName(vehicleId);
                                        currentField.setError(null);

                                        currentField.setText(vehicleId);
                                        setDetailText(position,vehicleId);

                                        String vehicleIds = "";
                                        String vehicleUniqueId= "";
                                        String vehicleUnique= "";
                                        if(vehicleName.contains("[")) {
                                            vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                            if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                            }
                                        } else {
                                            vehicleUniqueId = vehicleName;
                                        }

                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleId,vehicleUniqueId,vehicleUnique);
                                        if(vehicleIds!=null) {
                                            System.out.println("><><> "+vehicleIds);
                                            setDetailBytes(position,vehicleIds.getBytes());
                                        }
                                    } else {
                                        // Other comma text is kept verbatim and flagged.
                                        setDetailBytes(position,editable.toString().getBytes());
                                        setDetailText(position,editable.toString());
                                        currentField.setError("Please, check this information");
                                    }
                                } else {
                                    System.out.println("222222222222");
                                    if(dbHelper.readVehicleId(editable.toString().trim())==null && editable.toString().trim().length() !=0)
                                    {
                                        setDetailBytes(position,editable.toString().trim().getBytes());
                                        setDetailText(position,editable.toString().trim());
                                        currentField.setError("Please, check this information");


                                    } else if(dbHelper.readVehicleId(editable.toString().trim()) !=null) {
                                        String vehicleName = dbHelper.readVehicleName(editable.toString().trim());
                                        currentField.setError(null);
                                        String vehicleNumber=editable.toString().trim();


                                        String vehicleIds = "";
                                        String vehicleUniqueId= "";
                                        String vehicleUnique= "";
                                        if(vehicleName.contains("[")) {
                                            vehicleUniqueId = vehicleName.substring(0,vehicleName.indexOf('['));
                                            if(vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']')).length() >0) {
                                                vehicleUnique = vehicleName.substring(vehicleName.indexOf('[')+1,vehicleName.indexOf(']'));
                                            }
                                        } else {
                                            vehicleUniqueId = vehicleName;
                                        }

                                        vehicleIds = dbHelper.readVehicleUniqueId(vehicleNumber,vehicleUniqueId,vehicleUnique);
                                        Log.e("Name",vehicleNumber);
                                        // Text and value are updated together only when the unique
                                        // id resolves.
                                        if(vehicleIds !=null) {
                                            setDetailText(position,vehicleNumber.trim());
                                            setDetailBytes(position,vehicleIds.trim().getBytes());
                                        }

                                    }
                                }

                                if(editable.toString().trim().length()==0) {
                                    setDetailBytes(position,editable.toString().trim().getBytes());
                                    setDetailText(position,editable.toString().trim());
                                    inputMethodManager.hideSoftInputFromWindow(currentField.getApplicationWindowToken(),0);
                                }
                            }
                        });
                    }
                } else if(getItem(position).getDetailId().equalsIgnoreCase("route_id")) {
                    // NUMBER route row, with the same storage rules as the TEXT route row; picks
                    // are handled inline instead of by onRouteSelected.
                    finalView = inflater.inflate(R.layout.number_input_field,parent,false);
                    finalView.setTag(position);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailValue(position)!=null) {
                        String routeName = dbHelper.readRoutesDetail(new String(getDetailValue(position)));
                        if(routeName.equalsIgnoreCase("null")) {
                            ((AutoCompleteTextView) finalView).setText(new String(getDetailValue(position)));
                        } else {
                            ((AutoCompleteTextView) finalView).setText(routeName);
                        }
                    } else {
                        if(!getItem(position).getDefaultValue().equalsIgnoreCase("")){
                            ((AutoCompleteTextView) finalView).setText(getItem(position).getDefaultValue());
                            setDetailBytes(position,getItem(position).getDefaultValue().getBytes());
                        }
                    }
                    setupDropdown(((AutoCompleteTextView) finalView),"route_id");

                    ((AutoCompleteTextView) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Uses a local routeField instead of the shared currentField.
                            EditText routeField = findEditText("route_id");
                            findSelectedPosition("route_id");

                            if(routeField !=null && routeField.getText() !=null) {
                                if(editable.toString().contains(",")) {
                                    // A trailing comma yields only one part, since split drops
                                    // trailing empty strings, so nothing is checked yet.
                                    if(editable.toString().split(",").length > 1) {
                                        String routeId = dbHelper.readRouteId(editable.toString().split(",")[0],editable.toString().split(",")[1]);
                                        if(routeId ==null && !routeDetails.contains(editable.toString()))
                                        {
                                            routeField.setError("Please, check this information");
                                        } else if(routeId !=null && routeDetails.contains(editable.toString())) {
                                            setDetailText(position,editable.toString());
                                            setDetailBytes(position,routeId.getBytes());
                                            routeField.setError(null);
                                        } else {
                                            routeField.setError("Please, check this information");
                                        }
                                    }
                                } else {
                                    // The no-comma lookup trims the text, while the list
                                    // comparison uses it untrimmed.
                                    String routeId = dbHelper.readRouteId(editable.toString().trim(),"");
                                    if(routeId ==null && !routeDetails.contains(editable.toString()))
                                    {
                                        routeField.setError("Please, check this information");
                                    } else if(routeId !=null && routeDetails.contains(editable.toString())) {
                                        setDetailText(position,editable.toString());
                                        setDetailBytes(position,routeId.getBytes());
                                        routeField.setError(null);
                                    } else {
                                        routeField.setError("Please, check this information");
                                    }
                                }
                            }
                        }
                    });

                    ((AutoCompleteTextView) finalView).setOnItemClickListener((parent16, view17, position16, id) -> {
                        // Picking an exact routeDetails entry shows it, keeps it as text and
                        // stores its route id; the setText first runs the watcher above.
                        currentField = findEditText("route_id");
                        if(currentField !=null) {
                            String routeData = parent16.getItemAtPosition(position16).toString();
                            if(routeData.contains(",") && routeDetails.contains(routeData)) {
                                currentField.setText(routeData);
                                setDetailText(position,routeData);
                                // With a comma, the parts on both sides select the route; without
                                // one, the whole entry is the first part.
                                String routeId = dbHelper.readRouteId(routeData.split(",")[0],routeData.split(",")[1]);
                                setDetailBytes(position,routeId.getBytes());
                            } else if(!routeData.contains(",") && routeDetails.contains(routeData)) {
                                currentField.setText(routeData);
                                setDetailText(position,routeData);
                                String routeId = dbHelper.readRouteId(routeData.split(",")[0],"");
                                setDetailBytes(position,routeId.getBytes());
                            }
                        }
                        inputMethodManager.hideSoftInputFromWindow(parent16.getApplicationWindowToken(),0);
                    });
                } else if(getItem(position).getDetailId().equalsIgnoreCase("block")){
                    // Numeric block input, tagged only with its Demo and saved on every edit; the
                    // lookup tasks fill and clear it.
                    finalView = inflater.inflate(R.layout.number_only_autocomplete,parent,false);

                    Demo demo = new Demo();
                    demo.setSelected_position(position);
                    demo.setId(getItem(
                            position).getDetailId());
                    finalView.setTag(demo);

                    if(getDetailValue(position)!=null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    }

                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                        @Override
                        public void afterTextChanged(Editable editable) {}
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position,charSequence.toString().getBytes());
                        }
                    });
                } else {
                    // Fallback numeric input; unlike the TEXT fallback, it applies no default
                    // value.
                    finalView = inflater.inflate(R.layout.number_only_autocomplete,parent,false);
                    finalView.setTag(position);

                    if (getDetailValue(position) != null) {
                        ((EditText) finalView).setText(new String(getDetailValue(position)));
                    }
                    ((EditText) finalView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            setDetailBytes(position, charSequence.toString().getBytes());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
                break;
            // MAP rows show the stored location's address and open MapActivity when tapped.
            case MAP:
                Log.e("MAP","LocationTop.....Position>>" + position);
                // Full width, wrapped height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                finalView = inflater.inflate(R.layout.edittext_with_location,parent,false);
                ((TextView) finalView).setEms(10);
                ((TextView) finalView).setLayoutParams(layoutParams);

                Location location = null;
                if (getDetailValue(position) != null) {
                    // CommonFunctions decodes the stored bytes into a Location, and only its
                    // address is shown.
                    location = new CommonFunctions().convertBytesToLocation(getDetailValue(position));
                }

                if (location != null) {
                    ((TextView) finalView).setText(location.getAddress());
                }

                // Overwrites the shared locationDemo, so the map opens for the last MAP row built.
                locationDemo = new Demo();
                locationDemo.setSelected_position(position);
                locationDemo.setId(getItem(position).getDetailId());
                finalView.setTag(locationDemo);

                ((TextView) finalView).setOnClickListener(this::onMapClick);
                break;

            // BUS_STOP_MAP rows show a stored stop's address and open FindNearByActivity.
            case BUS_STOP_MAP:
                Log.e("BUS_STOP_MAP","Location.....Position>>" + position);
                LinearLayout.LayoutParams layoutParametrs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                finalView = inflater.inflate(R.layout.editext_bustop,parent,false);
                ((TextView) finalView).setEms(10);
                ((TextView) finalView).setLayoutParams(layoutParametrs);

                Location busStopLocation = null;
                if (getDetailValue(position) != null) {
                    busStopLocation = new CommonFunctions().convertBytesToLocation(getDetailValue(position));
                }

                // An empty address leaves the field blank.
                if(busStopLocation!=null && busStopLocation.getAddress().length()>0) {
                    ((TextView) finalView).setText(busStopLocation.getAddress());
                }

                // Overwrites the shared busStopDemo.
                busStopDemo = new Demo();
                busStopDemo.setSelected_position(position);
                busStopDemo.setId(getItem(
                        position).getDetailId());
                finalView.setTag(busStopDemo);

                ((TextView) finalView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFindNearby();
                    }
                });
                break;

            // DATE_TIME rows store text in dateTimeFormat through
            // AssessmentDateTimePickerFragment.
            case DATE_TIME:
                finalView = inflater.inflate(R.layout.date_input_field, parent, false);
                finalView.setTag(position);
                byte [] date_time_value = getDetailValue(position);

                if (date_time_value != null) {
                    ((TextView) finalView).setText(new String(date_time_value));
                    String dateTimeV = new String(date_time_value);
                    // There is no date-only fallback here; an unparsable value leaves selectedDate
                    // as it was.
                    try {
                        selectedDate = dateTimeFormat.parse(dateTimeV);
                    } catch (ParseException e) {
                        FirebasePostException.postException(e);
                    }
                }
                ((TextView) finalView).setOnClickListener(view1 -> {
                    byte[] detailValue = PreAssessmentFormAdapter.this.getDetailValue(position);
                    // The picker starts from toCalendar of the stored value and from selectedDate,
                    // and returns its result through accept.
                    Calendar newCalendar = toCalendar(detailValue);
                    DialogFragment newFragment = new AssessmentDateTimePickerFragment(selectedDate, newCalendar, position, (TextView) finalView, PreAssessmentFormAdapter.this, dateTimeFormat);
                    newFragment.show(activity.getSupportFragmentManager(), "DateTimePicker");
                });
                break;

            // DATE rows open the same combined picker with dateFormat through
            // DatePickerClickListener, so only the day is stored.
            case DATE:
                finalView = inflater.inflate(R.layout.date_input_field, parent, false);
                finalView.setTag(position);
                byte [] dateValue = getDetailValue(position);

                if (dateValue != null) {
                    ((TextView) finalView).setText(new String(dateValue));
                }
                finalView.setOnClickListener(new DatePickerClickListener(this, position, (TextView) finalView));
                break;

            // TIME rows show 12-hour text from formatTime.
            case TIME:
                finalView = inflater.inflate(R.layout.date_input_field, parent, false);
                finalView.setTag(position);
                // Captured when the row is built, so the picker always opens at this time rather
                // than the stored one.
                Calendar mcurrentTime = Calendar.getInstance();

                byte [] time_value = getDetailValue(position);

                if (time_value != null) {
                    ((TextView) finalView).setText(new String(time_value));
                } else {
                    // With nothing stored, the current time is shown and saved at once, so an
                    // untouched TIME row submits the time the form was drawn.
                    String t = formatTime((TextView) finalView,mcurrentTime.get(Calendar.HOUR_OF_DAY),mcurrentTime.get(Calendar.MINUTE),mcurrentTime.get(Calendar.AM_PM));
                    setDetailBytes(position, t.getBytes());
                }

                ((TextView) finalView).setOnClickListener(new TimePickerClickListener(mcurrentTime, (TextView) finalView,position));
                break;

            // LIST rows show the courses for the course id held in the detail's default value.
            case LIST:
                Spinner spinner = (Spinner) inflater.inflate(R.layout.input_type_spinner, parent, false);
                finalView = spinner;
                // Tagged with the position as a string, not a Demo.
                finalView.setTag("" + position);
                courseList = new ArrayList<>();
                String courseId = getItem(position).getDefaultValue();

                courseList = dbHelper.getCourses(courseId);

                // For course_list on an enroll-sheet form, a Select Course entry with id 0 is put
                // first and the tag becomes course_list.
                if(getItem(position).getDetailId().equalsIgnoreCase("course_list") && assessment.getAssessmentForm().isEnrollsheet()) {

                    finalView.setTag("course_list");
                    Courses courses = new Courses();
                    courses.setCourseId("0");
                    courses.setCourseName("Select Course");
                    courseList.add(0,courses);

                }

                // A fixed reference for the listener, since the next LIST row replaces courseList.
                final ArrayList<Courses> rowCourseList = courseList;
                CourseAdapter dataAdapter = new CourseAdapter(activity, courseList, spinner);
                spinner.setAdapter(dataAdapter);

                spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen course name becomes both the activity's selectedCourse and
                        // this row's value. When the placeholder is present, choosing it stores
                        // Select Course.
                        activity.selectedCourse = rowCourseList.get(i).getCourseName();
                        setDetailBytes(position,rowCourseList.get(i).getCourseName().getBytes());
                        spinner.setSelection(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {                    }
                });

                // A stored name is matched ignoring case and its first match is selected. With no
                // match the spinner stays on its first entry.
                if (getDetailValue(position) != null) {
                    String courseName = new String(getDetailValue(position));
                    for (Courses course : courseList) {
                        if (course.getCourseName().equalsIgnoreCase(courseName)) {
                            spinner.setSelection(courseList.indexOf(course));
                            break;
                        }
                    }
                }
                break;

            case INK:
                // INK rows show a stored drawing and open InkInputActivity to change it.
                finalView = inflater.inflate(R.layout.image_view_field,parent,false);
                finalView.setTag(position);

                // A null or zero-length value leaves the field empty and inkBytes unchanged.
                if (getDetailValue(position) != null && getDetailValue(position).length != 0) {
                    inkBytes = getDetailValue(position);
                    Utilities.setInkFieldBitmap(inkBytes,finalView);
                }

                finalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position travels as tag and the shared inkBytes as value; request
                        // code 201 marks the result for the activity.
                        Intent intent = new Intent(activity, InkInputActivity.class);
                        intent.putExtra("tag",position);
                        intent.putExtra("value",inkBytes);
                        activity.startActivityForResult(intent, 201);
                    }
                });
                break;

            case ENROLL:
                // ENROLL rows show how many entries the stored value lists and open the enroll
                // sheet.
                final TextView txtView = (TextView) inflater.inflate(R.layout.text_view_field_bg,parent,false);
                finalView= txtView;
                finalView.setTag(position);

                byte[] enrollValue = getDetailValue(position);
                if (enrollValue != null) {
                    String enrollText = new String(enrollValue);
                    // Counts comma-separated entries: 'a,b,c' gives Enrolled : 3 and 'a' gives 1.
                    // 'a,b,' gives 2, because split drops the trailing empty entry. An empty value
                    // shows nothing.
                    if (enrollText.isEmpty()) {
                        txtView.setText("");
                    } else if (enrollText.contains(",")) {
                        txtView.setText("Enrolled : " + new String(enrollValue).split(",").length);
                    } else {
                        txtView.setText("Enrolled : " + 1);
                    }
                }

                Demo demo = new Demo();
                demo.setSelected_position(position);
                demo.setId(getItem(
                        position).getDetailId());
                finalView.setTag(demo);

                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreAssessmentEnrollSheet assessmentEnrollSheet = new PreAssessmentEnrollSheet();
                        // The sheet gets the assessment, this row's detail, the database helper
                        // and the preferences.
                        assessmentEnrollSheet.newInstance(assessment,getItem(position),dbHelper,prefs).show(activity.getSupportFragmentManager(),"dialog");
                    }
                });
                break;

            default:
                // Unknown types hide the whole row and add no input.
                view.setVisibility(View.GONE);
                finalView = null;
        }

        // stopwatch rows and unknown types leave finalView null.
        if(finalView !=null) {
            inputFieldHolder.addView(finalView);
        }

        // Details marked not visible are still built, so their defaults are saved, but the row is
        // hidden.
        if(!getItem(position).ismVisible()){
            view.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Converts a 24-hour time to 12-hour text, writes it into textView and returns it. 13:05 gives
     * 1:05 PM, 0:30 gives 12:30 AM, 12:00 gives 12:00 PM and 9:07 gives 9:07 AM. Minutes are
     * zero-padded and hours are not. The amPm argument is not read.
     */
    final String formatTime(TextView textView, int hoursOfDay, int minuteOfHour, int amPm) {
        String time;
        String AM_PM;
        if (hoursOfDay > 12) {
            hoursOfDay -= 12;
            AM_PM = "PM";
        } else if (hoursOfDay == 0) {
            hoursOfDay += 12;
            AM_PM = "AM";
        } else if (hoursOfDay == 12)
            AM_PM = "PM";
        else
            AM_PM = "AM";

        String minute = "";
        if (minuteOfHour < 10) {
            minute = "0" + minuteOfHour;
        } else {
            minute = String.valueOf(minuteOfHour);
        }

        time = hoursOfDay + ":" + minute + " " + AM_PM;
        textView.setText(time);
        return time;
    }

    /**
     * Method reference target for MAP row clicks.
     */
    private void onMapClick(View view) {
        openMapDrag();
    }

    /**
     * Needs a connection and an enabled GPS provider. With GPS off, the user is sent to location
     * settings; with no LocationManager, nothing happens. MapActivity receives the last MAP row's
     * Demo and reports back under request code 111.
     */
    private void openMapDrag() {
        if (connectionDetector.isConnectingToInternet()) {
            LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(activity, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, MapActivity.class);
                    intent.putExtra("demo", locationDemo);
                    activity.startActivityForResult(intent, 111);
                }
            }
        } else {
            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same checks as openMapDrag, opening FindNearByActivity with busStopDemo under request code
     * 10001.
     */
    private void openFindNearby() {
        if (connectionDetector.isConnectingToInternet()) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(activity, "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, FindNearByActivity.class);
                    intent.putExtra("demo", busStopDemo);
                    activity.startActivityForResult(intent, 10001); }
            }
        } else {
            Toast.makeText(activity,R.string.checkInternetMsg,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the form: optionally empties container, then builds every row with a null
     * convertView and appends it in list order. Passing false keeps existing rows and appends a
     * full second set, which the find helpers then also scan.
     */
    public void refresh(ViewGroup container, boolean removeAllViews) {
        if (removeAllViews) {
            container.removeAllViews();
        }
        for (int i = 0;  i < getCount(); i++) {
            View subview = getView(i, null, container);
            container.addView(subview);
        }
    }

    /**
     * Empty when there are no details.
     */
    @Override
    public boolean isEmpty() {
        return (assessmentDetails.isEmpty());
    }

    /**
     * Observers are not recorded, so notifyDataSetChanged reaches nobody; the form is redrawn by
     * calling refresh.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Scans container rows for an input whose Demo id equals value, ignoring case, and returns the
     * first match. Each row must be a LinearLayout with the input holder at index 3, and only the
     * holder's first child is checked; AutoCompleteTextView inputs qualify as EditText. Inputs
     * nested deeper, tagged with a position, or not an EditText are skipped. Returns null when
     * nothing matches.
     */
    private EditText findEditText(String value) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup inputHolder = (FrameLayout) ((LinearLayout) container.getChildAt(i)).getChildAt(3);
            if (inputHolder.getChildAt(0) instanceof EditText) {
                if (inputHolder.getChildAt(0).getTag() instanceof Demo) {
                    if (((Demo)inputHolder.getChildAt(0).getTag()).getId().equalsIgnoreCase(value)) {
                        return ((EditText) inputHolder.getChildAt(0));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findEditText, but the id is matched case-sensitively and the row position from
     * the Demo tag is returned. Returns 0 when nothing matches, so callers writing to that
     * position update the first row.
     */
    private int findSelectedPosition(String value) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup inputHolder = (FrameLayout) ((LinearLayout) container.getChildAt(i)).getChildAt(3);
            if (inputHolder.getChildAt(0) instanceof EditText) {
                if (inputHolder.getChildAt(0).getTag() instanceof Demo) {
                    if (((Demo)inputHolder.getChildAt(0).getTag()).getId().equals(value)){
                        return ((Demo)inputHolder.getChildAt(0).getTag()).getSelected_position();
                    }

                }
            }
        }
        return 0;
    }

    /**
     * Same scan, widened to any TextView, so a TextView row whose detail id is Location can be
     * returned. It looks for the id Location, ignoring case, whatever value is passed.
     */
    private TextView findLocationView(String value) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup inputHolder = (FrameLayout) ((LinearLayout) container.getChildAt(i)).getChildAt(3);
            if (inputHolder.getChildAt(0) instanceof TextView) {
                if (inputHolder.getChildAt(0).getTag() instanceof Demo) {
                    if (((Demo)inputHolder.getChildAt(0).getTag()).getId().equalsIgnoreCase("Location")) {
                        return ((TextView) inputHolder.getChildAt(0));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Display text kept beside the value, used by vehicle_name and route rows.
     */
    private String getDetailText(int position){
        return this.assessment.getAssessmentDetailText(getItem(position));
    }

    /**
     * Stored bytes for the row; callers treat null as nothing stored.
     */
    final byte[] getDetailValue(int position) {
        return this.assessment.getAssessmentDetailValue(getItem(position));
    }

    /**
     * Stores bytes as the row's value; every listener in this class ends up here.
     */
    public void setDetailBytes(int position, byte[] valueBytes) {
        this.assessment.setAssessmentDetail(getItem(position), valueBytes);
    }

    /**
     * Stores the text shown for a row separately from its value.
     */
    private void setDetailText(int position, String detailText){
        this.assessment.setAssessmentDetailText(getItem(position),detailText);
    }

    /**
     * Called by AssessmentDateTimePickerFragment on Done; the formatted text becomes the row's
     * value.
     */
    @Override
    public void accept(String s, int position) {
        setDetailBytes(position,s.getBytes());
    }

    /**
     * Date picker dialog that starts at a calendar's day and reports to listener.
     */
    public static class AssessmentDatePickerFragment extends DialogFragment
    {
        DatePickerDialog.OnDateSetListener listener = null;

        int year;
        int month;
        int day;

        public AssessmentDatePickerFragment() {
            // empty constructor required for
            // fragment subclasses
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, year, month, day);
        }

        /**
         * Copies year, month and day at construction, so later changes to calendar do not move the
         * dialog.
         */
        public AssessmentDatePickerFragment(Calendar calendar, DatePickerDialog.OnDateSetListener listener) {
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.listener = listener;
            setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
        }
    }


    /**
     * Time picker dialog in 12-hour mode (the false argument), starting at a calendar's hour and
     * minute.
     */
    public static class AssessmentTimePickerFragment extends DialogFragment
    {
        TimePickerDialog.OnTimeSetListener listener = null;

        private int hour;
        private int minute;

        public AssessmentTimePickerFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, hour, minute,
                    false);
        }

        /**
         * Copies hour and minute at construction.
         */
        public AssessmentTimePickerFragment(Calendar calendar, TimePickerDialog.OnTimeSetListener listener) {
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
            this.listener = listener;
        }
    }


    /**
     * Combined date and time picker built from the date_time_picker layout. On Done it formats the
     * picked values with the format it was given, writes the text into target and passes it to
     * callback with the row position. dateFormat drops the time; dateTimeFormat keeps it.
     */
    public static class AssessmentDateTimePickerFragment extends AppCompatDialogFragment
    {
        int year;
        int month;
        int day;

        TextView target = null;
        ValueCallback callback = null;
        SimpleDateFormat format;
        Date initialDate;

        int position;

        public AssessmentDateTimePickerFragment() {
        }

        /**
         * initialDate and the year, month and day copied here are stored, but bindViews starts the
         * pickers from target's text instead.
         */
        public AssessmentDateTimePickerFragment(Date parsed, Calendar calendar, int position, TextView target, ValueCallback callback, SimpleDateFormat format) {
            this.target = target;
            this.initialDate = parsed;

            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH);
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.callback = callback;
            this.format = format;
            this.position = position;
        }

        /**
         * The Date constructor counts years from 1900, hence the subtraction. Months are
         * zero-based, matching DatePicker.getMonth.
         */
        private String formatDateTime(int year, int monthOfYear, int dayOfMonth, int currentHour, int currentMinute) {
            return format.format(new Date(
                    year - 1900,
                    monthOfYear,
                    dayOfMonth,
                    currentHour,
                    currentMinute));
        }

        private void bindViews(View rootView) {
            final DatePicker datePicker = rootView.findViewById(R.id.datePicker);
            final TimePicker timePicker = rootView.findViewById(R.id.timePicker);

            Button btnCancel = rootView.findViewById(R.id.btn_cancel);
            Button btnDone = rootView.findViewById(R.id.btn_done);

            // The pickers start from target's text parsed with format. Text that does not parse,
            // such as an empty field, leaves the current time. With dateFormat, the parsed time is
            // midnight.
            if (this.target != null) {
                Calendar now = Calendar.getInstance();
                try {
                    now.setTime(format.parse(this.target.getText().toString()));
                } catch (ParseException pe) {
                    FirebasePostException.postException(pe);
                }
                timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

                datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            }

            // Done formats, stores and closes; Cancel only closes.
            btnDone.setOnClickListener(view -> onDoneClicked(datePicker, timePicker,view));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });
        }

        /**
         * Both target and callback are optional; whichever is set receives the text before the
         * dialog closes.
         */
        private void onDoneClicked(DatePicker datePicker, TimePicker timePicker, View view) {
            String dateTimeText = formatDateTime(
                    datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());

            if (target != null) {
                target.setText(dateTimeText);
            }

            if (callback != null) {
                callback.accept(dateTimeText, position);
            }
            getDialog().dismiss();
        }

        @Override
        public void onCreate(Bundle savedState) {
            super.onCreate(savedState);
            // Applies the dateTimeTheme style to the dialog.
            setStyle(STYLE_NORMAL, R.style.dateTimeTheme);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated without a parent; the dialog supplies the window.
            View rootView = inflater.inflate(R.layout.date_time_picker, null, false);

            bindViews(rootView);

            return rootView;
        }
    }

    /**
     * Turns a stored date or date-time value into a Calendar for a picker. dateTimeFormat is
     * tried, then dateFormat. On success only year, month and day are copied, onto a calendar that
     * keeps the current time of day. Null, empty or unparsable input returns the current date and
     * time.
     */
    final Calendar toCalendar(byte[] value) {
        Calendar result = Calendar.getInstance();

        if (value != null && value.length != 0) {
            try {
                Date date = null;

                try {
                    date = dateTimeFormat.parse(new String(value));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    date = dateFormat.parse(new String(value));
                }

                // Date.getYear counts from 1900, so 1900 is added back; getMonth is zero-based
                // like Calendar.MONTH.
                int this_year = date.getYear() + 1900;
                int month = date.getMonth();
                int day = date.getDate();

                result.set(this_year, month, day);
            } catch (ParseException pe) {
                FirebasePostException.postException(pe);
            }
        }

        return result;
    }

    /**
     * Formats a day with dateFormat. The year is offset by 1900 and the month is zero-based, as
     * the Date constructor expects.
     */
    final String formatDate(int year, int monthOfYear, int dayOfMonth) {
        Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
        return dateFormat.format(date);
    }

    /**
     * Click listener for TIME rows: opens the time picker at the calendar captured when the row
     * was built and, on a pick, formats the time into target and stores it at position.
     */
    private class TimePickerClickListener implements View.OnClickListener {
        int position;
        TimePickerDialog.OnTimeSetListener timeSetListener = null;
        Calendar calendar = null;

        public TimePickerClickListener(Calendar calendar, TextView target,int position) {
            this.calendar = calendar;
            this.position = position;

            timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minuteOfHour) {
                    // Calendar.AM_PM is a field constant, not the picked period; formatTime works
                    // out AM or PM from the hour alone.
                    String t = formatTime(target,hour,minuteOfHour, Calendar.AM_PM);
                    setDetailBytes(position, t.getBytes());
                }
            };
        }

        @Override
        public void onClick(View view) {
            AssessmentTimePickerFragment newFragment = new AssessmentTimePickerFragment(this.calendar, timeSetListener);
            newFragment.show(Objects.requireNonNull(activity.getSupportFragmentManager()), "AssessmentTimePicker");
        }
    }

    /**
     * Opens the combined picker for a Date text row with dateFormat, starting from the stored
     * value; the result returns through accept.
     */
    private void openDatePicker(int position, TextView view,View view1) {
        byte [] value = getDetailValue(position);
        Calendar mcurrentDate = toCalendar(value);
        AssessmentDateTimePickerFragment newFragment = new AssessmentDateTimePickerFragment(selectedDate, mcurrentDate, position, view, PreAssessmentFormAdapter.this, dateFormat);
        newFragment.show(this.activity.getSupportFragmentManager(), "preAssessmentDatePicker");
    }

    /**
     * Loads the list named by fieldDetail into its field and attaches it to the input. Keys match
     * ignoring case, and any other key, such as vehicleId, loads allVehicles. Each call replaces
     * the shared list, so watchers compare against whatever the last row of that kind loaded.
     */
    private void setupDropdown(AutoCompleteTextView autoCompleteTextView,String fieldDetail) {
        ArrayAdapter<String> dataAdapter;
        if(fieldDetail.equalsIgnoreCase("UserId")) {
            userLabels = dbHelper.getAllLabels(true);
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line,userLabels);
        } else if(fieldDetail.equalsIgnoreCase("UserName")) {
            userNames = dbHelper.getAllName_Num();
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line,userNames);
        } else if(fieldDetail.equalsIgnoreCase("vehicle_type")) {
            vehicleIds = dbHelper.getAllVehicles_Id();
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line,vehicleIds);
        } else if(fieldDetail.equalsIgnoreCase("vehicleTypeNull")) {
            vehicleNames = dbHelper.getAllVehicles_Names();
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line,vehicleNames);
        } else if(fieldDetail.equalsIgnoreCase("route_id")) {
            routeDetails = dbHelper.getRouteDetails();
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line,routeDetails);
        } else if(fieldDetail.equalsIgnoreCase("SecondaryUserId")) {
            secondaryLabels = dbHelper.getAllLabelsWithSecondaryID(true);
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line, secondaryLabels);
        } else {
            allVehicles = dbHelper.getAllVehicles();
            dataAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_dropdown_item_1line, allVehicles);
        }

        autoCompleteTextView.setAdapter(dataAdapter);
        // Suggestions appear after the first character.
        autoCompleteTextView.setThreshold(1);
    }

    /**
     * Writes a lookup result into the form on an AsyncTask. Each key of fieldKeys maps to a field
     * and a value. Database lookups run in the background, and each setText is posted with
     * runOnUiThread. A progress dialog covers the task, and at the end the result's text is saved
     * as the assessment comments.
     */
    @SuppressLint("StaticFieldLeak")
    private void fillFromSwiftly(final SwiftlyData data) {
        new AsyncTask<Void, Void, Void>() {
            MaterialProgressDialog progressDialog;

            private  void setEditText(EditText editText, String value) {
                editText.setText(value);
            }

            // A missing field is skipped rather than posted.
            void postEditText(final EditText editText, final String value) {
                if (editText == null) {
                    return;
                }

                activity.runOnUiThread(() -> setEditText(editText, value));
            }

            private void setTextViewText(TextView textView, String value) {
                textView.setText(value);
            }

            void postTextView(final TextView textView, final String value) {
                if (textView == null) {
                    return;
                }

                activity.runOnUiThread(() -> setTextViewText(textView, value));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Keys are visited in fieldKeys order; keys without a case are passed over.
                for (String key : fieldKeys) {
                    switch (key) {
                        case "assessed_id":
                            if (data.getDriverId() != null && data.getDriverId().length() > 0) {
                                // The driver field gets the name that readPersonNameBySecondaryId
                                // returns for the result's driver id; the posted text then runs
                                // the driver watcher.
                                postEditText(driverField,DatabaseManager.getInstance().getHelper().readPersonNameBySecondaryId(data.getDriverId()));
                            }
                            break;

                        case "route_id":
                            if (data.getRouteShortName() != null && data.getRouteShortName().length() > 0) {
                                // getRouteWithDescFromSwiftly converts the route short name before
                                // it is written. The route watcher stores it only if it is an
                                // exact routeDetails entry.
                                postEditText(findEditText(key),DatabaseManager.getInstance().getHelper().getRouteWithDescFromSwiftly(data.getRouteShortName()));
                            }
                            break;

                        case "block":
                            if (data.getBlockId() != null && data.getBlockId().length() > 0) {
                                postEditText(findEditText(key),data.getBlockId());
                            }
                            break;

                        case "location":
                            // Skipped when either coordinate is exactly 0. The text reads 'lat ,
                            // lon', for example '12.5 , -3.25'. With no location EditText, the
                            // TextView from findLocationView is used instead.
                            if (!(data.getLat() == 0 || data.getLon() == 0)) {
                                EditText locationEdit = findEditText(key);
                                if (locationEdit == null) {
                                    postTextView(findLocationView(key),(data.getLat() + " , " + data.getLon()));
                                } else {
                                    postEditText(locationEdit,(data.getLat() + " , " + data.getLon()));
                                }
                            }
                            break;

                        case "direction":
                            if (data.getDirectionId() != null && data.getDirectionId().length() > 0) {
                                postEditText(findEditText(key),data.getDirectionId());
                            }
                            break;

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after every post has been queued; the result's toString
                // becomes the comments.
                progressDialog.dismiss();
                assessment.setComments(data.toString());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setTitle("vehicle detail");
                progressDialog.setMessage("Please wait!! Inserting the vehicle detail into drive details.");
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Blanks the fields the lookup fills, posting each setText to the UI thread, and empties the
     * comments when done.
     */
    @SuppressLint("StaticFieldLeak")
    private void clearDependentFields() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;

            private void setEditText(EditText editText, String value) {
                editText.setText(value);
            }

            public void postEditText(final EditText editText, final String value) {
                if (editText == null) {
                    return;
                }

                activity.runOnUiThread(() -> setEditText(editText, value));
            }

            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... voids) {
                for (String key : fieldKeys) {
                    switch (key) {
                        case "assessed_id":
                            postEditText(driverField,"");
                            break;

                        case "route_id":
                            EditText routeField = findEditText(key);
                            // The route field is cleared only when it has text; clears for driver,
                            // direction, location and block are always posted.
                            if (routeField != null && routeField.getText().toString().length() > 0) {
                                postEditText(routeField,"");
                            }
                            break;

                        case "direction":
                        case "location":
                        case "block":
                            postEditText(findEditText(key),"");
                            break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                assessment.setComments("");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("vehicle detail");
                progressDialog.setMessage("Please wait!!.");
                progressDialog.show();
            }
        }.execute();
    }

    /**
     * Lookup handler for the NUMBER vehicle_name row; the button's tag is the autocomplete. Empty
     * text only sets an error. Otherwise the lookup dialog opens for the text, and its result
     * clears the dependent fields and then refills them. A null result clears them and empties the
     * comments.
     */
    private void swiftlyLookup(View view) {
        AutoCompleteTextView editText = (AutoCompleteTextView) view.getTag();
        if (editText.getText().length() == 0) {
            editText.setText("");
            editText.setError("Please, check this information");
        } else {
            SwiftlyDialogFragment.getInstance(activity, prefs, editText.getText().toString(),
                    new SwiftlyExecutor.SwiftlyListener() {
                @Override
                public void getData(SwiftlyData swiftlyData) {
                    // AsyncTask.execute uses a serial executor by default, so the clearing task's
                    // background work runs before the filling task's. Its posted clears therefore
                    // land first, and its onPostExecute empties the comments before the fill sets
                    // them.
                    clearDependentFields();
                    if (swiftlyData != null) {
                        fillFromSwiftly(swiftlyData);
                        Log.e("SwiftlyGetData",swiftlyData.toString());
                    } else {
                        assessment.setComments("");
                    }
                }
            }).show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Same handler, used by the TEXT vehicle_name row.
     */
    private void swiftlyLookupOnClick(View view) {
        AutoCompleteTextView editText = (AutoCompleteTextView) view.getTag();
        if (editText.getText().length() == 0) {
            editText.setText("");
            editText.setError("Please, check this information");
        } else {
            SwiftlyDialogFragment.getInstance(activity, prefs, editText.getText().toString(),
                    new SwiftlyExecutor.SwiftlyListener() {
                        @Override
                        public void getData(SwiftlyData swiftlyData) {
                            clearDependentFields();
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
     * Handles a pick from the vehicle_type dropdown. Take an entry 'X, 42' where
     * readVehicleName('42') gives 'Coach 7(A12)'. The type input shows that name and the
     * vehicle_name input shows '42'. The unique id found for '42', 'Coach 7' and 'A12' is stored
     * for the vehicle_name row, and the type text for this row.
     */
    private void onVehicleSelected(int position, AdapterView<?> parent, View view, int pos, long id) {
        nameField = findEditText("vehicle_name");
        int namePosition = findSelectedPosition("vehicle_name");
        currentField = findEditText("vehicle_type");
        String vehicleData = parent.getItemAtPosition(pos).toString();

        // Only exact vehicleIds entries are handled; the id is the text two characters past the
        // comma.
        if(vehicleData.contains(",") && vehicleIds.contains(vehicleData)) {
            String vehicleId = vehicleData.substring(vehicleData.indexOf(',') + 2);

            if (dbHelper.readVehicleId(vehicleId) != null) {
                String vehicleName = dbHelper.readVehicleName(vehicleId);
                // Setting the name runs the vehicle_type watcher, which does nothing with a plain
                // name unless that name is itself a vehicleIds entry.
                currentField.setText(vehicleName);
                vehicleId = vehicleData.substring(vehicleData.indexOf(',') + 2).trim();

                String vehicleUniqueId = "";
                String vehicleUnique = "";
                if (vehicleName.contains("(")) {
                    vehicleUniqueId = vehicleName.substring(0, vehicleName.indexOf('('));
                    if (vehicleName.substring(vehicleName.indexOf('(') + 1, vehicleName.indexOf(')')).length() > 0) {
                        vehicleUnique = vehicleName.substring(vehicleName.indexOf('(') + 1, vehicleName.indexOf(')'));
                    }
                } else {
                    vehicleUniqueId = vehicleName;
                }

                vehicleId = dbHelper.readVehicleUniqueId(vehicleId, vehicleUniqueId, vehicleUnique);
                // With a vehicle_name row, its input gets the id and a non-null unique id becomes
                // its value. That write follows the setText, so it replaces what the vehicle_name
                // watcher stored. Without a vehicle_name row, the unique id becomes this row's
                // value.
                if (nameField != null) {
                    nameField.setText(vehicleData.substring(vehicleData.indexOf(',') + 2));
                    if(vehicleId!=null) {
                        setDetailBytes(namePosition, vehicleId.getBytes());
                    }
                    setDetailBytes(position, currentField.getText().toString().getBytes());
                } else if (vehicleId != null) {
                    setDetailBytes(position, vehicleId.getBytes());
                }
            }
        }
        // The keyboard is hidden on every pick.
        inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(),0);
    }

    /**
     * Handles a route dropdown pick. An exact routeDetails entry is shown and kept as display
     * text, and its readRouteId result is stored. Entries without a comma use the whole entry as
     * the first part with an empty second. Picks not in the list only hide the keyboard.
     */
    private void onRouteSelected(int position, AdapterView<?> parent, View view, int pos, long id) {
        currentField = findEditText("route_id");
        String routeData = parent.getItemAtPosition(pos).toString();
        if(routeData.contains(",") && routeDetails.contains(routeData)) {
            // setText runs the route watcher first, which stores the same text and id.
            currentField.setText(routeData);
            setDetailText(position,routeData);
            String routeId = dbHelper.readRouteId(routeData.split(",")[0],routeData.split(",")[1]);
            setDetailBytes(position,routeId.getBytes());
        } else
        if(!routeData.contains(",") && routeDetails.contains(routeData)) {
            currentField.setText(routeData);
            setDetailText(position,routeData);
            String routeId = dbHelper.readRouteId(routeData.split(",")[0],"");
            setDetailBytes(position,routeId.getBytes());
        }
        inputMethodManager.hideSoftInputFromWindow(parent.getApplicationWindowToken(),0);
    }

    /**
     * Stores the chosen entry of values at position whenever the selection changes; the adapter,
     * inflater and spinner arguments are accepted but not kept.
     */
    private class SpinnerItemSelectionListener implements AdapterView.OnItemSelectedListener {
        List<String> values;
        int position;
        public SpinnerItemSelectionListener(PreAssessmentFormAdapter preAssessmentFormAdapter, List<String> values, LayoutInflater inflater, Spinner spinner, int position) {
            this.values = values;
            this.position = position;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            setDetailBytes(position, values.get(pos).getBytes());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {   }
    }

    /**
     * Opens the combined picker for a DATE row with dateFormat, starting from the stored value;
     * the result comes back through the adapter's accept.
     */
    private class DatePickerClickListener implements View.OnClickListener {
        int position;
        PreAssessmentFormAdapter preAssessmentFormAdapter;
        TextView textView;
        public DatePickerClickListener(PreAssessmentFormAdapter preAssessmentFormAdapter, int position, TextView finalView) {
            this.position = position;
            this.preAssessmentFormAdapter = preAssessmentFormAdapter;
            this.textView = finalView;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                byte [] value = getDetailValue(position);
                Calendar mcurrentDate = toCalendar(value);
                AssessmentDateTimePickerFragment newFragment = new AssessmentDateTimePickerFragment(selectedDate, mcurrentDate, position, textView, preAssessmentFormAdapter, dateFormat);
                newFragment.show(preAssessmentFormAdapter.activity.getSupportFragmentManager(), "DatePicker");
            }
        }
    }
}

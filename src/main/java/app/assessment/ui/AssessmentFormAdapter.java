/*
 * Builds one input row per AssessmentFormDetail and chooses the widget from the detail type. For
 * text details, it chooses from the detail id or the detail's comma-separated value list. Widgets
 * are preloaded from the row's stored bytes. Typed text, spinner choices and date-only or time
 * picks are written back through saveDetailBytes as string bytes. Map, nearby and ink inputs start
 * activities for result with request codes 111, 10001 and 201, so their results reach the hosting
 * activity. Fields such as mapDemo, busStopDemo, inkBytes and selectedDate carry values from the
 * row last built or tapped.
 */
package app.assessment.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnerel.trackitassessment.FindNearByActivity;
import com.pelnerel.trackitassessment.InkInputActivity;
import com.pelnerel.trackitassessment.MapActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.Demo;
import com.pelnerel.trackitassessment.models.Location;
import com.pelnerel.trackitassessment.utilities.CommonFunctions;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ValueCallback so DateTimePickerFragment can hand its chosen text back together with
 * the row position.
 */
public class AssessmentFormAdapter extends BaseAdapter implements ValueCallback {

    /**
     * Form details in display order; a row's position is its index here, and stored values are
     * looked up and saved by that index.
     */
    private final List<AssessmentFormDetail> items;

    private final int layoutId;
    private final Assessment assessment;
    final Activity activity;
    /**
     * Carry a row position and detail id to the map and nearby-stop activities; mapDemo is set
     * when a map row is tapped, busStopDemo each time a bus-stop row is built.
     */
    private Demo mapDemo, busStopDemo;

    private ConnectionDetector connectionDetector;
    /**
     * Request code for the map picker; the hosting activity matches it in onActivityResult.
     */
    private final int mapRequestCode = 111;
    /**
     * Decoded stored Location of the tapped map row, sent to the map picker as its starting
     * location.
     */
    private Location location = null;
    /**
     * Stored ink of the most recently built ink row that had data; sent to InkInputActivity when
     * an ink field is tapped.
     */
    private byte[] inkBytes = null;
    /**
     * Locale.US keeps English month abbreviations, so stored text parses the same under any device
     * locale; the date-time pattern matches DateTimePickerFragment's own formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
    /**
     * Last date parsed while building a DATE or DATE_TIME row, handed to DateTimePickerFragment
     * when a picker opens.
     */
    Date selectedDate = null;

    public AssessmentFormAdapter(List<AssessmentFormDetail> items, Assessment assessment, Activity activity, int layoutId) {
        this.items = items;
        this.assessment = assessment;
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /**
     * Starts from the current date and time and, when bytes are present, replaces only year, month
     * and day with the parsed date, so hour and minute stay at now. A dataType of "date_time" (any
     * case) selects the date-time pattern; any other value uses the date-only pattern. Null or
     * empty bytes, or text that fails to parse, leave today's date, and a parse error is posted.
     */
    final Calendar parseCalendar(byte[] detailBytes, String dataType) {
        Calendar calendar = Calendar.getInstance();

        if (detailBytes != null && detailBytes.length != 0) {
            try {
                Date date;
                if(dataType.equalsIgnoreCase("date_time"))
                    date = dateTimeFormat.parse(new String(detailBytes));
                else
                    date = dateFormat.parse(new String(detailBytes));
                // getYear() counts years from 1900, hence the +1900; getMonth() is zero-based like
                // Calendar.MONTH, so it passes through unchanged.
                calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());


            } catch (ParseException e) {
                FirebasePostException.postException(e);
            }
        }

        return calendar;
    }

    /**
     * Expects a zero-based month, as DatePickerDialog reports it, and subtracts 1900 for the Date
     * constructor; the result is dd-MMM-yyyy text of the kind parseCalendar reads back.
     */
    final String formatDate(int year, int month, int day) {
        Date date = new Date(year - 1900, month, day);
        return dateFormat.format(date);
    }

    /**
     * Opens the map picker only when an internet connection is reported and GPS is on. Otherwise
     * it shows a toast, and for GPS it also opens location settings; the user then has to tap the
     * field again. It reads mapDemo and location, so the map row's click listener sets both first.
     * With no LocationManager available, nothing happens.
     */
    private void openMapPicker() {
        connectionDetector = new ConnectionDetector(activity);
        // check for Internet status
        if (!connectionDetector.isConnectingToInternet()) {
            // Internet Connection is not present
            Toast.makeText(activity, R.string.checkInternetMsg,
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // Check whether GPS is enabled
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (service != null) {
                boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!enabled) {
                    // GPS is disabled
                    Toast.makeText(activity,
                            "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                    return;
                } else {

                    Intent intent;
                    intent = new Intent(activity, MapActivity.class);
                    // mapDemo and location are set from the tapped MAP row. The result reaches the
                    // activity's onActivityResult under mapRequestCode, and mapDemo carries the
                    // row position and detail id to match it.
                    intent.putExtra("demo", mapDemo);
                    intent.putExtra("location", location);
                    activity.startActivityForResult(intent, mapRequestCode);
                }
            }
        }
    }

    /**
     * Same internet and GPS gate as openMapPicker, then starts FindNearByActivity with busStopDemo
     * under request code 10001 for the activity's onActivityResult.
     */
    private void openNearbyPicker() {

        connectionDetector = new ConnectionDetector(activity);
        // check for Internet status
        if (!connectionDetector.isConnectingToInternet()) {
            // Internet Connection is not present
            Toast.makeText(activity, R.string.checkInternetMsg,
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // Check whether GPS is enabled
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (service != null) {
                boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!enabled) {
                    // GPS is disabled
                    Toast.makeText(activity,
                            "Please enable GPS  in your device", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                    return;
                } else {

                    Intent intent;
                    intent = new Intent(activity, FindNearByActivity.class);
                    // busStopDemo holds whatever the most recently built bus-stop row set.
                    intent.putExtra("demo", busStopDemo);
                    activity.startActivityForResult(intent, 10001);
                }
            }
        }
    }


    /**
     * Looks up the stored value on the Assessment for the detail at index; callers treat a null
     * result as no stored value.
     */
    final byte[] getDetailBytes(int index) {
        AssessmentFormDetail detail = getItem(index);
        return assessment.getAssessmentDetailValue(detail);
    }


    /**
     * Converts a 24-hour hour to 12-hour text with no leading zero on the hour: 0 becomes 12 AM,
     * 12 stays 12 PM, and 13 to 23 drop 12 and become PM. Minutes are padded to two digits, so
     * hour 14 and minute 5 give "2:05 PM". The text is set on dateDisplay and also returned.
     */
    private String formatTime(TextView dateDisplay, int hourOfDay, int minute, int amOrPm) {

        String am_pm = "AM";
        if (hourOfDay > 12) {
            hourOfDay -= 12;
            am_pm = "PM";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
        } else if (hourOfDay == 12) {
            am_pm = "PM";
        }

        String time = hourOfDay + ":" + ((minute < 10) ? "0" + minute : String.valueOf(minute)) + " " + am_pm;
        dateDisplay.setText(time);
        return time;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AssessmentFormDetail getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Uses the detail's own id, in line with hasStableIds returning true.
     */
    @Override
    public long getItemId(int position) {
        return this.items.get(position).getId();
    }

    /**
     * Builds the row for position: it sets the required marker and label, then inflates at most
     * one input widget into inputFieldHolder according to the detail type, prefilled from stored
     * bytes and wired to save changes. The widget is added to the holder rather than swapped in,
     * so each call expects a freshly inflated row; refreshViews gives one by passing null.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (v == null) {
            v = inflater.inflate(this.layoutId, parent, false);
        }

        ImageView requiredFieldIndicator = (ImageView) v.findViewById(R.id.requiredFieldIndicator);
        // INVISIBLE rather than GONE keeps the marker's space, so labels line up whether or not a
        // field is required.
        if(getItem(position).getRequired()){
            requiredFieldIndicator.setVisibility(View.VISIBLE);
        }else{
            requiredFieldIndicator.setVisibility(View.INVISIBLE);
        }
        final TextView textViewDetailName = (TextView) v.findViewById(R.id.textViewDetailName);

        // A detail named "Elapsed Time" (any case) gets a blank label; its input is still built
        // below.
        if(getItem(position).getDetailName().equalsIgnoreCase("Elapsed Time")){
            textViewDetailName.setText("");

        }else {

            textViewDetailName.setText(getItem(position).getDetailName());
        }
        FrameLayout inputHolder = (FrameLayout) v.findViewById(R.id.inputFieldHolder);
        View inputView = null;
        // Captured once per row build; TIME rows use it for the default value and as the picker's
        // starting time.
        final Calendar now = Calendar.getInstance();
        final TextView textView;
        switch (getItem(position).getDetailType()) {
            case NUMBER:
                inputView = inflater.inflate(R.layout.number_only_autocomplete, parent, false);
                inputView.setTag(position);

                // The text is set before the watcher is added, so prefilling does not trigger a
                // save.
                if (getDetailBytes(position) != null) {
                    ((EditText) inputView).setText(new String(getDetailBytes(position)));
                }

                ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Saves the whole current text on every change, not only when editing
                        // ends.
                        saveDetailBytes(position, s.toString().getBytes());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                break;
            case TEXT:
                Log.e("Not Login SWITCHhhh", getItem(position).getDetailId());

                // TEXT details branch on the detail id first and only then on the value list; a
                // stopwatch id gets no input widget, so its holder stays empty.
                if(getItem(position).getDetailId().equalsIgnoreCase("stopwatch")){

                }else if(getItem(position).getDetailId().equalsIgnoreCase("btw_hrs")) {
                    // The three hour ids share the hours field layout and save on every change, as
                    // NUMBER rows do.
                    inputView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    inputView.setTag(position);

                    if (getDetailBytes(position) != null) {
                        ((EditText) inputView).setText(new String(getDetailBytes(position)));
                    }

                    ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            saveDetailBytes(position, s.toString().getBytes());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else if(getItem(position).getDetailId().equalsIgnoreCase("in_service_hrs")) {
                    inputView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    inputView.setTag(position);

                    if (getDetailBytes(position) != null) {
                        ((EditText) inputView).setText(new String(getDetailBytes(position)));
                    }

                    ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            saveDetailBytes(position, s.toString().getBytes());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }else if(getItem(position).getDetailId().equalsIgnoreCase("class_hrs")) {
                    inputView = inflater.inflate(R.layout.hours_input_field, parent, false);
                    inputView.setTag(position);

                    if (getDetailBytes(position) != null) {
                        ((EditText) inputView).setText(new String(getDetailBytes(position)));
                    }

                    ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            saveDetailBytes(position, s.toString().getBytes());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }else if(getItem(position).getDetailId().equalsIgnoreCase("Date")){
                    // A TEXT detail whose id is "Date" uses the combined date and time picker,
                    // unlike DATE details, which use the date-only picker.
                    textView = (TextView) inflater.inflate(R.layout.date_input_field, parent, false);
                    inputView = textView;
                    textView.setTag(position);
                    final byte[] detailBytes = getDetailBytes(position);
                    if (detailBytes != null) {
                        textView.setText(new String(detailBytes));
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Calendar calendar = parseCalendar(getDetailBytes(position), "date");

                            // The adapter is passed as the ValueCallback; the picker writes the
                            // chosen text into textView and reports it with this position.
                            DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment(selectedDate, calendar, position, textView, AssessmentFormAdapter.this);

                            dateTimePickerFragment.show(activity.getFragmentManager(), "preAssessmentDatePicker");
                        }
                    });
                } else if ((getItem(position).getValue().equals(""))) {
                    // An empty value list means a free-text field.
                    inputView = inflater.inflate(R.layout.text_input_field, parent, false);
                    inputView.setTag(position);

                    // With nothing stored, the default is shown and saved at once, so it is kept
                    // even if the user never edits the field.
                    if (getDetailBytes(position) == null) {
                        ((EditText) inputView).setText(getItem(position).getDefaultValue());
                        saveDetailBytes(position, getItem(position).getDefaultValue().getBytes());
                    } else {
                        ((EditText) inputView).setText(new String(getDetailBytes(position)));
                    }

                    ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            saveDetailBytes(position, s.toString().getBytes());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    inputView = inflater.inflate(R.layout.input_type_spinner, parent, false);
                    inputView.setTag(position);

                    // The value list is split on commas, so "Yes,No,Other" gives three options;
                    // inside this block this local list shadows the items field.
                    final ArrayList<String> items = new ArrayList<>(Arrays.asList(getItem(position).getValue().split(",")));
                    Spinner spinner = (Spinner) inputView;
                    spinner.setAdapter(new ArrayAdapter<>(activity, R.layout.spinner_row, items));

                    if (getDetailBytes(position) != null) {
                        String detailValue = new String(getDetailBytes(position));
                        // A stored value that is not among the options, such as an earlier custom
                        // entry, is appended and selected so it still shows.
                        if (items.contains(detailValue)) {
                            spinner.setSelection(items.indexOf(detailValue));
                        } else {
                            items.add(detailValue);
                            spinner.setSelection(items.size() - 1);
                        }
                    }

                    // The listener receives this same options list, so custom values it appends
                    // become spinner entries.
                    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, items, inflater, spinner, position));
                }
                break;

            case BUS_STOP_MAP:

                Log.e("BUS_STOP_MAP", "Location.....Position>>"+position);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                Location savedLocation= null;
                TextView searchBusBusStop = (TextView) inflater.inflate(R.layout.editext_bustop, parent, false);
                searchBusBusStop.setEms(10);
                searchBusBusStop.setLayoutParams(params);

                // Stored bytes are decoded into a Location, and its address is shown only when
                // non-empty; otherwise the field stays as inflated.
                if (getDetailBytes(position) != null) {
                    savedLocation = new CommonFunctions().convertBytesToLocation(getDetailBytes(position));
                }

                if (savedLocation != null) {

                    if (savedLocation.getAddress().length() > 0) {

                        searchBusBusStop.setText(savedLocation.getAddress());
                    }
                }

                // A new Demo is made for each bus-stop row and replaces busStopDemo, which
                // openNearbyPicker sends.
                busStopDemo = new Demo();
                busStopDemo.setSelected_position(position);
                busStopDemo.setId(getItem(position).getDetailId());
                searchBusBusStop.setTag(busStopDemo);

                searchBusBusStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openNearbyPicker();
                    }
                });
                inputView = searchBusBusStop;
                break;
            case MAP:

                    Log.e("MAP", "LocationTop.....Position>>"+position);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                TextView search_location = (TextView) inflater.inflate(R.layout.edittext_with_location, parent, false);
                search_location.setEms(10);
                search_location.setLayoutParams(params1);
                Location mapLocation = null;
                if (getDetailBytes(position) != null) {
                    mapLocation = new CommonFunctions().convertBytesToLocation(getDetailBytes(position));
                }

                if (mapLocation != null) {
                    search_location.setText(mapLocation.getAddress());
                }

                // Each map row keeps its own Demo as the view tag, so a tap can recover which row
                // it came from.
                Demo rowDemo = new Demo();
                rowDemo.setSelected_position(position);
                rowDemo.setId(getItem(position).getDetailId());
                search_location.setTag(rowDemo);

                search_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at tap time, so the map picker gets this row's position and detail
                        // id and its currently stored location, or null when nothing is stored.
                        mapDemo = (Demo) view.getTag();
                        location = getDetailBytes(position) != null ? new CommonFunctions().convertBytesToLocation(getDetailBytes(position)) : null;
                        openMapPicker();
                    }
                });
                inputView = search_location;
                break;
            case DATE_TIME:
                textView = (TextView) inflater.inflate(R.layout.date_input_field, parent, false);
                inputView = textView;
                textView.setTag(position);
                // The stored text is parsed into selectedDate with the date-time pattern; a parse
                // failure is posted and leaves selectedDate as it was.
                final byte[] dateTimeBytes = getDetailBytes(position);
                if (dateTimeBytes != null) {
                    textView.setText(new String(dateTimeBytes));
                    try {
                        selectedDate = dateTimeFormat.parse(new String(dateTimeBytes));
                    } catch (ParseException e) {
                        FirebasePostException.postException(e);
                    }
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar calendar = parseCalendar(getDetailBytes(position), "date_type");

                        DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment(selectedDate, calendar, position, textView, AssessmentFormAdapter.this);

                        dateTimePickerFragment.show(activity.getFragmentManager(), "preAssessmentDatePicker");
                    }
                });
                break;
            case DATE:
                textView = (TextView) inflater.inflate(R.layout.date_input_field, parent, false);
                inputView = textView;
                textView.setTag(position);
                final byte[] dateBytes = getDetailBytes(position);
                // The stored text is parsed into selectedDate with the date-only pattern; a parse
                // failure is posted and leaves selectedDate as it was.
                if (dateBytes != null) {
                    textView.setText(new String(dateBytes));
                    try {
                        selectedDate = dateFormat.parse(new String(dateBytes));
                    } catch (ParseException e) {
                        FirebasePostException.postException(e);
                    }
                }
                // DateClickListener opens the date-only picker, and its DateSetHandler saves and
                // shows the picked date.
                textView.setOnClickListener(new DateClickListener(this, position, textView));

                break;
            case TIME:
                textView = (TextView) inflater.inflate(R.layout.date_input_field, parent, false);
                inputView = textView;
                textView.setTag(position);
                final byte[] detailBytes = getDetailBytes(position);
                // With nothing stored, the current time is formatted into the field and saved, so
                // a TIME row defaults to the moment it was built.
                if (detailBytes != null) {
                    textView.setText(new String(detailBytes));
                } else {
                    String time = formatTime(textView, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.AM_PM));
                    saveDetailBytes(position, time.getBytes());
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker starts at the time captured when the row was built, not at
                        // the stored value.
                        TimePickerFragment timePickerFragment = new TimePickerFragment(now,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                        // The picked hour arrives in 24-hour form; formatTime
                                        // converts it before it is saved.
                                        String time = formatTime(textView, hourOfDay, minute, now.get(Calendar.AM_PM));
                                        saveDetailBytes(position, time.getBytes());
                                        textView.setText(time);
                                    }
                                }
                        );

                        timePickerFragment.show(activity.getFragmentManager(), "preAssessmentTimePicker");
                    }
                });
                break;
            case INK:
                inputView = inflater.inflate(R.layout.image_view_field, parent, false);
                inputView.setTag(position);

                // Only non-empty ink is loaded; an empty array leaves the image view blank and
                // inkBytes unchanged.
                if (getDetailBytes(position) != null && getDetailBytes(position).length != 0) {
                    inkBytes = getDetailBytes(position);
                    Utilities.setInkFieldBitmap(inkBytes, inputView);
                }


                inputView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is sent as the tag and the current inkBytes as the value;
                        // InkInputActivity's result returns to the activity under request code
                        // 201.
                        Intent intent = new Intent(activity, InkInputActivity.class);
                        intent.putExtra("tag", position);
                        intent.putExtra("value", inkBytes);
                        activity.startActivityForResult(intent, 201);
                    }
                });
                break;
            default:
                // Detail types without a case hide the whole row, and inputView stays null, so
                // nothing is added.
                v.setVisibility(View.GONE);
        }

        // inputView is null for stopwatch rows and unhandled types, so their holder is left empty.
        if (inputView != null) {
            inputHolder.addView(inputView);
        }
        // Visibility is checked after the input is built, so a hidden row still gets its widget
        // and any default value saved above.
        if (!getItem(position).ismVisible()) {
            v.setVisibility(View.GONE);
        }

        return v;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public void registerDataSetObserver(DataSetObserver observer) {

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    public int getItemViewType(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 0;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Builds every row with getView and appends them to parent in item order, without view
     * recycling. Without clear, the new rows follow any rows already in parent, so redrawing the
     * same form needs clear set to true.
     */
    public void refreshViews(ViewGroup parent, boolean clear) {
        if (clear) {
            parent.removeAllViews();
        }

        for (int i = 0; i < getCount(); i++) {
            parent.addView(getView(i, null, parent));
        }
    }

    /**
     * Common write path for the text watchers, the spinner listeners and the date and time
     * handlers; it stores the value on the Assessment against the detail at index.
     */
    public void saveDetailBytes(int index, byte[] bytes) {
        assessment.setAssessmentDetail(getItem(index), bytes);
    }


    @Override
    public void accept(String value, int index) {

    }

    /**
     * Date-only picker dialog. Its state comes only from the constructor, so a fragment that the
     * system recreates closes.
     */
    public static class DatePickerFragment extends DialogFragment {
        /**
         * Set only by the two-argument constructor; onCreate dismisses the dialog while it is
         * still null.
         */
        DatePickerDialog.OnDateSetListener onDateSetListener = null;
        /**
         * month is zero-based, as both Calendar.MONTH and DatePickerDialog use it.
         */
        int year, month, day;

        /**
         * The framework recreates fragments through this constructor; such an instance has no
         * listener and closes in onCreate.
         */
        public DatePickerFragment() {
        }

        public DatePickerFragment(Calendar cal,
                                  DatePickerDialog.OnDateSetListener onDateSetListener) {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

            this.onDateSetListener = onDateSetListener;
            // The style is set here, before the dialog is created.
            this.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (onDateSetListener == null) dismiss();
        }

        /**
         * The theme argument passed here sets the dialog's look; the picked date goes straight to
         * onDateSetListener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, onDateSetListener, year, month, day);
        }
    }

    /**
     * Combined date and time picker. It is static, as the fragment manager requires, with its own
     * dateTimeFormat in the adapter's pattern.
     */
    public static class DateTimePickerFragment extends DialogFragment {
        /**
         * Same pattern as the adapter's dateTimeFormat, so text written here parses back in the
         * adapter.
         */
        private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        TextView tvDate;
        Date mDate;
        int year, month, day;
        /**
         * Null after a system recreation, in which case onCreate dismisses the dialog.
         */
        ValueCallback valueCallback = null;
        /**
         * Row position sent back with the chosen text.
         */
        int mPosition;

        public DateTimePickerFragment() {
        }

        public DateTimePickerFragment(Date date, Calendar cal, int position, TextView textView, ValueCallback valueCallback) {
            tvDate = textView;
            mDate = date;
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            this.valueCallback = valueCallback;
            this.mPosition = position;
        }


        /**
         * Takes the hour as 0 to 23 from the TimePicker and writes it as 12-hour text with AM or
         * PM; hour 14, minute 5 gives "02:05 PM" after the date part.
         */
        private String formatDateTime(int year, int month, int day, int hour, int minute) {
            Date date = new Date(year - 1900, month, day, hour, minute);
            return dateTimeFormat.format(date);
        }

        /**
         * Presets both pickers from the text currently shown in tvDate; text that does not parse
         * is posted and leaves the pickers at their defaults. Done formats the picked values,
         * writes them to tvDate, reports them to valueCallback with mPosition and closes; Cancel
         * only closes.
         */
        private void setupPicker(View v) {
            DatePicker datePicker = v.findViewById(R.id.datePicker);
            TimePicker timePicker = v.findViewById(R.id.timePicker);
            Button btnCancel = v.findViewById(R.id.btn_cancel);
            Button btnDone = v.findViewById(R.id.btn_done);

            Calendar calendar = null;
            if (tvDate != null) {
                calendar = Calendar.getInstance();
                Date date = null;
                try {
                    date = dateTimeFormat.parse(tvDate.getText().toString());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    FirebasePostException.postException(e);
                }
                // Preset the pickers only when the field holds a parsable date
                if (date != null) {
                    calendar.setTime(date);

                    // HH gives 0 to 23, the range setCurrentHour expects.
                    timePicker.setCurrentHour(Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(calendar.getTime())));
                    timePicker.setCurrentMinute(Integer.valueOf(new SimpleDateFormat("mm", Locale.getDefault()).format(calendar.getTime())));
                    String selectedDay = (String) android.text.format.DateFormat.format("dd", date);
                    String selectedMonth = (String) android.text.format.DateFormat.format("MM", date);
                    String SelectedYear = (String) android.text.format.DateFormat.format("yyyy", date);
                    // MM is one-based, hence the -1 for DatePicker's zero-based month.
                    datePicker.updateDate(Integer.valueOf(SelectedYear), Integer.valueOf(selectedMonth) - 1, Integer.valueOf(selectedDay));
                }
            }

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getMonth() is zero-based, as formatDateTime's Date constructor expects.
                    String newDate = formatDateTime(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    if (tvDate != null) {
                        tvDate.setText(newDate);
                    }
                    if (valueCallback != null) {
                        valueCallback.accept(newDate, mPosition);
                    }
                    getDialog().dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialog().dismiss();
                }
            });


        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (valueCallback == null) dismiss();
            // setStyle runs before the view and dialog are created, so the theme takes effect.
            this.setStyle(STYLE_NORMAL, R.style.dateTimeTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.date_time_picker, null, false);
            setupPicker(v);
            return v;
        }
    }

    /**
     * Time picker dialog that opens at the given calendar's hour and minute and hands the result
     * to the supplied listener.
     */
    public static class TimePickerFragment extends DialogFragment {
        private int hourOfDay;
        private int minute;

        TimePickerDialog.OnTimeSetListener onTimeSetListener = null;

        public TimePickerFragment() {
        }

        public TimePickerFragment(Calendar cal,
                                  TimePickerDialog.OnTimeSetListener onTimeSetListener) {
            hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);

            this.onTimeSetListener = onTimeSetListener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored by the system without what its opener set, the dialog closes.
            if (onTimeSetListener == null) dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // false selects 12-hour display; onTimeSetListener still receives hourOfDay in 24-hour
            // form.
            return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, onTimeSetListener, hourOfDay, minute, false);
        }
    }

}

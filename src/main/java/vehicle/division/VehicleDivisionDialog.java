/*
 * Lets the user tick vehicle divisions in a spinner drop-down and keeps a local VehicleDetails
 * table in step with that choice. When the view is created, DivisionLoadTask fetches all divisions
 * in the background and pre-ticks those whose keys are in the DIVISION_KEYS preference. On save,
 * the ticked set is compared with the saved keys. Vehicles for divisions that are new since the
 * last save are fetched through a SOAP GetVehicleByType call and inserted, and rows for divisions
 * that are no longer ticked are deleted. The ticked keys and names are then written back to
 * preferences. The adapter, the load task and the checkbox listener all share the divisions and
 * selectedDivisions lists.
 */
package vehicle.division;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleDivisionDialog extends DialogFragment {

    /**
     * Comma-joined names of only the divisions that are new since the last save. buildSelectedKeys
     * rebuilds it alongside the keys it returns, and it becomes the label of the fetch progress
     * dialog.
     */
    private final StringBuilder selectedNames = new StringBuilder();
    private SharedPreferences sharedPreferences;
    private ConnectionDetector connectionDetector;
    private DatabaseHelper databaseHelper;
    /**
     * Read from the arguments in onCreate. When true, textView2 is shown.
     */
    private boolean showChooseDivisionOption;
    /**
     * When true, the cancel button is shown and wired to tryAgainListener. Otherwise the button
     * gets no listener.
     */
    private boolean showCancelVehicleListDialog;
    /**
     * Created in onCreateView. onSaveClicked and VehicleFetchTask read its checked key and name
     * lists.
     */
    private DivisionAdapter adapter;
    /**
     * Both listeners are set only by newInstance. onDismiss forwards to onDismissListener when it
     * is present.
     */
    private View.OnClickListener tryAgainListener;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Keys saved at the last save, split from the DIVISION_KEYS preference by DivisionLoadTask. An
     * empty preference splits into one empty string rather than an empty array. The field starts
     * empty, so a save made before the load finishes compares against nothing.
     */
    private String[] checkedDivisionKeys = new String[0];

    /**
     * Deletes the rows of each key's division name, one key at a time without a transaction, so
     * on an exception earlier deletes remain and false is returned; an empty list returns true.
     */
    private boolean deleteVehiclesByDivision(ArrayList<String> unSelectedKeys) {
        boolean result = false;
        try {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            for (String key : unSelectedKeys) {
                // Rows are matched by division name, not by key, so the key must still map through
                // the loaded divisions. A key with no match is used as the name itself.
                database.delete("VehicleDetails", "VEHICLE_DIVISION_FIELD_NAME= ?", new String[]{getDivisionName(key)});
            }
            result = true;
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
        return result;
    }

    /**
     * Linear search over the loaded divisions. Returns the key unchanged when no division has it,
     * for example before the load finishes.
     */
    private String getDivisionName(String key) {
        for (VehicleDivision division : divisions) {
            if (division.key.equals(key)) return division.name;
        }
        return key;
    }

    /**
     * On small and normal screens, the app's dialogTheme replaces the Material dialog theme set
     * just before in onCreate. Larger screens keep the Material theme.
     */
    private void applyDialogStyle() {
        // The mask keeps only the size bits of screenLayout, so the value can be compared with the
        // SCREENLAYOUT_SIZE constants.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            this.setStyle(STYLE_NORMAL, R.style.dialogTheme);
        }
    }

    /**
     * The checkedDivisionKeys parameter holds the comma-joined new keys and shadows the field of
     * the same name. With no connection, only a toast is shown, and preferences, rows and the
     * dialog are left as they are.
     */
    private void fetchVehicles(Activity activity, String checkedDivisionKeys, String checkedDivisionNames, final ArrayList<String> unSelectedKeys) {
        try {
            if (connectionDetector.isConnectingToInternet())
                new VehicleFetchTask(activity, checkedDivisionKeys, checkedDivisionNames, unSelectedKeys).execute();
            else
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    private void loadDivisions(Activity activity, ProgressBar progressBar) {
        try {
            // With no connection, no task runs and the adapter's division list stays as it was,
            // empty on first open.
            if (connectionDetector.isConnectingToInternet())
                new DivisionLoadTask(activity, progressBar).execute();
            else
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    /**
     * Stores only the two listeners. onCreate calls getArguments().getBoolean without a null
     * check, so the caller must also set an arguments bundle on the returned fragment.
     */
    public static VehicleDivisionDialog newInstance(android.view.View.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        VehicleDivisionDialog frag = new VehicleDivisionDialog();
        frag.tryAgainListener = listener;
        frag.onDismissListener = onDismiss;
        return frag;
    }

    /**
     * Skips every ticked division whose key was already saved, then joins the rest. Saved A,B
     * with A,C ticked returns C.
     */
    private String buildSelectedKeys() {
        StringBuilder result = new StringBuilder();
        // Cleared here so that the names always line up with the keys this call returns.
        selectedNames.setLength(0);
        // Works on a copy, so removing already-saved divisions leaves selectedDivisions intact for
        // the adapter and getUnselectedKeys.
        ArrayList<VehicleDivision> newDivisions = new ArrayList<>(selectedDivisions);
        for (Iterator<VehicleDivision> iterator = newDivisions.iterator(); iterator.hasNext(); ) {
            VehicleDivision division = iterator.next();
            for (String aSelectedKeysArray : checkedDivisionKeys) {
                if (division.key.equals(aSelectedKeysArray)) iterator.remove();
            }
        }
        // An empty result tells onSaveClicked that nothing new needs fetching.
        if (newDivisions.size() == 0) return result.toString();
        for (VehicleDivision division : newDivisions) {
            if (!division.isChecked()) continue;
            // Separators go only between entries. Both keys and names use a bare comma, which
            // matches how DIVISION_KEYS is split later.
            if (result.toString().length() > 0) {
                result.append(",");
                selectedNames.append(",");
            }
            result.append(division.key);
            selectedNames.append(division.name);
        }
        return result.toString();
    }

    /**
     * Saved keys no longer ticked. Saved A,B with B,C ticked gives [A].
     */
    private ArrayList<String> getUnselectedKeys() {
        ArrayList<String> unSelectedKeys = new ArrayList<>();
        for (String aSelectedKeysArray : checkedDivisionKeys) {
            // Skips the single empty string produced by splitting an empty DIVISION_KEYS
            // preference.
            if (aSelectedKeysArray.length() > 0) unSelectedKeys.add(aSelectedKeysArray);
            for (VehicleDivision division : selectedDivisions) {
                // If any ticked division still has the key, it is taken back out. Example: with
                // saved A,B and A ticked, A is added then removed, and B stays.
                if (division.key.equals(aSelectedKeysArray)) unSelectedKeys.remove(aSelectedKeysArray);
            }
        }
        return unSelectedKeys;
    }

    /**
     * Runs on the fetch task's worker thread and is synchronized on the dialog, so overlapping
     * fetches insert one at a time. Parsing and I/O exceptions propagate to the task. Returns true
     * only when the response Message is "true" and every insert completes.
     */
    private synchronized boolean fetchVehicleList(Activity activity, String url, String username, String password, String divisionId)
            throws XmlPullParserException, NullResponseException, IOException {
        boolean result = false;
        ArrayList<PropertyInfo> params = new ArrayList<>();
        PropertyInfo idParam = new PropertyInfo();
        idParam.setName("ID");
        // The single ID parameter carries the comma-joined new division keys that
        // buildSelectedKeys built, for example "C" or "C,D".
        idParam.setValue(divisionId);
        params.add(idParam);
        SoapObject soapResult = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(
                url, "http://assessment-service.example/GetVehicleByType", "GetVehicleByType", username, password, params
        );
        // A null result leaves the return value false and shows no message.
        if (soapResult != null) {
            System.out.println(">> " + soapResult);
            SoapObject response = (SoapObject) soapResult.getProperty("Response");
            final String message = response.getPropertyAsString("Message");
            try {
                // Any other Message text is shown as a toast. The toast is posted to the UI thread
                // because this method runs in the background.
                if (message.equals("true")) {
                    SoapObject vehiclesArray = (SoapObject) response.getProperty("Vehicle");
                    SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
                    // The inserts run without a transaction, so an exception partway through keeps
                    // the rows already inserted and the method returns false.
                    for (int i = 0; i < vehiclesArray.getPropertyCount(); i++) {
                        // This tests the Vehicle container rather than child i, so it gives the
                        // same answer for every index.
                        if (!vehiclesArray.hasProperty("Vehicle")) continue;
                        SoapObject vehicle = (SoapObject) vehiclesArray.getProperty(i);
                        ContentValues contentValues = new ContentValues();
                        // Each child's Id, Name, Type and DivisionName map to one VehicleDetails
                        // row. DivisionName is the column that deleteVehiclesByDivision later
                        // matches on.
                        contentValues.put("VEHICLE_UNIQUE_ID_FIELD_NAME", vehicle.getPropertyAsString("Id"));
                        contentValues.put("VEHICLE_NAME_FIELD_NAME", vehicle.getPropertyAsString("Name"));
                        contentValues.put("VEHICLE_TYPE_FIELD_NAME", vehicle.getPropertyAsString("Type"));
                        contentValues.put("VEHICLE_DIVISION_FIELD_NAME", vehicle.getPropertyAsString("DivisionName"));
                        writableDatabase.insert("VehicleDetails", null, contentValues);
                    }
                    result = true;
                } else activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }
        return result;
    }

    /**
     * Wraps fetchVehicleList in a spinner dialog. Preferences are saved and old rows deleted only
     * after the fetch succeeds, so a failed fetch changes nothing and leaves the division dialog
     * open.
     */
    private class VehicleFetchTask extends AsyncTask<Void, Void, Boolean> {
        Activity activity;
        MaterialProgressDialog progressDialog;
        String divisionId;
        String divisionName;
        ArrayList<String> unSelectedKeys;
        int errorCode;
        /**
         * Each code is stored in errorCode by its matching catch block in doInBackground.
         */
        private final int errorIo = 11;
        private final int errorNullResponse = 21;
        private final int errorXmlPull = 31;
        private final int errorUnknown = 41;

        private VehicleFetchTask(Activity activity, String divisionId, String divisionName, ArrayList<String> unSelectedKeys) {
            super();
            this.activity = activity;
            this.divisionId = divisionId;
            this.divisionName = divisionName;
            this.unSelectedKeys = unSelectedKeys;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Preference values for the service URL and credentials take priority over the
                // string resources used as fallbacks.
                return fetchVehicleList(activity,
                        sharedPreferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                        sharedPreferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                        sharedPreferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)),
                        divisionId);
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
                errorCode = errorXmlPull;
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
                errorCode = errorNullResponse;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorCode = errorIo;
            }
            // Null marks a caught failure, and onPostExecute treats it the same as false.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The null check guards the unboxing of a failed result.
            if (result != null && result) {
                // Saves the adapter's full ticked lists, not just the fetched divisions. Example:
                // with saved A,B and B,C ticked, only C is fetched, but "B,C" is stored.
                sharedPreferences.edit().putString("DIVISION_NAMES", adapter.getCheckedNames().toString()).apply();
                sharedPreferences.edit().putString("DIVISION_KEYS", adapter.getCheckedKeys().toString()).apply();
                // Runs only after the new rows are in, so a failed fetch never removes the rows of
                // unticked divisions.
                if (unSelectedKeys != null && unSelectedKeys.size() > 0)
                    deleteVehiclesByDivision(unSelectedKeys);
                Toast.makeText(activity, "Vehicles updated successfully.", Toast.LENGTH_SHORT).show();
                // dismiss() leads to onDismiss, which notifies the caller's listener.
                dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // divisionName is the comma-joined names of the new divisions only.
            progressDialog.setMessage("Fetching vehicle list from " + divisionName);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Loads the full division list in the background. Then, on the UI thread, it ticks the saved
     * ones and swaps them into the adapter's list.
     */
    private class DivisionLoadTask extends AsyncTask<Void, Void, ArrayList<VehicleDivision>> {
        Activity activity;
        ProgressBar progressBar;
        int errorCode;
        private final int errorIo = 11;
        private final int errorNullResponse = 21;
        private final int errorXmlPull = 31;
        private final int errorUnknown = 41;

        private DivisionLoadTask(Activity activity, ProgressBar progressBar) {
            this.activity = activity;
            this.progressBar = progressBar;
        }

        @Override
        protected ArrayList<VehicleDivision> doInBackground(Void... params) {
            try {
                // Saved keys are read on every load, so later save comparisons use what was stored
                // when the view was created.
                checkedDivisionKeys = sharedPreferences.getString("DIVISION_KEYS", "").split(",");
                return VigilManagerWebServicesHelper.getAllDivisons(activity,
                        sharedPreferences.getString("newLoggedPId", ""),
                        sharedPreferences.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)),
                        sharedPreferences.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)),
                        sharedPreferences.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)),
                        checkedDivisionKeys);
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
                errorCode = errorXmlPull;
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
                errorCode = errorNullResponse;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorCode = errorIo;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<VehicleDivision> divisions) {
            super.onPostExecute(divisions);
            progressBar.setVisibility(View.GONE);
            // On failure or an empty list nothing is ticked, because onPreExecute has already
            // cleared selectedDivisions.
            if (divisions == null || divisions.size() == 0) return;
            // mark the previously saved divisions as checked
            for (String ckey : checkedDivisionKeys) {
                for (VehicleDivision divison : divisions) {
                    if (divison.key.equals(ckey)) {
                        // setChecked does not go through the checkbox listener, so the division is
                        // added to selectedDivisions here directly.
                        divison.setChecked(true);
                        selectedDivisions.add(divison);
                    }
                }
            }
            // The contents are replaced in place because the adapter was built around this same
            // list object.
            VehicleDivisionDialog.this.divisions.clear();
            VehicleDivisionDialog.this.divisions.addAll(divisions);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Cleared on the UI thread before loading, so a reload starts from the saved keys
            // alone.
            selectedDivisions.clear();
        }
    }

    /**
     * Backing list shared with DivisionAdapter. It is final, so only its contents ever change.
     */
    private final ArrayList<VehicleDivision> divisions = new ArrayList<>();
    /**
     * Ticked divisions, kept in sync by the checkbox listener.
     */
    private final ArrayList<VehicleDivision> selectedDivisions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On small and normal screens applyDialogStyle replaces this theme at the end of onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        databaseHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
        // getArguments must be non-null here. Both flags default to false when their keys are
        // absent.
        showChooseDivisionOption = getArguments().getBoolean("KEY_IS_PREFERENCE_SHOWN", false);
        showCancelVehicleListDialog = getArguments().getBoolean("KEY_IS_CANCEL_SHOWN", false);
        connectionDetector = new ConnectionDetector(getActivity());
        applyDialogStyle();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vehicle_data, container, false);
        Spinner spinnerVehicles = view.findViewById(R.id.spinnerData);
        Button buttonSaveVehicleList = view.findViewById(R.id.buttonSelection);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        TextView textView1 = view.findViewById(R.id.textView1);
        TextView textView2 = view.findViewById(R.id.textView2);
        TextView divisonsText = view.findViewById(R.id.divisonsText);
        // Shows the saved names, or the placeholder when nothing has been saved.
        // buildCollapsedView hides this text the first time the spinner draws.
        divisonsText.setText(sharedPreferences.getString("DIVISION_NAMES", "-Select divison-"));
        divisonsText.setVisibility(View.VISIBLE);

        if (showChooseDivisionOption) textView2.setVisibility(View.VISIBLE);
        textView1.setVisibility(View.VISIBLE);
        buttonSaveVehicleList.setOnClickListener(view1 -> onSaveClicked(view1));

        Button cancel = view.findViewById(R.id.cancelButton);
        if (showCancelVehicleListDialog) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(tryAgainListener);
        }
        LinearLayout layoutVehicle = view.findViewById(R.id.vehicleLayout);
        // The adapter receives the shared divisions list, which stays empty until DivisionLoadTask
        // finishes.
        adapter = new DivisionAdapter(getActivity(), layoutVehicle, divisions, spinnerVehicles, divisonsText);
        spinnerVehicles.setAdapter(adapter);
        spinnerVehicles.setSelection(0);
        // Neither the back button nor an outside tap closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // A new load starts every time the view is created.
        loadDivisions(getActivity(), progressBar);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    /**
     * Example: with saved A,B and B,C ticked, A's rows are deleted after C is fetched. With A
     * ticked, nothing is new, so "A" is saved at once and B's rows are deleted.
     */
    private void onSaveClicked(View view) {
        // The adapter's key list is the one last rebuilt by buildCollapsedView, so it reflects the
        // spinner's last redraw.
        if (adapter.getCheckedKeys().toString().length() == 0) {
            Toast.makeText(getActivity(), "please select atleast one division.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved keys that are no longer ticked.
        ArrayList<String> unSelectedKeys = getUnselectedKeys();
        String checkedDivisionKeys = buildSelectedKeys();
        if (checkedDivisionKeys != null && checkedDivisionKeys.length() > 0) {
            Log.e("New Add>>", checkedDivisionKeys);
            // selectedNames was filled by the buildSelectedKeys call just above.
            fetchVehicles(getActivity(), checkedDivisionKeys, selectedNames.toString(), unSelectedKeys);
        } else {
            // Preferences are written before the delete and stay written even if the delete fails.
            sharedPreferences.edit().putString("DIVISION_KEYS", adapter.getCheckedKeys().toString()).apply();
            sharedPreferences.edit().putString("DIVISION_NAMES", adapter.getCheckedNames().toString()).apply();
            if (deleteVehiclesByDivision(unSelectedKeys)) {
                Toast.makeText(getActivity(), "Vehicles updated successfully.", Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Spinner adapter with two kinds of view. The closed view is one cached summary row, and each
     * drop-down row carries a checkbox bound to one division. Ticking a box edits the shared
     * selectedDivisions, and the summary recomputes the key and name lists from that list.
     */
    class DivisionAdapter extends ArrayAdapter<VehicleDivision> {
        private final Activity context;
        /**
         * Both are rebuilt on every buildCollapsedView call. Names are joined with " , " and keys
         * with ",".
         */
        StringBuilder checkedNames = new StringBuilder();
        StringBuilder checkedKeys = new StringBuilder();
        /**
         * Inflated once and returned for every getView position.
         */
        private View collapsedView;
        Spinner spinner;
        LinearLayout layout;
        LayoutInflater inflater;
        TextView summaryText;

        public DivisionAdapter(Activity context, LinearLayout layout,
                               ArrayList<VehicleDivision> vehicles, Spinner spinner, TextView summary) {
            super(context, R.layout.item_text_status, vehicles);
            this.context = context;
            this.spinner = spinner;
            this.layout = layout;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            summaryText = summary;
        }

        public StringBuilder getCheckedNames() {
            return checkedNames;
        }

        public StringBuilder getCheckedKeys() {
            return checkedKeys;
        }

        public View buildCollapsedView() {
            // Only the first build inflates the row, hides its checkbox, shows the arrow and hides
            // the separate summary text.
            if (collapsedView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                collapsedView = inflater.inflate(R.layout.item_vehicle_data, null);
                CheckBox box = collapsedView.findViewById(R.id.checkBox);
                ImageView arrowDown = collapsedView.findViewById(R.id.arrowDown);
                box.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                summaryText.setVisibility(View.GONE);
            }
            TextView selectedText = collapsedView.findViewById(R.id.locationText);
            selectedText.setText(sharedPreferences.getString("DIVISION_NAMES", "-Select divison-"));
            checkedKeys.setLength(0);
            checkedNames.setLength(0);
            // Follows the order of selectedDivisions: saved divisions come first in saved-key
            // order, then divisions in the order they were ticked.
            for (VehicleDivision division : selectedDivisions) {
                if (!division.isChecked()) continue;
                if (checkedNames.toString().length() > 0) {
                    checkedNames.append(" , ");
                    checkedKeys.append(",");
                }
                checkedNames.append(division.name);
                checkedKeys.append(division.key);
            }
            if (checkedNames.toString().length() > 0) {
                selectedText.setText(checkedNames.toString());
            } else {
                selectedText.setText("-Select divison-");
            }
            return collapsedView;
        }

        /**
         * Inflates a fresh row on every call, so each row's listeners are bound to exactly one
         * division.
         */
        public View createItemView(int position, boolean dropDown) {
            VehicleDivision vehicle = getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_vehicle_data, null);
            CheckBox vehicleNo = view.findViewById(R.id.checkBox);
            TextView location = view.findViewById(R.id.locationText);
            // The state is set before the listener is attached, so this initial value does not
            // trigger a change callback.
            vehicleNo.setChecked(vehicle.checked);
            vehicleNo.setTag(vehicle);
            location.setText(vehicle.name);
            // Tag chain: the label's tag is the checkbox, and the checkbox's tag is the division.
            location.setTag(vehicleNo);

            // Tapping the name performs a click on the checkbox, which toggles it and fires the
            // change listener.
            location.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ((CheckBox) v.getTag()).performClick();
                }
            });
            vehicleNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    VehicleDivision vehicle = (VehicleDivision) buttonView.getTag();
                    vehicle.updateChecked(isChecked);
                    if (isChecked) {
                        // The contains check stops a division that was pre-ticked at load from
                        // being added a second time.
                        if (!selectedDivisions.contains(vehicle))
                            selectedDivisions.add(vehicle);
                    } else selectedDivisions.remove(vehicle);
                    spinner.setSelection(0);
                }
            });
            return view;
        }

        @Override
        public android.view.View getDropDownView(int position, android.view.View convertView, ViewGroup parent) {
            // Drop-down rows are always rebuilt from the current division state.
            return createItemView(position, true);
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            // Every position returns the same summary view, and each call is what refreshes
            // checkedKeys and checkedNames.
            return buildCollapsedView();
        }
    }
}

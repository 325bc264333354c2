/*
 * A dialog for picking vehicle divisions from a spinner dropdown of checkboxes, then fetching or
 * deleting the matching vehicle rows. When the view is created, DivisionLoadTask fetches every
 * division on a background thread and checks those whose keys are stored under DIVISION_KEYS.
 * Checkbox changes keep selectedItems current, and the spinner's collapsed header rebuilds the
 * adapter's keysText and displayText from it. On save, getUnselectedKeys and buildSelectedKeys
 * split the change into removed and newly added keys. New keys go through VehicleUpdateTask, which
 * inserts the fetched vehicles and then saves the preferences and deletes the removed rows;
 * otherwise the preferences and deletions are applied at once.
 */
package vehicle.division;

import android.app.Activity;
import android.app.DialogFragment;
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

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleDialogFragment extends DialogFragment {
    /**
     * Argument keys that onCreate reads to decide whether textView2 and the cancel button are
     * shown.
     */
    private final static String KEY_IS_PREFERENCE_SHOWN = "KEY_IS_PREFERENCE_SHOWN";
    private final static String KEY_IS_CANCEL_SHOWN = "KEY_IS_CANCEL_SHOWN";

    SharedPreferences prefs;
    /**
     * Filled by splitting DIVISION_KEYS in DivisionLoadTask. With nothing stored, "".split(",")
     * yields one empty string, which is why getUnselectedKeys skips empty keys.
     */
    String[] selectedKeys = new String[0];
    DatabaseHelper dbHelper;
    boolean isPreferenceShown;
    boolean isCancelShown;
    DialogInterface.OnDismissListener dismissListener;
    View.OnClickListener cancelListener;
    VehicleAdapter adapter;
    ConnectionDetector connection;

    /**
     * The same list instance backs VehicleAdapter, so it must be refilled in place rather than
     * replaced.
     */
    ArrayList<VehicleDivision> divisions = new ArrayList<>();
    /**
     * Divisions currently checked. The checkbox listener and DivisionLoadTask.onPostExecute add to
     * it, and both save paths read it.
     */
    ArrayList<VehicleDivision> selectedItems = new ArrayList<>();
    VehicleStore vehicleStore;
    /**
     * Names of the newly added divisions, rebuilt by buildSelectedKeys and shown in the update
     * progress message.
     */
    StringBuilder selectedNames = new StringBuilder();
    private View rootView;


    /**
     * The listeners are kept in plain fields. cancelListener is attached only when isCancelShown
     * is true, and dismissListener is forwarded from onDismiss.
     */
    public static VehicleDialogFragment newInstance(View.OnClickListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
        VehicleDialogFragment fragment = new VehicleDialogFragment();
        fragment.cancelListener = cancelListener;
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    private void onSaveClicked(View view) {
        // keysText holds the checked keys from the latest header build, so an empty value means
        // nothing is checked.
        if (adapter.getKeysText().toString().length() == 0) {
            Toast.makeText(getActivity(), "please select atleast one division.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored keys that are no longer checked in selectedItems.
        ArrayList<String> listRemoved = getUnselectedKeys();
        // Holds only divisions that are checked but not yet stored. Example: stored "A,B" with A
        // and C checked gives listRemoved [B] and keys "C", so C's vehicles are fetched and B's
        // rows are deleted afterwards.
        String keys = buildSelectedKeys();
        if (keys != null && keys.length() > 0) {
            Log.e("New Add>>", keys);
            startVehicleUpdate(getActivity(), keys, selectedNames.toString(), listRemoved);
        } else {
            // With no new divisions nothing needs fetching, so the preferences are written and
            // removed rows deleted directly on the UI thread.
            prefs.edit().putString("DIVISION_KEYS", adapter.getKeysText().toString()).apply();
            prefs.edit().putString("DIVISION_NAMES", adapter.getDisplayText().toString()).apply();
            boolean res = deleteVehicles(listRemoved);
            if (res) {
                Toast.makeText(getActivity(), "Vehicles updated successfully.", Toast.LENGTH_SHORT).show();
                dismiss();
            } else
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Deletes rows whose division column equals the name of each given key. An empty list returns
     * true. If a delete throws, rows deleted before it stay deleted and false is returned.
     */
    public boolean deleteVehicles(ArrayList<String> listRemoved) {

        boolean result;
        try {
            final SQLiteDatabase db;
            db = dbHelper.getWritableDatabase();

            // Vehicle rows store the service's DivisionName rather than the key, so each key is
            // translated to its name before matching.
            for (String divisonKeyRemove : listRemoved)
                db.delete("VehicleDetails", "VEHICLE_DIVISION_FIELD_NAME= ?", new String[]{getDivisionName(divisonKeyRemove)});

            result = true;
        } catch (Exception e) {
            FirebasePostException.postException(e);
            result = false;

        }
        return result;
    }

    /**
     * Linear search of the loaded divisions. If no division has the key, for example before
     * loading finished, the key itself is returned.
     */
    private String getDivisionName(String key) {
        for (VehicleDivision division : divisions) {
            if (division.key.equals(key))
                return division.name;
        }
        return key;
    }

    public void applyDialogStyle() {
        // Only small and normal screens switch to dialogTheme. onCreate calls this after its own
        // setStyle, so larger screens keep Theme_Material_Dialog.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogTheme);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
        // Both flags default to false when the arguments lack the key.
        isPreferenceShown = getArguments().getBoolean(KEY_IS_PREFERENCE_SHOWN, false);
        isCancelShown = getArguments().getBoolean(KEY_IS_CANCEL_SHOWN, false);
        vehicleStore = VehicleStore.getInstance(getActivity());
        connection = new ConnectionDetector(getActivity());
        applyDialogStyle();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_vehicle_data, container, false);
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinnerData);
        Button buttonSelection = (Button) rootView.findViewById(R.id.buttonSelection);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
        TextView textView2 = (TextView) rootView.findViewById(R.id.textView2);
        TextView divisionsText = ((TextView) rootView.findViewById(R.id.divisonsText));
        // Shows the stored names until divisions are loaded, or the placeholder if none were
        // saved.
        divisionsText.setText(prefs.getString("DIVISION_NAMES", "-Select divison-"));
        divisionsText.setVisibility(View.VISIBLE);

        if (isPreferenceShown)
            textView2.setVisibility(View.VISIBLE);
        textView1.setVisibility(View.VISIBLE);
        buttonSelection.setOnClickListener((View v) -> onSaveClicked(v));
        Button buttonCancel = (Button) rootView.findViewById(R.id.cancelButton);


        if (isCancelShown) {
            buttonCancel.setVisibility(View.VISIBLE);
            buttonCancel.setOnClickListener(cancelListener);
        }
        LinearLayout vehicleLayout = (LinearLayout) rootView.findViewById(R.id.vehicleLayout);
        // The adapter shares the empty divisions list, so the dropdown stays empty until
        // DivisionLoadTask fills it.
        adapter = new VehicleAdapter(getActivity(), vehicleLayout, divisions, spinner, divisionsText);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        // Back and outside touches cannot close the dialog, so it closes only through a successful
        // save, a dismiss from the cancel listener, or the host.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // Each view creation reloads divisions, and the task's onPreExecute clears selectedItems
        // first.
        loadDivisions(getActivity(), progressBar);
        return rootView;
    }

    /**
     * Runs VehicleUpdateTask only when connected; otherwise shows a toast and nothing is saved.
     * Exceptions while starting the task are reported, not rethrown.
     */
    public void startVehicleUpdate(Activity activity, String keys, String names, ArrayList<String> listRemoved) {
        try {
            if (connection.isConnectingToInternet()) {
                VehicleUpdateTask vehicleUpdateTask = new VehicleUpdateTask(activity, keys, names, listRemoved);
                vehicleUpdateTask.execute();
            } else {
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }

    public void loadDivisions(Activity activity, ProgressBar progressBar) {
        try {
            if (connection.isConnectingToInternet()) {
                DivisionLoadTask divisionLoadTask = new DivisionLoadTask(activity, progressBar, false);
                divisionLoadTask.execute();
            } else {
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            FirebasePostException.postException(e);
        }
    }


    /**
     * Skips already stored divisions of the selection and joins the keys of the
     * remaining checked ones; their names are collected in selectedNames.
     */
    public String buildSelectedKeys() {
        StringBuilder builder = new StringBuilder();
        selectedNames.setLength(0);
        // Example: stored keys "A,B" and selectedItems A, C leave only C in newItems, so the
        // method returns "C".
        ArrayList<VehicleDivision> newItems = new ArrayList<>(selectedItems);
        // Removal goes through the iterator, so the list can shrink during the scan without a
        // ConcurrentModificationException.
        for (Iterator<VehicleDivision> divisionIterator = newItems.iterator(); divisionIterator.hasNext(); ) {
            VehicleDivision division = divisionIterator.next();
            for (String selectedKey : selectedKeys) {
                if (division.key.equals(selectedKey)) {
                    divisionIterator.remove();
                }
            }
        }
        // When every selected item is already stored, this returns "" and selectedNames stays
        // empty.
        if (newItems.size() == 0)
            return builder.toString();
        for (VehicleDivision division : newItems) {
            if (division.isChecked()) {
                // A separator is added only after the first key, so keys and names come out
                // comma-joined with no leading comma.
                if (builder.toString().length() > 0) {
                    builder.append(",");
                    selectedNames.append(",");
                }
                builder.append(division.key);
                selectedNames.append(division.name);
            }
        }
        return builder.toString();
    }

    /**
     * Returns stored keys that no longer appear in selectedItems. Example: selectedKeys [A,B] and
     * selectedItems [A] give [B].
     */
    public ArrayList<String> getUnselectedKeys() {
        ArrayList<String> listRemove=new ArrayList<>();
        for (String divisonKey : selectedKeys) {
            // Skips the empty string that an empty preference produces. A key is added first, then
            // removed again if any selected division carries it.
            if (divisonKey.length() > 0) {
                listRemove.add(divisonKey);
            }
            for (VehicleDivision division : selectedItems) {
                if (division.key.equals(divisonKey))
                    listRemove.remove(divisonKey);
            }
        }
        return listRemove;
    }

    /**
     * Runs on VehicleUpdateTask's background thread and sends the comma-joined keys as one ID
     * property of a SOAP request. It returns true only when the response Message is "true"; any
     * other message is toasted on the UI thread. Exceptions thrown by the call itself propagate to
     * the caller, while those raised during parsing or insertion inside the try are reported and
     * leave false.
     */
    public synchronized boolean fetchAndStoreVehicles(final Activity activity, String vigilManagerWebServiceURL, String vigilManagerWebServiceUsername, String vigilManagerWebServicePassword, String divisionId) throws XmlPullParserException, NullResponseException, IOException {
        ArrayList<PropertyInfo> properties;
        SoapObject result;
        final SQLiteDatabase db;

        properties = new ArrayList<PropertyInfo>();
        PropertyInfo pI = new PropertyInfo();
        pI.setName("ID");
        pI.setValue(divisionId);
        properties.add(pI);
        boolean response = false;
        result = (SoapObject) VigilManagerWebServicesHelper.callSoapMethod(vigilManagerWebServiceURL, "http://webservice.example/GetVehicleByType", "GetVehicleByType", vigilManagerWebServiceUsername, vigilManagerWebServicePassword, properties);
        if (result != null) {
            System.out.println(">> " + result);
            SoapObject responseSoapObject = (SoapObject) result.getProperty("Response");
            final String responseMessage = responseSoapObject.getPropertyAsString("Message");
            try {
                if (responseMessage.equals("true")) {
                    SoapObject vehicleSoapObjects = (SoapObject) responseSoapObject.getProperty("Vehicle");
                    db = dbHelper.getWritableDatabase();
                    SoapObject vehicleSoapObject;
                    // Inserts one VehicleDetails row per child of the Vehicle element, without
                    // clearing rows already stored.
                    for (int i = 0; i < vehicleSoapObjects.getPropertyCount(); i++) {
                        if (vehicleSoapObjects.hasProperty("Vehicle")) {
                            vehicleSoapObject = (SoapObject) vehicleSoapObjects.getProperty(i);
                            ContentValues vehicle = new ContentValues();
                            vehicle.put("VEHICLE_UNIQUE_ID_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Id"));
                            vehicle.put("VEHICLE_NAME_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Name"));
                            vehicle.put("VEHICLE_TYPE_FIELD_NAME", vehicleSoapObject.getPropertyAsString("Type"));
                            vehicle.put("VEHICLE_DIVISION_FIELD_NAME", vehicleSoapObject.getPropertyAsString("DivisionName"));
                            db.insert("VehicleDetails", null, vehicle);
                        }
                    }
                    response = true;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                FirebasePostException.postException(e);
            }
        }

        return response;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    /**
     * The collapsed spinner view is always a shared summary header, and each dropdown row is a
     * checkbox bound to one division.
     */
    class VehicleAdapter extends ArrayAdapter<VehicleDivision> {
        private final Activity activity;
        /**
         * Rebuilt from selectedItems in getHeaderView and read by the save paths and
         * VehicleUpdateTask.
         */
        StringBuilder displayText = new StringBuilder();
        StringBuilder keysText = new StringBuilder();
        Spinner spinner;
        LayoutInflater inflater;
        LinearLayout layout;
        private View headerView;
        TextView summaryView;

        public VehicleAdapter(Activity activity, LinearLayout layout, ArrayList<VehicleDivision> divisions, Spinner spinner, TextView textView) {
            super(activity, R.layout.item_text_status, divisions);
            this.activity = activity;
            this.spinner = spinner;
            this.layout = layout;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.summaryView = textView;
        }

        public StringBuilder getDisplayText() {
            return displayText;
        }

        public StringBuilder getKeysText() {
            return keysText;
        }

        /**
         * Inflated once and reused; convertView is not used. Each call recomputes the texts.
         * Example: checked A ("North") and C ("South") give displayText "North , South" and
         * keysText "A,C".
         */
        public View getHeaderView() {
            if (headerView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headerView = inflater.inflate(R.layout.item_vehicle_data, null);
                CheckBox checkBox = (CheckBox) headerView.findViewById(R.id.checkBox);
                ImageView arrowDown = (ImageView) headerView.findViewById(R.id.arrowDown);
                checkBox.setVisibility(View.GONE);
                arrowDown.setVisibility(View.VISIBLE);
                // The separate summary text is hidden once the header takes over showing the
                // selection.
                summaryView.setVisibility(View.GONE);
            }
            TextView textView = (TextView) headerView.findViewById(R.id.locationText);
            textView.setText(prefs.getString("DIVISION_NAMES", "-Select divison-"));

            keysText.setLength(0);
            displayText.setLength(0);

            for (VehicleDivision division : selectedItems) {
                if (division.isChecked()) {
                    if (displayText.toString().length() > 0) {
                        displayText.append(" , ");
                        keysText.append(",");
                    }
                    displayText.append(division.name);
                    keysText.append(division.key);
                }
            }

            if (displayText.toString().length() > 0) {
                textView.setText(displayText.toString());

            } else {
                textView.setText("-Select divison-");
            }
            return headerView;
        }


        /**
         * Inflates a fresh row on every call. The tags chain label to checkbox to division, so the
         * listeners can find their division.
         */
        public View getItemView(final int position, final boolean showUnload) {
            VehicleDivision division = getItem(position);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dropdownView = inflater.inflate(R.layout.item_vehicle_data, null);
            CheckBox checkBox = (CheckBox) dropdownView.findViewById(R.id.checkBox);
            TextView textView = (TextView) dropdownView.findViewById(R.id.locationText);
            // The state is set before the listener is attached, so the initial value does not
            // trigger a selection change.
            checkBox.setChecked(division.checked);
            checkBox.setTag(division);
            textView.setText(division.name);
            textView.setTag(checkBox);
            // Tapping the label clicks the checkbox, which toggles it and runs the listener below.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox) v.getTag()).performClick();
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VehicleDivision d = (VehicleDivision) buttonView.getTag();
                    d.updateChecked(isChecked);
                    if (isChecked) {
                        // The contains check keeps a division from being added twice.
                        if (!selectedItems.contains(d)) {
                            selectedItems.add(d);
                        }
                    } else {
                        selectedItems.remove(d);
                    }
                    // Keeps the header as the selected entry after each toggle.
                    spinner.setSelection(0);
                }
            });

            return dropdownView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getHeaderView();
        }
    }

    /**
     * Task to get list of divisions from vigil manager web services.
     */
    private class DivisionLoadTask extends AsyncTask<Void, Void, ArrayList<VehicleDivision>> {
        /**
         * Codes stored in errorCode by the catch blocks in doInBackground.
         */
        final int ioError = 11;
        final int nullResponseError = 21;
        final int xmlError = 31;
        final int genericError = 41;

        Activity activity;
        ProgressBar progressBar;
        int errorCode;
        boolean flag;

        private DivisionLoadTask(Activity activity, ProgressBar progressBar, boolean flag) {
            this.flag = flag;
            this.activity = activity;
            this.progressBar = progressBar;
        }

        @Override
        protected ArrayList<VehicleDivision> doInBackground(Void... voids) {
            ArrayList<VehicleDivision> response = null;
            try {
                // The stored keys are read on the background thread and also passed to
                // getAllDivisons.
                selectedKeys = prefs.getString("DIVISION_KEYS", "").split(",");
                // Falls back to the string resources when no service URL or credentials are
                // stored.
                response = VigilManagerWebServicesHelper.getAllDivisons(activity, prefs.getString("newLoggedPId", ""), prefs.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)), prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)), selectedKeys);

            } catch (XmlPullParserException e) {
                errorCode = xmlError;
                FirebasePostException.postException(e);
            } catch (NullResponseException e) {
                errorCode = nullResponseError;
                FirebasePostException.postException(e);
            } catch (IOException e) {
                errorCode = ioError;
                FirebasePostException.postException(e);
            }
            // Null after a caught exception; other exception types are not caught here.
            return response;
        }

        @Override
        protected void onPostExecute(ArrayList<VehicleDivision> response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // A null or empty result leaves divisions unchanged and selectedItems empty, since
            // onPreExecute cleared it.
            if (response != null && response.size() != 0) {
                // Restores the stored selection. Example: stored "A,C" marks A and C checked and
                // adds both to selectedItems.
                for (String selectedKey : selectedKeys)
                    for (VehicleDivision division : response) {
                        if (division.key.equals(selectedKey)) {
                            division.setChecked(true);
                            selectedItems.add(division);
                        }
                    }
                // Clearing and refilling keeps the list instance the adapter holds, and
                // notifyDataSetChanged redraws the spinner.
                divisions.clear();
                divisions.addAll(response);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Cleared before loading so a reload does not add the stored divisions twice.
            selectedItems.clear();
        }
    }

    /**
     * Task to fetch the vehicles of newly selected divisions and store them.
     */
    private class VehicleUpdateTask extends AsyncTask<Void, Void, Boolean> {
        final int ioError = 11;
        final int nullResponseError = 21;
        final int xmlError = 31;
        final int genericError = 41;

        Activity activity;
        ProgressDialog progressDialog;
        String divisionId, divisionNames;
        int errorCode;
        boolean cancelled;
        ArrayList<String> removedKeys;

        /**
         * startVehicleUpdate passes the new keys as divisionId and their names, which appear in the
         * progress message.
         */
        private VehicleUpdateTask(Activity activity, String divisionId, String divisionNames, ArrayList<String> removedKeys) {
            cancelled = cancelled;
            this.activity = activity;
            this.divisionId = divisionId;
            this.divisionNames = divisionNames;
            this.removedKeys = removedKeys;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The task's divisionId is the comma-joined string of new keys, not a single id.
                return fetchAndStoreVehicles(activity, prefs.getString("vigilManagerWebServiceURL", activity.getString(R.string.vigilManagerWebServiceURL)), prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername)), prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword)), divisionId);

            } catch (XmlPullParserException e) {
                errorCode = xmlError;
                FirebasePostException.postException(e);
            } catch (NullResponseException e) {
                errorCode = nullResponseError;
                FirebasePostException.postException(e);
            } catch (IOException e) {
                errorCode = ioError;
                FirebasePostException.postException(e);
            }
            // Null after a caught exception, which onPostExecute treats the same as false.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On failure only the progress dialog closes; preferences and stored rows stay
            // unchanged and the dialog remains open.
            if (result != null && result) {
                // The saved text is the adapter's last header build, so names are joined with " ,
                // " and keys with ",".
                prefs.edit().putString("DIVISION_NAMES", adapter.getDisplayText().toString()).apply();
                prefs.edit().putString("DIVISION_KEYS", adapter.getKeysText().toString()).apply();
                if (removedKeys != null && removedKeys.size() > 0)
                    deleteVehicles(removedKeys);
                Toast.makeText(activity, "Vehicles updated successfully.", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching vehicle list from " + divisionNames);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}

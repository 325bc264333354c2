/*
 * Keeps the user's chat status in step across Firebase, a radio list in a bottom sheet and an
 * optional Spinner. The constructor starts loadChatUserId, which builds a chat user id from saved
 * preferences and then subscribes to the newest status entry under that id. StatusFetchTask loads
 * the selectable status names from the web service into statusList, which backs both the
 * RecyclerView adapter and the spinner adapter. Picking a status in either widget goes through
 * saveStatus, which writes a time-keyed FancyStatus entry and updates the label. The Firebase
 * listener, both adapters and saveStatus all share selectedStatus, selectedIndex and
 * selectedRadio, so each widget shows the last status seen.
 */
package com.pelnerel.trackitassessment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnerel.trackitassessment.CustomeViews.BottomSheetLayout;
import com.pelnerel.trackitassessment.FirebaseMessaging.userstatus.FancyStatus;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.ConnectionDetector;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class ChatStatusHelper {

    /**The current activity*/
    MainActivity activity;
    /**The bottom sheet holding the status list*/
    BottomSheetLayout bottomSheet;
    /**Progress bar shown while statuses load*/
    ProgressBar progressBar;

    /**
     * Label for the current status, written by the Firebase listener and by saveStatus.
     */
    TextView statusText;
    /**
     * Submit button for the radio list; its click is wired in the constructor.
     */
    ImageButton statusButton;

    /**
     * Checked before every network call; when offline, a toast is shown instead.
     */
    ConnectionDetector connectionDetector;

    /**
     * Looked up from the activity's layout, so the activity must have its content view set before
     * this helper is built.
     */
    RecyclerView statusRecycler;

    /**
     * Source of the chat id parts, the site URL and the web service credentials.
     */
    SharedPreferences prefs;
    LinearLayoutManager layoutManager;
    StatusListAdapter statusAdapter;

    /**
     * Empty until loadChatUserId fills it. An id containing '.' is treated as unusable by both
     * registration and saveStatus, because Firebase keys cannot contain '.'.
     */
    private String chatUserId = "";
    private String siteName = "";
    private String proxyUsername = "";
    private String loggedInUser = "";
    /**
     * Points at the entry most recently written by saveStatus.
     */
    private DatabaseReference statusRef;
    private final FirebaseDatabase database = VigilAssessmentApplication.firebaseDatabase;

    /**
     * Set by loadStatusesOnce before it checks connectivity, so even an offline first call blocks
     * later calls.
     */
    boolean fetchRequested = false;
    Spinner statusSpinner;
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Shared backing list for both adapters. StatusFetchTask refills this same object in place
     * rather than replacing it.
     */
    ArrayList<String> statusList = new ArrayList<>();
    private String selectedStatus = "";
    /**
     * Index of the current status in statusList; 0 also means "not found yet" to
     * findSelectedIndex.
     */
    private int selectedIndex = 0;
    /**
     * The checked radio row, or null when nothing is picked, in which case submitting shows a
     * toast.
     */
    private RadioButton selectedRadio;

    public ChatStatusHelper(MainActivity activity, ProgressBar progressBar, BottomSheetLayout bottomSheet, TextView statusText, ImageButton statusButton){
        this.activity = activity;
        this.bottomSheet = bottomSheet;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.statusButton = statusButton;

        connectionDetector = new ConnectionDetector(activity);

        // This layout lookup is why the activity's content view must already be set.
        statusRecycler = activity.findViewById(R.id.recyclerStatusListView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);

        statusRecycler.setLayoutManager(layoutManager);

        statusButton.setOnClickListener(view -> onSubmitClicked(activity, view));

        // Runs asynchronously, so chatUserId may still be empty right after construction.
        loadChatUserId();
    }

    /**
     * Subscribes to MESSAGING/STATUS_TABLE/<chatUserId> ordered by time with limitToLast(1).
     * onChildAdded first fires for the newest existing entry, then again for each newer entry that
     * saveStatus or another client writes.
     */
    private void registerStatusListener() {

        database.getReference("MESSAGING/STATUS_TABLE/").child(chatUserId).orderByChild("time")
                .limitToLast(1).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                try {
                    if (snapshot.exists()){
                        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                        // Reads the entry's first child as the status String. An entry with no
                        // children throws NoSuchElementException, and a non-String value throws
                        // ClassCastException; the catch below reports both.
                        DataSnapshot chatData = iterator.next();
                        // An empty status is ignored, so the label keeps its previous text.
                        if (chatData.getValue() != null && ((String) chatData.getValue()).length() > 0) {
                            selectedStatus = ((String) chatData.getValue());
                            // Posts the label change to the main thread because the widget must be
                            // updated there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText(selectedStatus);
                                }
                            });
                            // This call has no effect once selectedIndex is non-zero; see
                            // findSelectedIndex.
                            findSelectedIndex();
                        }
                    }

                }catch (Exception ex){
                    // Failures are reported and swallowed, so the listener stays registered.
                    FirebasePostException.postException(ex);
                }
            }

            // Changed, removed and moved entries are ignored; only newly added entries update the
            // status.
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

    }


    /**
     * Saves the checked row. Its tag is the adapter position set in onBindViewHolder, which
     * becomes the new selectedIndex.
     */
    private void onSubmitClicked(MainActivity activity, View view) {
        if (selectedRadio == null){
            Toast.makeText(activity, "Please choose status!", Toast.LENGTH_LONG).show();
            return;
        }
        saveStatus(this.selectedRadio.getText().toString(), (int) this.selectedRadio.getTag());
    }

    /**
     * Looks up selectedStatus in statusList ignoring case, but only while the list is loaded and
     * selectedIndex is still 0. For example, with [Available, Busy, Away] and status "busy", the
     * index becomes 1; a later call with "away" leaves it at 1 because it is no longer 0. With no
     * match, the index stays 0.
     */
    public void findSelectedIndex(){
        if (statusList.size() > 0 && selectedIndex == 0) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).equalsIgnoreCase(selectedStatus)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }
    /**
     * To extract chat user id from the respective configuration
     */
    @SuppressLint("StaticFieldLeak")
    public void loadChatUserId(){
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... strings) {
                if (TextUtils.isEmpty(chatUserId)) {
                    try {
                        proxyUsername = prefs.getString("ProxyUsername", "");
                        loggedInUser = prefs.getString("user_logged_in", "");
                        chatUserId = prefs.getString("Chat_User_Id", "");
                        String vigilManagerWebSiteURL = prefs.getString("vigilManagerWebSiteURL",
                                activity.getString(R.string.vigilManagerWebSiteURL));
                        String[] split = vigilManagerWebSiteURL.split("/");
                        // A URL with fewer than three '/' parts yields no site name, so an empty
                        // stored id stays empty and no listener is registered.
                        if (split.length > 2) {
                            siteName = split[split.length - 2];
                            if (chatUserId.length() == 0){
                                prefs.edit().putString("Chat_User_Id", siteName + "_" +
                                        proxyUsername.replace(".", "")).apply();
                                // apply updates the in-memory preferences at once, so this read
                                // already returns the new id.
                                chatUserId = prefs.getString("Chat_User_Id", "");
                            }
                        }
                    }catch (Exception ex){
                        FirebasePostException.postException(ex);
                    }finally {
                        // Runs even after an exception, so a stored id is still subscribed. An id
                        // that is empty or contains '.' (for example, when the site part has one)
                        // is skipped.
                        if (chatUserId != null && chatUserId.length() > 0 && !chatUserId.contains("."))
                            registerStatusListener();
                    }
                }
                return chatUserId;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Appends a new entry keyed by the current millis under the user's node, so the listener's
     * limitToLast(1) picks up the newest entry. Local label and selection fields change at once,
     * without waiting for the write.
     */
    public void saveStatus(String selectedStatus, int index){
        if (connectionDetector.isConnectingToInternet()){

            // A missing or dotted id means the id setup did not produce a usable key, so nothing
            // is written.
            if (chatUserId == null || chatUserId.length() == 0 || chatUserId.contains(".")){
                Toast.makeText(activity, "Please Login!!", Toast.LENGTH_LONG).show();
                return;
            }

            FancyStatus status = new FancyStatus();
            status.setStatus(selectedStatus);
            status.setTime(System.currentTimeMillis());
            // Keying by millis means each save creates a new child, and two saves in the same
            // millisecond share one path.
            this.statusRef = this.database.getReference("MESSAGING/STATUS_TABLE/"+chatUserId+"/"+status.getTime());
            // Keeps this path cached locally by the Firebase client.
            statusRef.keepSynced(true);
            statusRef.setValue(status);

            this.statusText.setText(selectedStatus);
            // The index is stored before the spinner listener compares against it, so selecting
            // the same position again does not trigger another save.
            this.selectedIndex = index;
            this.selectedStatus = selectedStatus;

            bottomSheet.collapse();
        }else {
            Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows each status as a radio row. Checked state comes from the outer selection fields rather
     * than from per-row storage, so recycled rows always reflect selectedStatus.
     */
    public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusViewHolder> {

        ArrayList<String> items;

        public StatusListAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_status, parent, false);
            StatusViewHolder viewHolder = new StatusViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull StatusViewHolder viewHolder, int position) {
            viewHolder.getRadioButton().setText(items.get(position));
            // Position is kept in the tag and read back as an int in onSubmitClicked.
            viewHolder.getRadioButton().setTag(position);
            // Removes a recycled view's old listener so the setChecked calls below do not fire it.
            viewHolder.getRadioButton().setOnCheckedChangeListener(null);

            // The row matching the current status is checked on each bind and becomes
            // selectedRadio. Other rows are unchecked.
            if (selectedStatus.equalsIgnoreCase(viewHolder.getRadioButton().getText().toString())){
                selectedRadio = viewHolder.getRadioButton();
                selectedRadio.setChecked(true);
                selectedIndex = position;
            } else {
                viewHolder.getRadioButton().setChecked(false);
                // A recycled view that was the selected radio loses that role, so selectedRadio
                // never points at a row now showing another status.
                if (selectedRadio == viewHolder.getRadioButton()) {
                    selectedRadio = null;
                }
            }

            viewHolder.getRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Rows are not in a RadioGroup, so the previous row is unchecked by hand. That
                    // uncheck fires its own listener, which sets selectedRadio back to the old
                    // row; the next line then replaces it with the new one. isChecked is not read.
                    if (selectedRadio != null && !selectedRadio.equals(compoundButton)){
                        selectedRadio.setChecked(false);
                    }
                    selectedRadio = (RadioButton) compoundButton;
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StatusViewHolder extends RecyclerView.ViewHolder {
            private final RadioButton radioButton;
            private StatusViewHolder(View view) {
                super(view);
                radioButton = (RadioButton) view.findViewById(R.id.radioStatusText);
            }

            private RadioButton getRadioButton() {
                return radioButton;
            }
        }
    }

    /**
     * Reuses a loaded, non-empty adapter. Otherwise it fetches with attachToList true, so the
     * result is put into the list when it arrives.
     */
    public void showStatusList(){
        if (statusAdapter != null && statusRecycler!= null && statusAdapter.getItemCount() > 0){
            statusRecycler.setAdapter(statusAdapter);
        }else {
            if (connectionDetector.isConnectingToInternet()){
                new StatusFetchTask(true).execute();
            }else {
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void loadStatusesOnce(){
        try {
            // Starts at most one background prefetch per helper, and that prefetch does not attach
            // to the list.
            if (this.statusAdapter == null && !this.fetchRequested) {
                this.fetchRequested = true;
                if (connectionDetector.isConnectingToInternet()) {
                    new StatusFetchTask(false).execute();
                } else {
                    Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception ex){
            FirebasePostException.postException(ex);
        }
    }

    /**
     * Stores the spinner before any fetch is started, so StatusFetchTask's onPostExecute can fill
     * it. Calls made while statusList is empty are not guarded by fetchRequested, so each one
     * starts a fetch.
     */
    public void setupSpinner(Spinner spinner) {
        statusSpinner = spinner;
        if (statusList.size() == 0) {
            if (connectionDetector.isConnectingToInternet()) {
                new StatusFetchTask(false).execute();
            } else {
                Toast.makeText(activity, R.string.checkInternetMsg, Toast.LENGTH_LONG).show();
            }
        } else {
            // The adapter is made once over the shared statusList and reused on later calls.
            if (spinnerAdapter == null) {
                findSelectedIndex();
                spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_row, statusList);
            }
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
            statusSpinner.setAdapter(spinnerAdapter);
            // This programmatic selection also fires onItemSelected, but with position equal to
            // selectedIndex, so nothing is saved.
            statusSpinner.setSelection(selectedIndex);
        }

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Acts only once the spinner has a child view to restyle. A selection other than
                // the current index that gets past this check is saved to Firebase.
                if (adapterView.getChildAt(0) != null){
                    ((TextView)adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                    ((TextView)adapterView.getChildAt(0)).setTextSize(17);
                    // Only a change from the stored index is saved. For example, if the index is 2
                    // and the user picks 0, "saveStatus" runs with position 0.
                    if (position != selectedIndex)
                        saveStatus(adapterView.getItemAtPosition(position).toString(), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /**
     * Fetches the status names for the stored person id, using the web service URL and credentials
     * from prefs, with string resources as defaults. It returns null after a caught exception.
     */
    private class StatusFetchTask extends AsyncTask<Void, Void, ArrayList<String>>{
        /**
         * True when the result should also be put into the RecyclerView.
         */
        boolean attachToList;
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            try {
                String loggedPersonId = prefs.getString("newLoggedPId", "");
                String webServiceURL = prefs.getString("vigilManagerWebServiceURL",  activity.getString(R.string.vigilManagerWebServiceURL));
                String username = prefs.getString("vigilManagerWebServiceUsername", activity.getString(R.string.vigilManagerWebServiceUsername));
                String password = prefs.getString("vigilManagerWebServicePassword", activity.getString(R.string.vigilManagerWebServicePassword));
                return VigilManagerWebServicesHelper.getChatStatusFromServer(loggedPersonId, webServiceURL, username, password);
            } catch (XmlPullParserException e) {
                FirebasePostException.postException(e);
                errorCode = xmlErrorCode;
            } catch (NullResponseException e) {
                FirebasePostException.postException(e);
                errorCode = nullResponseErrorCode;
            } catch (IOException e) {
                FirebasePostException.postException(e);
                errorCode = ioErrorCode;
            }
            return null;
        }

        /**
         * Numeric code recorded in errorCode for each caught exception type.
         */
        final int ioErrorCode = 11,
                nullResponseErrorCode = 21,
                xmlErrorCode = 31,
                fallbackErrorCode = 41;
        int errorCode;

        private StatusFetchTask(boolean attachToList) {
            this.attachToList = attachToList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> returnedList) {
            super.onPostExecute(returnedList);

            // Hidden on every result, including failure.
            progressBar.setVisibility(View.GONE);
            // A null or empty result leaves the current list and adapters unchanged.
            if (returnedList != null && returnedList.size() != 0){
                // Refilled in place so the spinner adapter, which wraps this same list, sees the
                // new names.
                statusList.clear();
                statusList.addAll(returnedList);
                statusAdapter = new StatusListAdapter(statusList);
                if (attachToList)
                    statusRecycler.setAdapter(statusAdapter);

                // The spinner is filled only if setupSpinner has already run.
                if (statusSpinner != null) {
                    if (spinnerAdapter == null) {
                        findSelectedIndex();
                        spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_row, statusList);
                    }
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
                    statusSpinner.setAdapter(spinnerAdapter);
                    statusSpinner.setSelection(selectedIndex);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background fetch starts; onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}

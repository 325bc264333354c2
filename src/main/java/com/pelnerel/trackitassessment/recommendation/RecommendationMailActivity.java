/*
 * Lets the user choose groups and managers from a list read from the local database, write or
 * dictate a message, and send the choice back to the calling activity. onStart starts a background
 * load that installs a RecipientAdapter. Each checkbox change updates that adapter's two selection
 * lists and the activity's selectedCount, which the count view shows. submitMail reads the lists
 * and the message text into the result Intent and finishes. The microphone button opens a speech
 * recognizer, and onActivityResult appends its first result to the message.
 */
package com.pelnerel.trackitassessment.recommendation;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.EmbedRecommendItem;
import com.pelnerel.trackitassessment.utilities.DatabaseManager;
import com.pelnerel.trackitassessment.utilities.FastScrollRecyclerView;
import com.pelnerel.trackitassessment.utilities.FastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendationMailActivity extends AppCompatActivity {
    EditText messageEditText;
    FastScrollRecyclerView recyclerView;
    Button submitButton;
    ImageButton micButton;
    TextView mailUserCountView;
    /**
     * Rises by one on each add to a selection list and falls by one on each removal, so it equals
     * the combined size of both lists.
     */
    int selectedCount=0;
    /**
     * Stays null until the background load delivers a non-null list; submitMail and onStart both
     * test for this.
     */
    RecipientAdapter adapter;
    private GridLayoutManager layoutManager;


    /**
     * Requests free-form recognition in the device's default locale. If no installed activity can
     * handle the intent, a toast is shown instead of an ActivityNotFoundException escaping. The
     * answer arrives in onActivityResult under request code 35535.
     */
    private void startVoiceInput(View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Need to speak");
        try {
            startActivityForResult(intent, 35535);
        } catch (ActivityNotFoundException e) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "Sorry your device not supported",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }


    /**
     * Does nothing while the adapter is still loading. With both selection lists empty it only
     * shows a toast and the screen stays open. Otherwise it returns the message and both lists to
     * the caller with result code 800 and finishes; for example, one checked group and no managers
     * is enough.
     */
    private void submitMail(View view) {
        if (adapter!=null){
        if (adapter.getSelectedGroups().size()==0 && adapter.getSelectedManagers().size()==0){
            Toast.makeText(this, "Please select atleast one group or manager.", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent();
            intent.putExtra("KEY_EMAIL_BODY_MESSAGE",messageEditText.getText().toString());
            // putParcelableArrayListExtra only accepts lists of Parcelable elements, so
            // EmbedRecommendItem must implement Parcelable.
            intent.putParcelableArrayListExtra("KEY_GROUP_USER_LIST_TO_MAIL", adapter.getSelectedGroups());
            intent.putParcelableArrayListExtra("KEY_MANAGER_LIST_TO_MAIL", adapter.getSelectedManagers());
            setResult(800, intent);
            finish();
        }
        }
    }

    /**
     * Shows each loaded item as a checkbox in the grid and keeps the user's selection, split by
     * item type. The checked state is also stored on each item, so a recycled row is redrawn with
     * the right state. It gives the fast scroller the first letter of each name.
     */
    class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> implements
            FastScroller.SectionIndexer {

        /**
         * items is the full list from the database; selectedGroups takes checked items whose type
         * is "Group", and selectedManagers takes checked items of any other type.
         */
        ArrayList<EmbedRecommendItem> items, selectedGroups, selectedManagers;

        public RecipientAdapter(ArrayList<EmbedRecommendItem> items) {
            this.items = items;
            selectedGroups = new ArrayList<>();
            selectedManagers = new ArrayList<>();
        }

        @Override
        public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_check_box, parent, false);
            return new RecipientViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecipientViewHolder holder, int position) {
            EmbedRecommendItem currentData = items.get(position);
            holder.checkBox.setTextColor(getResources().getColor(R.color.black));
            holder.checkBox.setText(currentData.getName());
            // The listener is removed before setChecked so that restoring a recycled row's state
            // does not fire onItemCheckedChanged and change the lists or the count.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(currentData.isChecked());
            // The listener reads the item back from this tag, because the holder, and so the
            // checkbox, is reused for other positions.
            holder.checkBox.setTag(currentData);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckedChanged(buttonView,isChecked));
        }


        /**
         * Stores the new state on the item and then files it by type. An item is removed and the
         * count lowered only when it is already in its list and is being unchecked; every other
         * call adds it and raises the count. Example: checking and then unchecking one group moves
         * the count from 0 to 1 and back to 0.
         */
        private void onItemCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EmbedRecommendItem embedRecommendItem = (EmbedRecommendItem ) buttonView.getTag();
            embedRecommendItem.setChecked(isChecked);
            if(embedRecommendItem.getType().equals("Group")){
                if(selectedGroups.contains(embedRecommendItem) && !isChecked){
                    selectedGroups.remove(embedRecommendItem);
                    selectedCount--;
                }else {
                    selectedGroups.add(embedRecommendItem);
                    selectedCount++;
                }
            }else {
                if(selectedManagers.contains(embedRecommendItem) && !isChecked){
                    selectedManagers.remove(embedRecommendItem);
                    selectedCount--;
                }else {
                    selectedManagers.add(embedRecommendItem);
                    selectedCount++;
                }

            }
            // Adding "" turns the int into text, since setText(int) would treat the number as a
            // string resource id.
            mailUserCountView.setText(selectedCount+"");
        }
        /**
         * Returns the field itself, so the caller sees later checkbox changes.
         */
        public ArrayList<EmbedRecommendItem> getSelectedGroups(){
            return selectedGroups;
        }
        public ArrayList<EmbedRecommendItem> getSelectedManagers(){
            return selectedManagers;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }




        @Override
        public CharSequence getSectionText(int position) {
            // Bubble text for the fast scroller is the first character of the name at that
            // position; names must be non-empty, because charAt(0) throws on an empty string.
            return String.valueOf(items.get(position).getName().charAt(0));
        }


        /**
         * Caches the two views looked up in the item_check_box layout, so binding does not search
         * the view tree again.
         */
        class RecipientViewHolder extends RecyclerView.ViewHolder {

            TextView imageText;
            CheckBox checkBox;

            RecipientViewHolder(View itemView) {
                super(itemView);
                imageText = (TextView) itemView.findViewById(R.id.textImage);
                checkBox = (CheckBox) itemView.findViewById(R.id.reportSendCheckBox);
            }
        }

    }

    /**
     * Uses three columns only for a large or extra-large screen held in landscape, and two
     * otherwise; a large tablet in portrait gets 2. The mask keeps only the size bits of
     * screenLayout so they can be compared with the SIZE constants. recyclerView must already be
     * set, which is why onCreate calls this after findViewById.
     */
    public void updateLayoutColumns() {
        // Get the updated layout column size based on orientation and screen size.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = getResources().getConfiguration().orientation;

        int totalColumnSize;
// Check for large screens.
        if (((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) ||
                (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) &&
                (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            totalColumnSize = 3; // Set up 3 columns for large screens and landscape orientation
        } else totalColumnSize = 2;
        // A new manager is built on each call, so the column count can change when the
        // configuration changes.
        layoutManager = new GridLayoutManager(this,
                totalColumnSize,
                GridLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
    }
    /**
     * Each call builds a new adapter with empty selection lists, and onStart calls it only while
     * no adapter has been set.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadRecommendItems() {
        // The database read runs on a background thread, and onPostExecute builds and attaches the
        // adapter on the main thread.
        AsyncTask<Void,Void,ArrayList<EmbedRecommendItem>> loadTask = new AsyncTask<Void, Void, ArrayList<EmbedRecommendItem>>() {
            @Override
            protected ArrayList<EmbedRecommendItem> doInBackground(Void... voids) {
                List<EmbedRecommendItem> embedRecommendItems = DatabaseManager.getInstance().getHelper().getRecommendItemList();
                // The cast requires the helper to return an ArrayList, because the adapter and the
                // parcelable extras use that type.
                return (ArrayList<EmbedRecommendItem>) embedRecommendItems;
            }

            @Override
            protected void onPostExecute(ArrayList<EmbedRecommendItem> embedRecommendItems) {
                super.onPostExecute(embedRecommendItems);
                // A null result leaves adapter null, so the next onStart starts the load again.
                if(embedRecommendItems!=null){
                    adapter = new RecipientAdapter(embedRecommendItems);
                    recyclerView.setAdapter(adapter);
                }
            }
        };
        loadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the speech request is handled here. A cancelled request or missing data leaves the
        // message unchanged.
        if(requestCode==35535){
            if(resultCode==RESULT_OK && data!=null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String message=messageEditText.getText().toString();
                // A space separates the dictated text from the existing text; for example, "Good
                // work" followed by the result "keep going" becomes "Good work keep going".
                String str=" "+result.get(0);
                messageEditText.setText(message+str);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns for the new orientation or screen size.
        updateLayoutColumns();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        messageEditText = findViewById(R.id.messageEdiText);
        recyclerView = findViewById(R.id.recyclerView);
        submitButton = findViewById(R.id.submitButton);
        micButton = findViewById(R.id.micButton);
        mailUserCountView = findViewById(R.id.mailUserCount);
        micButton.setOnClickListener(this::startVoiceInput);
        submitButton.setOnClickListener(this::submitMail);
        // Shows the starting count of 0 before any items load.
        mailUserCountView.setText(""+selectedCount);
        updateLayoutColumns();



    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter == null) {
            loadRecommendItems();
        }
    }
}

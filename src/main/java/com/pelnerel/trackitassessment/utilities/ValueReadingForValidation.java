/*
 * Keeps an in-memory list of every item of one assessment form, with its category, name and
 * mandatory flag, and uses it to check that mandatory items have been answered. intializearraylist
 * builds the list from the database and updatingValue rebuilds it from saved settings. Both also
 * reset and recompute the mandatory total, the pass/fail score sum, the pre-assigned items and the
 * item-to-score map. The list and these totals are static, so every instance reads and changes the
 * same data. SaveItem clears an item's mandatory flag as it is filled, and ReadingAllAssementValue
 * with getView then lists in a dialog whatever is still mandatory.
 */
package com.pelnerel.trackitassessment.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.models.VirtualDbGetterSetter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to read the Mandatory value property from all the fields.
 */
public class ValueReadingForValidation {

    /**
     * Shared by all instances; each load in intializearraylist or updatingValue clears or replaces
     * it, leaving one entry per form item.
     */
    public static ArrayList<VirtualDbGetterSetter> db = new ArrayList<VirtualDbGetterSetter>();
    /**
     * Number of items whose form-level mandatory flag is "true" at load time; SaveItem does not
     * lower it.
     */
    public static int total = 0;
    /**
     * Maps item id to its max event score as text, with "" stored as "0"; items with a null score
     * get no entry.
     */
    public static HashMap<String, String> mhasp = new HashMap<>();
    /**
     * Items that count toward passfailscore, each mapped to its parsed max event score.
     */
    public static HashMap<AssessmentFormItem, Integer> preAssignedItems = new HashMap<>();
    /**
     * Sum of the max event scores in preAssignedItems; which items count depends on whether the
     * form's minimum score is 0.
     */
    public static int passfailscore = 0;
    /**
     * Leaves mcontext null, so only the static data and counting methods are usable; getView needs
     * the Context constructor.
     */
    public ValueReadingForValidation() {
    }

    public static DatabaseHelper getDbHelper(){
        return DatabaseManager.getInstance().getHelper();
    }

    /**
     * Persists the item, inserting or updating it by id; returns true on success, or posts the
     * SQLException and returns false.
     */
    private boolean saveAssessmentItem(AssessmentFormItem mAssessmentItem){
        Dao<AssessmentFormItem, Integer> assessmentFormItems;
        try {
            assessmentFormItems = getDbHelper().getGenericDao(AssessmentFormItem.class);
            assessmentFormItems.createOrUpdate(mAssessmentItem);
            return true;
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        return false;
    }

    /**
     * Category of the last mandatory item seen; it starts null, so the first mandatory item always
     * opens a new group.
     */
    private String prevous = null;
    private final ArrayList<String> mcategorylist = new ArrayList<>();
    /**
     * Item names in display order, with a "%" marker before each category's items; the n-th marker
     * matches the n-th entry of mcategorylist.
     */
    private final ArrayList<String> mitemlist = new ArrayList<>();
    /**
     * Names of every category visited by intializearraylist, across all pages.
     */
    private final ArrayList<String> mcategorylistall = new ArrayList<>();
    /**
     * Index of the next category heading that getView shows.
     */
    private int count = 0;
    /**
     * Counts the mandatory items found by ReadingAllAssementValue; zero means nothing is missing.
     */
    private int valuechanger = 0;
    private Context mcontext;

    public ValueReadingForValidation(Context context) {
        this.mcontext = context;
    }

    /**
     * Collects the mandatory items that are still unfilled, grouped by category,
     * and builds the view listing them.
     */
    public View ReadingAllAssementValue(Dialog dialog) {
        // Grouping is by consecutive runs: mandatory items a1, a2 in category A and b1 in B give
        // mcategorylist [A, B] and mitemlist [%, a1, a2, %, b1]; if A appears again after B it
        // gets a second heading.
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter gs = db.get(i);

            // Entries whose flag SaveItem has set to "false", or whose flag is null, are skipped.
            if ("true".equalsIgnoreCase(gs.getMandatory())) {
                valuechanger++;

                // check on the basis of category.
                String currentcategory = gs.getCategory();
                if (!currentcategory.equals(prevous)) {
                    prevous = currentcategory;
                    mcategorylist.add(gs.getCategory());
                    mitemlist.add("%");
                }
                mitemlist.add(gs.getMitemname());
            }

        }

        // Returns null rather than an empty view when no mandatory entry remains.
        if (this.valuechanger != 0) {
            return getView(dialog);
        } else {
            return null;
        }

    }

    /**
     * @param id mandatory value setting false after calling Save Item.
     */
    public void SaveItem(int id, String label) {
        // Every entry with a matching id is updated; the label is not used, and an unknown id
        // changes nothing.
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter gs = db.get(i);
            if (gs.getMitemid() == id) {
                gs.setMandatory("false");
                // A click count of 1 makes checkNonMandatoryItem return false for this id.
                gs.setClickcount(1);
            }
        }
    }

    /**
     * @param id of the item
     * @return boolean for checking the mandatory item is true or false.
     */
    public boolean checkMandatoryitem(int id) {
        Log.e("ChckMandatory VirtualDB", "");
        // True if any entry with this id is still flagged mandatory; false for an unknown id.
        boolean m = false;
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter gs = db.get(i);
            if (gs.getMitemid() == id) {
                if ("true".equalsIgnoreCase(gs.getMandatory())) {
                    m = true;
                }
            }
        }
        return m;
    }

    public boolean checkNonMandatoryItem(int id) {
        Log.e("Chck NonMandat VirtDB", "");
        // True if any entry with this id has a click count of 0; SaveItem sets it to 1.
        boolean b = false;
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter gs = db.get(i);
            if (gs.getMitemid() == id) {
                if (gs.getClickcount() == 0) {
                    b = true;
                }
            }
        }
        return b;
    }

    /*
     * Methods Name: getCountAll() returns the total count
     */

    public int getCountAll() {
        // Stays at the load-time value: with 5 mandatory items of which 2 were saved, this returns
        // 5 while getCountforPage returns 3.
        return total;
    }

    /*
     * Methods Name: getCountforPage() calculates number of mandatory elements still marked as mandatory
     */
    public int getCountforPage() {
        int count = 0;
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter db1 = db.get(i);

            if ("true".equalsIgnoreCase(db1.getMandatory()))
                count++;
        }
        return count;
    }

    /**
     * @return To set the parent view group of the dialogbox.
     */
    public View getView(final Dialog dialog) {
        // Builds a scroll view holding a vertical list: a header row with a close button and the
        // title, then a numbered heading for each "%" marker and a ". name" line for each item.
        ScrollView parent = new ScrollView(mcontext);
        AbsListView.LayoutParams rparentLL = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(rparentLL);

        final LinearLayout navRoot = new LinearLayout(mcontext);
        navRoot.setBackgroundColor(Color.WHITE);
        navRoot.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams fullLayout = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        navRoot.setLayoutParams(fullLayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // params spaces the item lines and the title; params1, with larger margins, spaces the
        // category headings.
        params.setMargins(20, 20, 20, 5);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(50, 50, 50, 10);

        parent.addView(navRoot);

        final LinearLayout fRelative = new LinearLayout(mcontext);
        fRelative.setOrientation(LinearLayout.HORIZONTAL);
        // Only the size of params1 is copied, not its margins
        fRelative.setLayoutParams(new AbsListView.LayoutParams(params1));

        final TextView fpg1 = new TextView(mcontext);
        fpg1.setLayoutParams(params);

        fpg1.setText("Following fields are missing");
        fpg1.setTextSize(25.0f);
        fpg1.setTextColor(Color.RED);
        final ImageButton imageButton = new ImageButton(mcontext);
        imageButton.setImageResource(R.drawable.cancel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 50, 5);
        imageButton.setLayoutParams(layoutParams);

        // The close button only dismisses the dialog passed in; it changes no validation state.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        fRelative.setGravity(Gravity.RIGHT);
        fRelative.addView(imageButton);
        fRelative.addView(fpg1);

        navRoot.addView(fRelative);
        for (int i = 0; i < mitemlist.size(); i++) {
            final TextView tp = new TextView(mcontext);
            tp.setLayoutParams(params);
            tp.setTextSize(20.0f);
            if (mitemlist.get(i).equals("%")) {
                // "%" marks the start of a new category
                final TextView tpg = new TextView(mcontext);
                tpg.setLayoutParams(params1);
                tpg.setTextSize(30.0f);
                // count serves as both index and heading number: the second marker shows "2."
                // followed by mcategorylist.get(1).
                tpg.setText((count + 1) + "." + mcategorylist.get(count));

                navRoot.addView(tpg);
                count++;

            } else {
                tp.setText(". " + mitemlist.get(i));

                navRoot.addView(tp);
            }

        }
        return parent;
    }

    public void intializearraylist(int formid) {
        // Resets all static state first, so a failed query leaves an empty list and zero totals.
        total = 0;
        db.clear();
        passfailscore = 0;
        mhasp.clear();
        preAssignedItems.clear();
        Assessment assessment = null;
        try {
            assessment = getDbHelper().getGenericDao(Assessment.class).queryForId(formid);
            assessment.getAssessmentForm().getMaxscore(); // Max Score from the AssessmentForm
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        // Null here only when the query threw an SQLException; then nothing is loaded.
        if (assessment != null) {
            for (AssessmentFormPage page : assessment.getAssessmentForm().getAssessmentPages()) {
                if (page != null) {
                    ArrayList<AssessmentFormCategory> categories = new ArrayList<>(page.getAssessmentCategories());
                    for (AssessmentFormCategory category : categories) {
                        mcategorylistall.add(category.getCategoryName());
                        ArrayList<AssessmentFormItem> items = new ArrayList<>(category.getAssessmentItems());
                        for (AssessmentFormItem item : items) {
                            // Every item's score is reset to 0 and saved before it is indexed, so
                            // loading the form also clears earlier scores in the database.
                            item.setScored(0);
                            saveAssessmentItem(item);
                            // Example with minimum score 0: two TWO_CHOICE items with max event
                            // scores "5" and "3" give passfailscore 8 and two preAssignedItems
                            // entries, while other input styles are ignored. A non-numeric score
                            // makes parseInt throw NumberFormatException, which is not caught
                            // here.
                            if (assessment.getAssessmentForm().getMinScore() == 0) { // If no Minimum score then check for Click and Assigned Items
                                // Fail score set by adding items' Max Event score having Two choice questions
                                // This data bank will later be used for comparison
                                if (item.getInputStyle().getStyleType().name().equals("TWO_CHOICE")) {
                                    if (item.getMaxEventScore() != null && !(item.getMaxEventScore().equals(""))) {
                                        passfailscore += Integer.parseInt(item.getMaxEventScore());
                                        preAssignedItems.put(item, Integer.parseInt(item.getMaxEventScore()));
                                    }
                                }
                            } else { // If minimum score is present then check for Click, of any type of question
                                Log.e("MinScore >0","Adding preAssignedScores");
                                // With a minimum score, only items whose pre-assigned score is 1
                                // count, whatever their input style.
                                if (item.getPreAssignedScore() == 1) {
                                    if (item.getMaxEventScore() != null && !(item.getMaxEventScore().equals(""))) {
                                        // Fail score set by adding items' Max Event score having selected pre assigned score
                                        // This data bank will later be used for comparison
                                            passfailscore += Integer.parseInt(item.getMaxEventScore());
                                            preAssignedItems.put(item, Integer.parseInt(item.getMaxEventScore()));
                                    }
                                }
                            }

                            if (item.getMaxEventScore() != null) { // If assigned Item score is not null
                                if(item.getMaxEventScore().equals("")){ // If assigned Item score is ""
                                    mhasp.put(item.getItemId(), "0"); // Set as 0
                                }
                                else {
                                    mhasp.put(item.getItemId(), item.getMaxEventScore()); // Put assigned score
                                }
                            }
                            VirtualDbGetterSetter sm = new VirtualDbGetterSetter();
                            sm.setAssessmentformitem(item);
                            sm.setMitemid(item.getId());
                            // The category comes from the item's own category link, not from the
                            // loop's category object.
                            sm.setCategory(item.getAssessmentCategory().getCategoryName());
                            sm.setMandatory(item.getMandatory());
                            sm.setMitemname(item.getItemName());
                            db.add(sm);
                            // A null mandatory value counts as not mandatory, here and in every
                            // check above.
                            if (item.getMandatory() != null) {
                                if (item.getMandatory().equalsIgnoreCase("true"))
                                    total = total + 1;
                            }
                        }
                    }
                }
            }
            System.out.println("DB SIZE " + db.size());
        }
    }

    /*
     * Methods Name: updatingValue() reloads the saved items and recalculates the counts
     */
    public boolean updatingValue(Context context, int formid) {
        // This placeholder object stays only if the query throws.
        Assessment assessment = new Assessment();
        try {
            assessment = getDbHelper().getGenericDao(Assessment.class).queryForId(formid);
        } catch (SQLException e) {
            FirebasePostException.postException(e);
        }
        ArrayList<VirtualDbGetterSetter> obj = null;
        System.out.println("New startDate" + assessment.getStartDate(assessment));
        // Saved settings are keyed by the start date text; with no start date nothing is loaded
        // and the list ends up empty.
        if (assessment.getStartDate() != null) {
            obj = SaveManageAssessmentSetting.loadData(context, "" + assessment.getStartDate());
        }
        // Clearing happens after loading, so the static state is reset even when no saved data is
        // found.
        db.clear();
        total = 0;
        passfailscore = 0;
        preAssignedItems.clear();
        mhasp.clear();
        if (obj != null) {
            System.out.println(obj.size() + "OBJ Updating Value..");
            for (int i = 0; i < obj.size(); i++) {
                VirtualDbGetterSetter db1 = obj.get(i);
                // Reads the mandatory flag of the stored form item, not the entry's own flag, so
                // items already cleared by SaveItem still count toward total.
                if ("true".equalsIgnoreCase(db1.getAssessmentformitem().getMandatory())) {
                    total = total + 1;
                }

                // Same pass/fail rules as intializearraylist, applied to the saved items; scores
                // are not reset or saved here.
                if (assessment.getAssessmentForm().getMinScore() == 0) { // If no Minimum score then check for Click and Assigned Items
                    // Fail score set by adding items' Max Event score having Two choice questions
                    // This data bank will later be used for comparison
                    if (db1.getAssessmentformitem().getInputStyle().getStyleType().name().equals("TWO_CHOICE")) {
                        if (db1.getAssessmentformitem().getMaxEventScore() != null && !(db1.getAssessmentformitem().getMaxEventScore().equals(""))){
                            passfailscore += Integer.parseInt(db1.getAssessmentformitem().getMaxEventScore());
                            preAssignedItems.put(db1.getAssessmentformitem(),Integer.parseInt(db1.getAssessmentformitem().getMaxEventScore()));
                        }
                    }
                } else { // If minimum score is present then check for Click, of any type of question
                    Log.e("MinScore >0", "Adding preAssignedScores");
                    if (db1.getAssessmentformitem().getPreAssignedScore() == 1) {
                        if (db1.getAssessmentformitem().getMaxEventScore() != null && !(db1.getAssessmentformitem().getMaxEventScore().equals(""))) {
                            // Fail score set by adding items' Max Event score having selected pre assigned score
                            // This data bank will later be used for comparison
                                passfailscore += Integer.parseInt(db1.getAssessmentformitem().getMaxEventScore());
                                preAssignedItems.put(db1.getAssessmentformitem(),Integer.parseInt(db1.getAssessmentformitem().getMaxEventScore()));


                        }
                    }
                }

                if (db1.getAssessmentformitem().getMaxEventScore() != null) { //If Max Event Score is not null
                    if(db1.getAssessmentformitem().getMaxEventScore().equals("")){ // If "" then set as 0
                        mhasp.put(db1.getAssessmentformitem().getItemId(), "0");
                    }
                    else{ // If not "" set the Max Score
                        mhasp.put(db1.getAssessmentformitem().getItemId(), db1.getAssessmentformitem().getMaxEventScore());
                    }
                }
            }
            // Replaces the static list reference with the loaded list instead of copying into it.
            db = obj;
        }
        Log.e("preAssigned score","="+passfailscore);
        // Always returns true, even when nothing was loaded.
        return true;
    }

    /**
     * Counts the still-mandatory entries of one category by exact, case-sensitive name match.
     */
    public int getCountforPage(String category) {
        int count = 0;
        for (int i = 0; i < db.size(); i++) {
            VirtualDbGetterSetter db1 = db.get(i);

            if ("true".equalsIgnoreCase(db1.getMandatory()) && db1.getCategory().equals(category)) {
                count++;
            }
        }
        return count;

    }


}

/*
 * Tracks which assessment form items are mandatory and clears them one at a time. getMandatory
 * copies each item's mandatory string into sequencing by id and counts the "true" ones. TestItem
 * clears the flag for an id, saves the change through the ORMLite DAO and adds one to the shared
 * MandatoryModel total. TestItemforList reports the stored flag. getMandatory must run before
 * either lookup: an unknown id makes sequencing.get return null, and the equalsIgnoreCase call on
 * it then throws NullPointerException.
 */
package com.pelnerel.trackitassessment.utilities;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.pelnerel.trackitassessment.models.AssessmentFormItem;
import com.pelnerel.trackitassessment.models.MandatoryModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class GettingAllMandatory {

    AssessmentFormItem item;
    int id;
    MandatoryModel model = new MandatoryModel();
    int counter = 0;
    private ArrayList<AssessmentFormItem> mAssessmentFormItem;
    public int total = 0;

    HashMap<Integer, String> sequencing = new HashMap<Integer, String>();

    public GettingAllMandatory(ArrayList<AssessmentFormItem> itemList) {
        mAssessmentFormItem = itemList;
    }

    private static DatabaseHelper getDbHelper() {
        return DatabaseManager.getInstance().getHelper();
    }


    /**
     * Changes the passed object itself, then updates its row. It returns true when update throws
     * no SQLException; the count of changed rows is not checked.
     */
    public static boolean updateMandatory(AssessmentFormItem model, String newVal) {

        boolean dbUpdated = false;

        try {
            // Get the data access object for the assessment form item
            Dao assessmentFormItemDao = DatabaseManager.getInstance().getHelper().getGenericDao(AssessmentFormItem.class);

            // The assessment item whose mandatory status we wish to update
            AssessmentFormItem options = model;
            // The status we wish to update the above assessment item to
            options.setMandatory(newVal);

            // Save the new mandatory status to the database
            assessmentFormItemDao.update(options);

            // Record we got to here
            dbUpdated = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dbUpdated;
    }

    public MandatoryModel TestItem(int id) {

        Log.d("Inside", "TestItem Method");

        // The match ignores case, so "TRUE" also counts. After one pass the id is stored as
        // "false", so a second call for it returns the model unchanged.
        if (sequencing.get(id).equalsIgnoreCase("true")) {


            for (int i = 0; i < mAssessmentFormItem.size(); i++) {
                AssessmentFormItem models = mAssessmentFormItem.get(i);

                if (models.getId() == id) {
                    Log.d("equall", "both id");
                    models.setMandatory("false");
                    updateMandatory(models, "false");


                }
            }

            // The same MandatoryModel is returned every time, so its total counts how many ids
            // have been cleared over this object's lifetime.
            model.setTotal(model.getTotal() + 1);
            sequencing.put(id, "false");

        }
        return model;
    }

    public boolean TestItemforList(int id) {

        if (sequencing.get(id).equalsIgnoreCase("true")) {
            return true;

        }
        return false;
    }

    public int getCategoryCount(String title) {
        new AssessmentFormItem();

        return counter;

    }

    /**
     * Resets total but not sequencing. Example: items with flags "true", "TRUE" and "false" give
     * total 2. If two items share an id, the later one's flag is the one stored.
     */
    public void getMandatory() {
        total = 0;
        for (int i = 0; i < mAssessmentFormItem.size(); i++) {
            AssessmentFormItem model = mAssessmentFormItem.get(i);
            sequencing.put(model.getId(), model.getMandatory());

            if (model.getMandatory().equalsIgnoreCase("true")) {

                total++;
            }
        }

    }

    public int getTotal() {
        return total;
    }


}

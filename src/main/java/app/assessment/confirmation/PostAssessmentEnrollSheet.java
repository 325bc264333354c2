/*
 * A dialog fragment for picking the employees enrolled in a post-assessment form field, storing
 * their comma-joined ids as that field's byte value on the assessment. The selection lives in
 * PostAssessmentActivity.cachedUsers. OnCreateView seeds it from the field's stored value and
 * hands it to the UserAdapter, onSaveInstanceState and onCreate carry it across recreation, and
 * the apply button joins it into the stored value before calling onEnrollmentSaved on the host.
 * The assessment, form detail, helper and preferences sit in static fields that newInstance must
 * fill before the sheet is shown. Users are added by picking an autocomplete suggestion, and a
 * list can be saved to or reloaded from preferences.
 */
package app.assessment.confirmation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerel.trackitassessment.PostAssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentFormDetail;
import com.pelnerel.trackitassessment.models.UserDetails;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import app.assessment.ui.UserAdapter;

public class PostAssessmentEnrollSheet extends DialogFragment {
    private UserAdapter adapter;
    private Dialog dialog;
    /**
     * Static, so every instance reads the values that the last newInstance call set.
     */
    static Assessment assessment;
    private static DatabaseHelper databaseHelper;
    private List<String> labels;
    private AutoCompleteTextView userInput = null;
    private String previousText;
    /**
     * Raw stored value of the enrolment field, read in onCreateView when the assessment has
     * details.
     */
    byte[] detailValue;
    static SharedPreferences preferences;
    static AssessmentFormDetail assessmentDetail;

    /**
     * Writes the current selection's ids under the "EnrolledUsers" key so loadSavedUsers can add
     * them to a later enrolment; an empty selection or missing preferences saves nothing and only
     * shows a hint.
     */
    private void saveEnrolledUsers(View v) {
        String userId = String.valueOf(buildUserIdList());
        if (preferences != null && !userId.isEmpty()) {
            preferences.edit().putString("EnrolledUsers", userId).apply();
            Toast.makeText(dialog.getContext(), "Employee list saved", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(dialog.getContext(), "Add employee to save", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds each saved id back to the adapter, building the user from readName. The first
     * space-separated word becomes the first name and the second word, if any, the last name, so
     * "A B C" gives A and B and drops C. The input and its error are cleared afterwards.
     */
    private void loadSavedUsers(View v) {
        if (!preferences.getString("EnrolledUsers", "").isEmpty()) {
            String userIdList = preferences.getString("EnrolledUsers", "");
            String[] userList = userIdList.split(",");
            for (String userId : userList) {
                String name = databaseHelper.readName(userId);
                if (name == null) continue; // no longer among the synced employees
                UserDetails userDetails = new UserDetails();
                userDetails.setmPId(userId);
                userDetails.setmFirstname(name.split(" ")[0]);
                if (name.contains(" ")) {
                    userDetails.setmLastname(name.split(" ")[1]);
                }
                adapter.addUser(userDetails);
            }
            userInput.setError(null);
            userInput.setText("");
            Toast.makeText(dialog.getContext(), "Added saved employee list", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(dialog.getContext(), "No saved employee list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Suggestion labels are kept in labels so the input watcher can check picked text against
     * them; suggestions appear after one typed character.
     */
    private void setupAutoComplete(AutoCompleteTextView autoCompleteTextView) {
        labels = databaseHelper.getAllLabels(true);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text_view_field,labels);
        autoCompleteTextView.setAdapter(arrayAdapter);
        autoCompleteTextView.setThreshold(1);
    }

    /**
     * Joins the ids of cachedUsers with commas and no trailing separator: ids 7, 9 and 12 give
     * "7,9,12", and an empty list gives an empty builder. i only marks that the first id has been
     * written.
     */
    StringBuilder buildUserIdList(){
        StringBuilder b= new StringBuilder();
        int i=0;
        for (UserDetails userDetails : PostAssessmentActivity.cachedUsers) {
            if (i != 0) {
                b.append(",");
                b.append(userDetails.getmPId());
            } else {
                b.append(userDetails.getmPId());
                i++;
            }
        }
        return b;
    }

    /**
     * Returns a new fragment but writes the static fields, so the values reach that fragment and
     * any other instance alike; call it before showing the sheet.
     */
    public PostAssessmentEnrollSheet newInstance(Assessment assessment, AssessmentFormDetail assessmentDetail, DatabaseHelper helper, SharedPreferences preferences) {
        PostAssessmentEnrollSheet frag = new PostAssessmentEnrollSheet();
        this.databaseHelper = helper;
        this.assessment = assessment;
        this.assessmentDetail = assessmentDetail;
        this.preferences = preferences;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // After recreation, the bundle filled by onSaveInstanceState supplies the selection,
        // replacing the activity's static list.
        if (savedInstanceState != null) {
            PostAssessmentActivity.cachedUsers = (ArrayList<UserDetails>) savedInstanceState.getSerializable("SelectedUsers");
        }
        super.onCreate(savedInstanceState);
        // Restored by the system in a new process, the sheet lacks what newInstance set and closes.
        if (databaseHelper == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.lyt_enrollsheet, container);
        (getDialog()).setCanceledOnTouchOutside(false);
        (getDialog()).setContentView(R.layout.lyt_enrollsheet);
        (getDialog()).setCancelable(false);
        this.dialog = getDialog();
        userInput = rootView.findViewById(R.id.auto_complete_users);
        ListView selectedUsersList = rootView.findViewById(R.id.list_selected_users);
        TextView tv_userCount = rootView.findViewById(R.id.tv_UserCount);
        TextView tv_saveList = rootView.findViewById(R.id.tv_saveList);
        TextView tv_fetchList = rootView.findViewById(R.id.tv_fetchList);
        Button btn_applyBtn = rootView.findViewById(R.id.acceptButton);
        // Detects duplicates through the count label. beforeTextChanged records the old text, and
        // when the count is set again to the same non-zero value, for example "3" to "3", the
        // input shows "User already enrolled". The check runs on every set of the count text, so a
        // set that leaves it unchanged is taken as a repeated add.
        tv_userCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An unchanged non-zero count means the user was already in the list
                if (!s.toString().equalsIgnoreCase("0")) {
                    if (previousText.equals(s.toString())) {
                        userInput.setError("User already enrolled");
                        userInput.requestFocus();
                    }else{
                        userInput.setError(null);
                    }
                } else{
                    userInput.setError(null);
                }

            }
        });
        setupAutoComplete(userInput);

        // Joins the selected ids the same way buildUserIdList does and stores them as bytes on the
        // field, then notifies the host and closes; the host must be a PostAssessmentActivity or
        // the cast fails.
        btn_applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder b= new StringBuilder();
                int i=0;
                for (UserDetails userDetails : PostAssessmentActivity.cachedUsers) {
                    if (i != 0) {
                        b.append(",");
                        b.append(userDetails.getmPId());
                    } else {
                        b.append(userDetails.getmPId());
                        i++;
                    }
                }
                if (assessment != null) {
                    assessment.setAssessmentDetail(assessmentDetail, b.toString().getBytes());
                }
                ((PostAssessmentActivity) getActivity()).onEnrollmentSaved();
                dialog.dismiss();
            }
        });

        tv_saveList.setOnClickListener(v -> saveEnrolledUsers(v));

        tv_fetchList.setOnClickListener(v -> loadSavedUsers(v));

        // Order matters here. The list must exist before the count and adapter use it, and a
        // non-empty stored value then replaces it with the users the helper reads from that id
        // string, so reopening shows the saved enrolment.
        if(PostAssessmentActivity.cachedUsers == null)
            PostAssessmentActivity.cachedUsers = new ArrayList<>();
        // detailValue stays null when the assessment has no details, which skips the reload below.
        if(assessment.getAssessmentDetails() != null)
            detailValue = assessment.getAssessmentDetailValue(assessmentDetail);
        if(detailValue != null && !new String(detailValue).isEmpty())
            PostAssessmentActivity.cachedUsers = databaseHelper.getEnrolledUsers(new String(assessment.getAssessmentDetailValue(assessmentDetail)));

        tv_userCount.setText(String.valueOf(PostAssessmentActivity.cachedUsers.size()));
        adapter = new UserAdapter(getActivity(), PostAssessmentActivity.cachedUsers, tv_userCount);
        selectedUsersList.setAdapter(adapter);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("before Text Change");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("on Text Change");
            }

            @Override
            public void afterTextChanged(final Editable s) {
                System.out.println("after Text Change");
                // Blank text is skipped, which also covers the setText("") below re-entering this
                // watcher after an add.
                if (!s.toString().trim().isEmpty()) {
                        // Text with a comma is treated as a chosen suggestion, and the part before
                        // the first comma is looked up. The user is added only when that lookup
                        // finds an id and the whole text is one of the labels; otherwise the input
                        // is flagged.
                        if (s.toString().contains(",")) {
                            String id = databaseHelper.readId(s.toString().substring(0, s.toString().indexOf(",")));
                            if(id == null && !labels.contains(s.toString())){
                                userInput.setError("Please, check this information");
                            }else if(id != null && labels.contains(s.toString())){
                                String name = databaseHelper.readName(s.toString().substring(0, s.toString().indexOf(",")));
                                userInput.setError(null);
                                userInput.setText("");
                                UserDetails userDetails = new UserDetails();
                                userDetails.setmPId(id);
                                userDetails.setmFirstname(name.split(" ")[0]);
                                if (name.contains(" ")) {
                                    userDetails.setmLastname(name.split(" ")[1]);
                                }
                                adapter.addUser(userDetails);
                            }else{
                                userInput.setError("Please, check this information");
                            }

                        } else {
                            // Text without a comma is only checked, never added; a known value
                            // clears the error.
                            if(databaseHelper.readId(s.toString().trim()) == null && s.toString().trim().length() !=0){
                                userInput.setError("Please, check this information");
                            }else if(databaseHelper.readId(s.toString().trim()) != null){
                                String name = databaseHelper.readName(s.toString().trim());
                                userInput.setError(null);
                            }

                        }
                    }
                }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SelectedUsers", PostAssessmentActivity.cachedUsers);
    }

}

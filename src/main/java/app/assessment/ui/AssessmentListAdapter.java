/*
 * Binds a list of PersonDetails assessment records to ListView rows and lets the user open each
 * assessment's PDF report. getView fills a reused row from people by position, but reads the PDF
 * link for the download icon from GeneralValues.assessmentsList at that same position, so the two
 * lists must line up index for index. Tapping the icon starts a PdfDownloadTask. The task shows
 * the shared progress dialog, locks the orientation and asks VigilManagerWebServicesHelper for the
 * report URL using settings from the default shared preferences. It then dismisses the dialog,
 * unlocks the orientation, and either opens the URL in a Custom Tab or shows a toast.
 */
package app.assessment.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.exceptions.NullResponseException;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.GeneralValues;
import com.pelnerel.trackitassessment.utilities.MaterialProgressDialog;
import com.pelnerel.trackitassessment.utilities.PersonDetails;
import com.pelnerel.trackitassessment.utilities.VigilManagerWebServicesHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class AssessmentListAdapter extends BaseAdapter {

    private final AppCompatActivity activity;
    /**
     * The empty list is replaced by the constructor's argument, which is kept by reference, so the
     * caller's list is what getCount and getView read.
     */
    private ArrayList<PersonDetails> people = new ArrayList<PersonDetails>();
    LayoutInflater inflater;
    SharedPreferences preferences;
    /**
     * One dialog per adapter, created in the constructor and shared by every download task this
     * adapter starts.
     */
    MaterialProgressDialog progressDialog;


    /**
     * Every helper is derived from the activity; the preferences fetched here are the ones the
     * download task later reads its web service settings from.
     */
    public AssessmentListAdapter( AppCompatActivity activity,
                                  ArrayList<PersonDetails> people) {
        this.activity = activity;
        this.people = people;
        this.inflater = LayoutInflater.from(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        progressDialog = new MaterialProgressDialog(activity);
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list is reordered.
        return position;
    }

    static class ViewHolder {
        LinearLayout rowLayout;
        TextView formName, formDate, markedEvents, recommendations, comments;
        ImageView downloadLink;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;
        if (row == null) {
            row = inflater.inflate(R.layout.employee_assessment_row, null);
            viewHolder = new ViewHolder();

            viewHolder.rowLayout = row
                    .findViewById(R.id.linearrestaurantrow2);
            viewHolder.formName = row
                    .findViewById(R.id.assessment_form_name_text);
            viewHolder.formDate = row.findViewById(R.id.date_text);
            viewHolder.markedEvents = row.findViewById(R.id.marked_Events_text);
            viewHolder.recommendations = row
                    .findViewById(R.id.recommend_text);
            viewHolder.comments = row.findViewById(R.id.comments_text);
            viewHolder.downloadLink = row.findViewById(R.id.download_link);

            row.setTag(viewHolder);
            // hold the view objects in an object, that way the don't need to be "re- 
            // found"  
        } else { 
            viewHolder = (ViewHolder) row.getTag();
        }

        // Row texts always come from people, and each one is set on every bind because a reused
        // row still holds the previous item's values.
        viewHolder.formName.setText(people.get(position).getFormName());
        viewHolder.formDate.setText(people.get(position).getFormDate());
        viewHolder.markedEvents.setText(people.get(position).getMarkedEvents());
        viewHolder.recommendations.setText(people
                .get(position).getRecommendations());
        viewHolder.comments.setText(people.get(position)
                .getComments());

        // Visibility is set on every bind, based on the assessment at that position having an
        // empty PDF link.
        if (GeneralValues.assessmentsList
                .get(position).getPdfLink().isEmpty())
            viewHolder.downloadLink.setVisibility(View.GONE);
        else
            viewHolder.downloadLink.setVisibility(View.VISIBLE);

        // Odd positions get the assessment_row colour and even ones get white, so position 0 is
        // white, 1 tinted and 2 white; both branches must set a colour because a reused row may
        // carry the other one.
        if (position % 2 != 0) {
            viewHolder.rowLayout.setBackgroundColor(this.activity.getResources()
                    .getColor(R.color.assessment_row));
        } else {
            viewHolder.rowLayout.setBackgroundColor(Color.WHITE);
        }
        
        // The listener is replaced on every bind and captures this bind's position, so a tap
        // fetches the link of the item currently shown in the row.
        viewHolder.downloadLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PdfDownloadTask().execute(GeneralValues.assessmentsList
                    .get(position).getPdfLink());
            }
        });

        return row;
    }

    /**
     * With doLock true, pins the activity to the sensor variant of its current orientation, so the
     * screen can flip 180 degrees but cannot switch between portrait and landscape while the
     * dialog is up; orientations other than portrait or landscape leave the request as it was.
     * With false, the choice goes back to the system.
     */
    private void lockOrientation(boolean doLock) {
        if (doLock) {
            switch (activity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the dialog,
     * orientation and toast are only touched there, while the network lookup runs off it.
     */
    class PdfDownloadTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Written by doInBackground and read by onPostExecute; it stays empty if the lookup
         * throws.
         */
        String pdfUrl = "";
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(progressDialog != null)
            {
                progressDialog.dismiss();
            }

            // A false result comes either from a caught exception or from a reply starting with
            // "Error", and both cases end in the same toast.
            if (success)
            {
                openPdfInBrowser(pdfUrl);
            }
            else
            {
                Toast.makeText(activity, "Unable to get report file", Toast.LENGTH_SHORT).show();
            }

            // Runs after either outcome, so the orientation lock set in onPreExecute is always
            // released.
            lockOrientation(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            // The guard avoids calling show on a dialog that is already visible, as when a second
            // tap starts another task before the first finishes.
            if(!progressDialog.isShowing())
            {
                progressDialog.show();
            }
            lockOrientation(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The single parameter is the row's PDF link, and it is passed on as the instance
                // id.
                String instanceId = params[0];
                // The URL, username and password are each read from preferences, and the string
                // resource of the same name is used when the key is absent.
                pdfUrl = VigilManagerWebServicesHelper.getPdfUrl(
                                instanceId,
                                preferences.getString("vigilManagerWebServiceURL",
                                        activity.getString(R.string.vigilManagerWebServiceURL)),
                                preferences.getString("vigilManagerWebServiceUsername",
                                        activity.getString(R.string.vigilManagerWebServiceUsername)),
                                preferences.getString("vigilManagerWebServicePassword",
                                        activity.getString(R.string.vigilManagerWebServicePassword)));
            } catch (IOException | XmlPullParserException | NullResponseException e) {
                // I/O, XML parsing and null-response failures are reported through
                // FirebasePostException and turned into a false result, so the dialog still closes
                // in onPostExecute.
                FirebasePostException.postException(e);
                return false;
            }
            // Success means only that the reply does not start with "Error"; for example, "Error:
            // not found" gives false and any other text is treated as a URL.
            return !pdfUrl.startsWith("Error");
        }
    }

    /**
     * Opens the URL in a Custom Tab with a black toolbar and a slide-in-from-right start
     * animation.
     */
    private void openPdfInBrowser(String pdfUrl)
    {
        Log.e("PDF", pdfUrl);
        androidx.browser.customtabs.CustomTabsIntent.Builder builder = null;
        builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.black));
        builder.setStartAnimations(activity, com.pelnerel.trackitassessment.R.anim.forward_enter_from_right, R.anim.forward_leave_to_back);

        builder.build().intent.setPackage("com.android.chrome");
        // The URL string is parsed as is, so a reply that is not a valid URI reaches the tab
        // unchanged.
        builder.build().launchUrl(activity, Uri.parse(pdfUrl));
    }
}

/*
 * Binds one Assessment to views found in the layout passed to the constructor: form name, assessed
 * title with ID, a status stripe, start date, counts, grade, comments and a list of grouped
 * events. The caller constructs the panel and then calls setAssessment, which stores the
 * assessment, runs bindAssessment and then loads the inner events adapter. The stored assessment
 * field is shared by bindAssessment, markAssessmentComplete and the warning dismiss handler. For a
 * SUBMIT_ERROR status a warning panel is shown; dismissing it marks the assessment COMPLETE off
 * the UI thread, then has the host reload and cancels the notification keyed by the assessment's
 * id.
 */
package app.assessment.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.assessment.host.AssessmentHost;

import com.google.android.gms.maps.MapView;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.models.AssessmentDetail;
import com.pelnerel.trackitassessment.models.AssessmentSession;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/*
 * Binds the overview of an assessment to the views of the given layout.
 */

public class AssessmentOverviewPanel {


	private TextView formNameView = null ;
	private TextView driverNameView = null ;

    private TextView assessmentDateView = null ;
    private TextView numberOfEventsView = null ;
    private TextView numberOfSessionsView = null ;
    private TextView numberOfUnassessedItemsView = null ;
    private TextView gradingHeadingView = null ;
    private TextView gradingValueView = null ;
    private TextView commentsValueView = null ;

    private ListView eventsSummaryList = null ;

    private FrameLayout mapPlaceholder = null ;
    private MapView mapView = null ;
    private View emptyView = null ;
    
    private FrameLayout assessmentStateIndicator = null ;
    
    private ViewGroup warningMessagePanel = null ;
    private TextView warningMessageView = null ;
    private ImageButton dismissWarningButton = null ;


    private Context context = null ;
    private AssessmentHost host = null ;
    /**
     * Created once in the constructor and attached to the list; setAssessment refreshes its data
     * instead of replacing it.
     */
    private final SummaryEventsAdapter eventsAdapter ;

    private Assessment assessment = null ;
    /**
     * Formats a day number, the full English month name and a four-digit year, with Locale.US
     * keeping month names in English on any device.
     */
    final private SimpleDateFormat dateFormat = new SimpleDateFormat( "dd MMMM, yyyy", Locale.US ) ;
    


    /**
     * Only looks up views by id; nothing is shown until setAssessment is called. mapPlaceholder is
     * looked up, but mapView and emptyView stay null here.
     */
    public AssessmentOverviewPanel(Context context,AssessmentHost host, ViewGroup manageExportLayer) {

    	this.context = context ;
    	this.host = host ;

        formNameView = (TextView) manageExportLayer.findViewById(R.id.formName) ;

        driverNameView = (TextView) manageExportLayer.findViewById(R.id.driverName) ;

        assessmentDateView = (TextView) manageExportLayer.findViewById(R.id.assessmentDate) ;
        numberOfEventsView = (TextView) manageExportLayer.findViewById(R.id.numberOfEvents) ;
        numberOfSessionsView = (TextView) manageExportLayer.findViewById(R.id.numberOfSessions) ;
        numberOfUnassessedItemsView = (TextView) manageExportLayer.findViewById(R.id.numberOfUnassessedItems) ;

        gradingHeadingView = (TextView) manageExportLayer.findViewById(R.id.gradingHeading) ;
        gradingValueView = (TextView) manageExportLayer.findViewById(R.id.gradingValue) ;
        commentsValueView = (TextView) manageExportLayer.findViewById(R.id.commentsValue) ;

        eventsSummaryList = (ListView) manageExportLayer.findViewById(R.id.eventsSummaryList) ;

        eventsAdapter = new SummaryEventsAdapter(this.context);

        eventsSummaryList.setAdapter(eventsAdapter);


        assessmentStateIndicator = (FrameLayout) manageExportLayer.findViewById(R.id.assessmentStateIndicator);
        warningMessagePanel = (ViewGroup) manageExportLayer.findViewById(R.id.warningMessagePanel) ;
        warningMessageView = (TextView) manageExportLayer.findViewById(R.id.warningMessage) ;
        dismissWarningButton = (ImageButton) manageExportLayer.findViewById(R.id.dismissWarningButton) ;

        mapPlaceholder = (FrameLayout) manageExportLayer.findViewById(R.id.mapPlaceholder) ;
        emptyView = null ;



    }


    @SuppressWarnings("deprecation")
	private void reloadAssessment()
    {
    	// Delegates to the host; called from hideWarningPanel(true) and after the dismiss task
    	// finishes.
    	host.reloadAssessments() ;
    }

    private void markAssessmentComplete()
    {
    	// Runs from doInBackground, so the status update happens off the UI thread.
    	AssessmentUtilities.updateAssessmentStatus(assessment, Assessment.AssessmentStatus.COMPLETE) ;
    }

    /**
     * Only the first two blocks check assessment for null; from the detail lookup on, it is read
     * unconditionally, so this must run after assessment is set, as setAssessment does.
     */
    private void  bindAssessment() {

        if(formNameView != null
                && assessment != null)
        {
        	formNameView.setText(assessment.getAssessmentForm().getFormName()) ;
        }

        String driverName = null ;
        
        if(context != null
                && assessment != null
                && driverNameView != null)
        {

        	driverName = AssessmentUtilities.getAssessmentTitle(context, assessment) ;
            driverNameView.setText(driverName) ;

        }



        // With title "Driver" and ID "42" the view shows "Driver (42)"; a blank title shows just
        // "42". If the title is null because context or the view was missing, the ID is not shown
        // at all.
        AssessmentDetail driverIDDetail = AssessmentUtilities.getAssessmentDetail(assessment, "assessed_id") ;

        if(driverIDDetail != null
    			&& driverIDDetail.getValue() != null)
        {
        	
        	String driverID = new String(driverIDDetail.getValue()) ;
        	
        	if(driverName != null)
        	{
        		if(driverName.trim().isEmpty())
        		{
        			if(driverNameView != null)
        				driverNameView.setText(driverID) ;
        		}
        		else {

					if(driverNameView != null)
						driverNameView.setText(driverName +" (" + driverID + ")");
				}
        	}
        }
        
        
        // Clears any warning left from an earlier bind; only the SUBMIT_ERROR case below shows it
        // again.
        hideWarningPanel(false) ;
        
        // INCOMPLETE and SUBMIT_ERROR get the orange stripe, RECOVERED gets blue, and any other
        // status gets green.
        switch(assessment.getAssessmentStatus())
        {
        case INCOMPLETE:
        	assessmentStateIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pine_stripe_orange_pattern)) ;

        	break;
        	
        case RECOVERED: 
        	assessmentStateIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pine_stripe_blue_pattern)) ;
        	break ;
        	
        case SUBMIT_ERROR:
        	assessmentStateIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pine_stripe_orange_pattern)) ;
        	showWarning(assessment.getSubmitError()) ;
        	break ;

        default:
        	assessmentStateIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pine_stripe_green_pattern)) ;

        	break;
        }
        
        
        Utilities.fixBackgroundRepeat(assessmentStateIndicator) ;

        // A null start date sets empty text so a recycled panel does not keep the previous date.
        if(assessment.getStartDate() != null) {

            assessmentDateView.setText(dateFormat.format(assessment.getStartDate()));

        }
        else
        {
            assessmentDateView.setText("");
        }

        numberOfEventsView.setText(String.format("%1$s events", AssessmentUtilities.countAllEvents(assessment, false))) ;
        numberOfSessionsView.setText(String.format("%1$s sessions",assessment.getAssessmentSessions().size())) ;
        numberOfUnassessedItemsView.setText(String.format("%1$s unassessed items",assessment.getUnmarkedItems().size())) ;

        /*** Update the grade section ***/

        if(assessment.getAssessmentForm().getAssessmentGrades() != null
                && !assessment.getAssessmentForm().getAssessmentGrades().isEmpty())
        {
            // Make the grade elements visible
            gradingHeadingView.setVisibility(View.VISIBLE);
            gradingValueView.setVisibility(View.VISIBLE);

            // With neither a final nor a default grade, the "not selected" string is shown.
            // Otherwise a missing final grade is copied from the form's default onto the
            // assessment itself, so this bind changes the model, not only the view.
            if(assessment.getFinalGrade() == null
                    && assessment.getAssessmentForm().getDefaultGrade() == null)
            {
                gradingValueView.setText(context.getResources().getString(R.string.gradesNotSelected));
            }
            else
            {
                if(assessment.getFinalGrade() == null)
                {
                    assessment.setFinalGrade(assessment.getAssessmentForm().getDefaultGrade());
                }

                gradingValueView.setText(assessment.getFinalGrade().getGradeDescription());
            }
        }
        else
        {
            // Reached when the form's grade list is null or empty.
            gradingHeadingView.setVisibility(View.GONE) ;
            gradingValueView.setVisibility(View.GONE) ;
        }

        /*** Update the comments section ***/

        if(assessment.getComments() == null)
        {
            // Only null gets the "no comments" text; an empty string is shown as is.
            commentsValueView.setText(context.getResources().getString(R.string.noComments));
        }
        else {

            commentsValueView.setText(assessment.getComments());

        }

    }


    /********************************************************
     * Adapters binding methods
     ********************************************************/

    
    
     private class SummaryEventsAdapter extends AssessmentItemAdapter2 {

        SummaryEventsAdapter(Context context) {
            super(context);
        }


        /**
         * Reuses the recycled row when given one, else inflates a new row. Each position holds a
         * list of events.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {

            View rowView ;

            if(row == null) {

                // inflate from The xml resource, later on we will populate its contents.
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_manageoverview_eventslist, null, false) ;

            }
            else {
                rowView = row ;
            }

            /** Populate the text views inside the row
             */
            TextView title = (TextView) rowView.findViewById(R.id.itemCount) ;
            TextView coreSkillName = (TextView) rowView.findViewById(R.id.coreSkillName) ;


            /** Set the contents
             */
            List<?> eventList = this.getEventsAt(position) ;


            // A single event leaves the count blank; three events show "3x".
            if(eventList.size() == 1)
            {
                title.setText("") ;
            }
            else
            {
                title.setText(eventList.size() + "x") ;
            }

            // A missing form item leaves the name blank rather than keeping a recycled row's old
            // text.
            if(this.getFormItem(position) != null)
            {
                coreSkillName.setText(this.getFormItem(position).getItemName());
            }
            else {
                coreSkillName.setText("");
            }

            return rowView ;
        }


    }

    /**
     * Passing true also asks the host to reload assessments after hiding the panel.
     */
    public void hideWarningPanel(boolean reload)
    {
        warningMessagePanel.setVisibility(View.GONE) ;
        if(reload)
        {
            reloadAssessment();
        }
    }

    /**
     * The assessment must be non-null, since the session loop dereferences it. It is bound to the
     * views first, then handed to the adapter; session and start dates are also printed to
     * standard output.
     */
    public void setAssessment(Assessment assessment) {

        this.assessment = assessment ;

        for(AssessmentSession s: assessment.getAssessmentSessions())
        {
            System.out.println(" ****** " + s.getSessionStartDate()) ;
        }

        System.out.println(" >>>>>>>" + this.assessment.getStartDate());

        bindAssessment() ;
        eventsAdapter.setAssessment(assessment, false);
    }

    /**
     * Each call installs a new click listener, replacing the one set by an earlier warning.
     */
    public void showWarning(String message)
    {
    	warningMessageView.setText(message);
    	warningMessagePanel.setVisibility(View.VISIBLE);
    	Utilities.fixBackgroundRepeat(warningMessagePanel) ;

    	dismissWarningButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Run on another thread
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected void onPreExecute() {

						// Runs on the UI thread before the background step, so the panel
						// disappears immediately.
						hideWarningPanel(false) ;
					}
					
					@Override
					protected Void doInBackground(Void... params) 
					{
						markAssessmentComplete() ;
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) 
					{
						// Runs on the UI thread once the status is COMPLETE: reloads through the
						// host, then cancels the notification whose id is the assessment's id.
						reloadAssessment() ;
						
						// Cancel any notification messages
						NotificationManager notificationManager = (NotificationManager) host.getActivity().getSystemService(Context.NOTIFICATION_SERVICE) ;
						notificationManager.cancel(assessment.getId());
					}
					
				}.execute() ;
				
				
	    	}
    		
        	
		});

    }




}

/*
 * Passes a loaded assessment, together with the fragment's reviewMode, to its unassessedAdapter;
 * fragment.super(object) binds this inner-class subclass to that fragment.
 */
package app.assessment.host;

import com.pelnerel.trackitassessment.models.Assessment;

class EventsRefreshCallback extends AssessmentSummaryFragment.AssessmentLoadTask {
    final AssessmentSummaryFragment summaryFragment;

    EventsRefreshCallback(AssessmentSummaryFragment fragment, Object object) {
        fragment.super(object);
        summaryFragment = fragment;
    }

    @Override
    void processAssessment(Assessment assessment) {
        summaryFragment.unassessedAdapter.populate(assessment, summaryFragment.reviewMode);
    }
}

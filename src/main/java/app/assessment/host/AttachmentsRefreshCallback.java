/*
 * Passes a loaded assessment to the fragment's detailsAdapter; fragment.super(object) binds this
 * subclass of the inner AssessmentLoadTask to that enclosing fragment instance.
 */
package app.assessment.host;

import com.pelnerel.trackitassessment.models.Assessment;

class AttachmentsRefreshCallback extends AssessmentSummaryFragment.AssessmentLoadTask {
    final AssessmentSummaryFragment summaryFragment;

    AttachmentsRefreshCallback(AssessmentSummaryFragment fragment, Object object) {
        fragment.super(object);
        summaryFragment = fragment;
    }

    @Override
    void processAssessment(Assessment assessment) {
        summaryFragment.detailsAdapter.loadDetails(assessment);
    }
}

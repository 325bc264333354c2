package app.assessment.host;

import android.animation.Animator;

import com.pelnerel.trackitassessment.models.AssessmentEvent;

/**
 * Implemented by the activity that hosts the item dialogs (AssessmentItemDialogController and
 * EventConfirmationDialog). The dialogs cast their host to this interface without a check.
 */
public interface AssessmentHostCallback {

    /**
     * The item dialog was closed without accepting. The dialog restores the root alpha itself.
     */
    void onItemDialogCancelled();

    /**
     * The item dialog was accepted. itemValue holds the typed text, "label = value" lines for
     * labelled fields, or "0" when the item has no text entry.
     */
    void onItemDialogAccepted(AssessmentEvent event, Animator animator, boolean isSelectionRecorded, String itemValue);

    /**
     * The event confirmation dialog was closed without confirming.
     */
    void onConfirmationDialogClosed();

    /**
     * The event confirmation dialog was confirmed. comments follows the same rules as itemValue
     * in onItemDialogAccepted. A task built in the dialog is already set on the event.
     */
    void onEventConfirmed(AssessmentEvent event, Animator animator, boolean isSelectionRecorded, String comments);
}

package app.assessment.ui;

import android.widget.BaseAdapter;

/**
 * Adapter class for displaying empty state. Base Adapter class
 */
public abstract class EmptyStateAdapter extends BaseAdapter {

    private boolean hidden = false;

    /**
     * @return if adapter is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden set adapter to hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Notifies so the list re-reads the count and the empty state.
        this.notifyDataSetChanged();
    }

    /**
     * If it is empty and not hidden
     * @return if ListView should show empty state
     */
    @Override
    public boolean isEmpty() {
        // A hidden adapter never reports empty, so the list shows no empty state while hidden.
        return super.isEmpty() && !isHidden();
    }
}

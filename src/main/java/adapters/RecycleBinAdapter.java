package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.Assessment;
import com.pelnerel.trackitassessment.utilities.AssessmentUtilities;

import java.util.List;

/**
 * Shows each assessment of RecycleBinActivity with its title, form, status and date; the selected
 * row (-1 for none) is highlighted. The list is kept by reference, so remove edits it in place.
 */
public class RecycleBinAdapter extends ArrayAdapter<Assessment> {

    private final LayoutInflater inflater;
    private int selectedPosition = -1;

    public RecycleBinAdapter(@NonNull Context context, @NonNull List<Assessment> assessments) {
        super(context, android.R.layout.simple_list_item_2, assessments);
        inflater = LayoutInflater.from(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The selection is cleared with the removed row, so no action applies to another one.
     */
    @Override
    public void remove(Assessment assessment) {
        super.remove(assessment);
        selectedPosition = -1;
    }

    @NonNull
    @Override
    public View getView(int position, View row, @NonNull ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Assessment assessment = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(AssessmentUtilities.getAssessmentTitle(getContext(), assessment));
        ((TextView) row.findViewById(android.R.id.text2)).setText(assessment.getAssessmentForm().getFormName() + ", "
                + assessment.getAssessmentStatus() + ", " + AssessmentUtilities.getAssessmentDate(assessment, true));
        row.setBackgroundColor(position == selectedPosition ? getContext().getResources().getColor(R.color.assessment_row) : Color.WHITE);
        return row;
    }
}

/*
 * Backs a ListView of assessment forms: each row is a manage_forms_list_item layout whose formName
 * text shows the form's name, and rows handed back by the list are reused.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentForm;

import java.util.ArrayList;

/**
 * Shows each form's name in the list of ManageFormsActivity. The list is kept by reference, so
 * remove and insert reorder it in place.
 */
public class AssessmentFormAdapter extends ArrayAdapter<AssessmentForm> {

    private final LayoutInflater inflater;

    public AssessmentFormAdapter(@NonNull Context context, @NonNull ArrayList<AssessmentForm> forms) {
        super(context, R.layout.manage_forms_list_item, forms);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row already has the layout, so only its text is replaced. Inflating with
        // attachToRoot false leaves adding the row to the list itself.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.manage_forms_list_item, parent, false);
        }
        TextView formNameView = view.findViewById(R.id.formName);
        formNameView.setText(getItem(position).getFormName());
        return view;
    }
}

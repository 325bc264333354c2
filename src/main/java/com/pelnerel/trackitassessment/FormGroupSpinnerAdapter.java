/*
 * Renders FormGroup entries for a spinner, using one row builder for both the closed view and the
 * drop-down. Each row shows the group name plus a badge: "Group" on a grey circle when the id is
 * positive, otherwise "Dept." on a blue shape.
 */
package com.pelnerel.trackitassessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerel.trackitassessment.models.FormGroup;

import java.util.ArrayList;

public class FormGroupSpinnerAdapter extends ArrayAdapter<FormGroup> {

    Context context;
    ArrayList<FormGroup> formGroups;

    private final LayoutInflater inflater;

    public FormGroupSpinnerAdapter(@NonNull Context context, @NonNull ArrayList<FormGroup> groups) {
        super(context, R.layout.item_spinner_department, groups);
        this.context = context;
        formGroups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    private View buildView(int position, View convertView, ViewGroup parentViewGroup){

        // Inflates a fresh row on every call, so no state carries over from other positions.
        View view = this.inflater.inflate(R.layout.item_spinner_department, parentViewGroup, false);
        TextView textView = view.findViewById(R.id.textImage);
        TextView itemNameTextView = view.findViewById(R.id.text);

        FormGroup formGroup = getItem(position);
        itemNameTextView.setText(formGroup.getGroupName());
        // For example, id 7 shows "Group", while id 0 or a negative id shows "Dept.".
        if (formGroup.getGroupId() > 0){
            textView.setBackground(context.getResources().getDrawable(R.drawable.drawable_grey_circle));
            textView.setText("Group");
        }else {
            textView.setBackground(context.getResources().getDrawable(R.drawable.drawable_blue_reactangle));
            textView.setText("Dept.");
        }
        return view;
    }
}

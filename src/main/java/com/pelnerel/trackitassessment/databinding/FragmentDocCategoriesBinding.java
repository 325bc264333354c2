package com.pelnerel.trackitassessment.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.trackitassessment.R;

/**
 * The binding of layout/fragment_doc_categories, as the data-binding generator makes it (written
 * here: there is no data-binding compiler in this build): a field for each view with an id.
 */
public class FragmentDocCategoriesBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView categoryList;

    protected FragmentDocCategoriesBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView categoryList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.categoryList = categoryList;
    }

    @NonNull
    public static FragmentDocCategoriesBinding bind(@NonNull View view) {
        return new FragmentDocCategoriesBinding(null, view, 0, view.findViewById(R.id.categoryList));
    }
}

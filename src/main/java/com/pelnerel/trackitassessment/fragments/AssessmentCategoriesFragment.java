package com.pelnerel.trackitassessment.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.models.AssessmentFormCategory;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;
import com.pelnerel.trackitassessment.utilities.ValueReadingForValidation;

import java.util.ArrayList;

/**
 * One page of the assessment pager: the categories of that page. Selecting a category shows its
 * items in the host AssessmentActivity. Each row shows how many mandatory items of the category
 * are still unanswered.
 */
public class AssessmentCategoriesFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_PAGE_ID = "pageId";

    /**
     * Adapters of every category list on screen, so refreshAdapters works from any instance,
     * including one that was never attached.
     */
    private static final ArrayList<ArrayAdapter<AssessmentFormCategory>> liveAdapters = new ArrayList<>();

    private int position;
    private int pageId;
    /**
     * -1 until a category is selected. selectCategory may run before the fragment has a view; the
     * selection is then applied once the list exists.
     */
    private int selectedIndex = -1;
    private boolean notifyPending = false;
    private boolean listening = false;
    private final ArrayList<AssessmentFormCategory> categories = new ArrayList<>();
    private ListView categoriesList;
    private ArrayAdapter<AssessmentFormCategory> adapter;

    public static AssessmentCategoriesFragment newInstance(int position, int pageId) {
        AssessmentCategoriesFragment fragment = new AssessmentCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_PAGE_ID, pageId);
        fragment.setArguments(args);
        fragment.position = position;
        fragment.pageId = pageId;
        return fragment;
    }

    /**
     * The pager position of this page.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Marks the category at index as selected. With notifyActivity the host shows its items.
     */
    public void selectCategory(int index, boolean notifyActivity) {
        selectedIndex = index;
        notifyPending = notifyPending || notifyActivity;
        applySelection();
    }

    /**
     * Redraws every category list on screen, so the counts of unanswered mandatory items follow
     * the answers.
     */
    public void refreshAdapters() {
        for (ArrayAdapter<AssessmentFormCategory> liveAdapter : new ArrayList<>(liveAdapters)) {
            liveAdapter.notifyDataSetChanged();
        }
    }

    private void applySelection() {
        if (categoriesList == null || selectedIndex < 0 || selectedIndex >= categories.size()) {
            return;
        }
        categoriesList.setItemChecked(selectedIndex, true);
        if (notifyPending && getActivity() instanceof AssessmentActivity) {
            notifyPending = false;
            ((AssessmentActivity) getActivity()).showCategory(position, categories.get(selectedIndex));
        }
    }

    private AssessmentPagesFragment findPagesFragment() {
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof AssessmentPagesFragment) {
                return (AssessmentPagesFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The dispatcher does not filter duplicates, so this registers once. A fragment restored
     * before the pages fragment has its view registers from onViewCreated instead.
     */
    private void listenToPages() {
        if (!listening) {
            AssessmentPagesFragment pagesFragment = findPagesFragment();
            if (pagesFragment != null && pagesFragment.getPageChangeDispatcher() != null) {
                pagesFragment.getPageChangeDispatcher().addListener(this);
                listening = true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listenToPages();
    }

    @Override
    public void onDetach() {
        AssessmentPagesFragment pagesFragment = findPagesFragment();
        if (pagesFragment != null && pagesFragment.getPageChangeDispatcher() != null) {
            pagesFragment.getPageChangeDispatcher().removeListener(this);
        }
        listening = false;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            pageId = getArguments().getInt(ARG_PAGE_ID);
        }
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("selectedIndex", selectedIndex);
        }
        categories.clear();
        if (AssessmentActivity.currentAssessment != null) {
            for (AssessmentFormPage page : AssessmentActivity.currentAssessment.getAssessmentForm().getAssessmentPages()) {
                if (page.getId() == pageId) {
                    categories.addAll(page.getAssessmentCategories());
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoriesList = new ListView(inflater.getContext());
        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<AssessmentFormCategory>(inflater.getContext(),
                android.R.layout.simple_list_item_activated_2, android.R.id.text1, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AssessmentFormCategory category = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(category.getCategoryName());
                int remaining = new ValueReadingForValidation().getCountforPage(category.getCategoryName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(remaining > 0 ? remaining + " mandatory left" : "");
                return row;
            }
        };
        categoriesList.setAdapter(adapter);
        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                selectCategory(index, true);
            }
        });
        liveAdapters.add(adapter);
        return categoriesList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listenToPages();
        applySelection();
    }

    @Override
    public void onDestroyView() {
        liveAdapters.remove(adapter);
        categoriesList = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * When the pager turns to this page, its selected category (the first one if none) is shown.
     */
    @Override
    public void onPageSelected(int page) {
        if (page == position) {
            selectCategory(selectedIndex < 0 ? 0 : selectedIndex, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * Hosts a ViewPager that shows one AssessmentCategoriesFragment per form page, together with a
 * page indicator, a page-name header and a touch-blocking overlay. loadForm hands the form's pages
 * to the PagesAdapter, which writes into the outer fragment's pages list, and binds the indicator
 * to the same page count. The pager reports page changes only to a PageChangeDispatcher. The
 * dispatcher passes them on to the indicator, the header listener and any other registered
 * listeners, but skips category fragments sitting at the last interacted page. That index is saved
 * with the instance state and restored in onCreateView, and onCreate must run first because it
 * creates the pager's adapter.
 */
package com.pelnerel.trackitassessment.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.CustomeViews.ViewPagerIndicator;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.models.AssessmentForm;
import com.pelnerel.trackitassessment.models.AssessmentFormPage;

import java.util.ArrayList;

/**
 * Fragment for providing the assessment form page layout. It contains a pager view where each page
 * in the form is represented by an assessment categories fragment.
 */
public class AssessmentPagesFragment extends Fragment {
    /**
     * Handles updates to the page title that is located above the
     * pager view contained in this fragment.
     */
    private final class PageSelectionListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Guards against the empty list set by the PagesAdapter constructor, so a selection
            // made before loadForm does nothing; otherwise position must be a valid index into
            // pages.
            if (pages.size() > 0) {
                pageNameView.setText(pages.get(position).getPageName());
                Activity activity = getActivity();
                if (activity != null) {
                    // Assumes the host is an AssessmentActivity; if its categoriesListView is
                    // null, it is left alone.
                    AdapterView categoriesView = ((AssessmentActivity) activity).categoriesListView;
                    if (categoriesView != null) {
                        // Keep the categories list in step with the selected page
                        categoriesView.setSelection(position);
                    }
                }
            }
        }
    }

    /**
     * Dispatches page change events to the registered listeners.
     */
    public class PageChangeDispatcher implements ViewPager.OnPageChangeListener {
        /**
         * Listeners kept in registration order; every event is forwarded to them in that order.
         */
        private ArrayList<ViewPager.OnPageChangeListener> listeners = null;
        /**
         * Starts at -1. It is set through the public setter or from saved state, and read by
         * onPageSelected to decide which category fragment to skip.
         */
        private int lastInteractedPage;

        public PageChangeDispatcher() {
            listeners = new ArrayList<ViewPager.OnPageChangeListener>(1);
            lastInteractedPage = -1;
        }

        public void addListener(ViewPager.OnPageChangeListener listener) {
            listeners.add(listener);
        }

        public int getLastInteractedPage() {
            return lastInteractedPage;
        }

        public void setLastInteractedPage(int pageIndex) {
            lastInteractedPage = pageIndex;
        }

        public boolean removeListener(ViewPager.OnPageChangeListener listener) {
            return listeners.remove(listener);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Example: with lastInteractedPage 2 and the pager moving to page 3, the category
            // fragment at position 2 is not called, while the one at position 3 and non-fragment
            // listeners such as the indicator are. While the index is -1, no fragment with a
            // non-negative position is skipped.
            for (ViewPager.OnPageChangeListener listener : listeners) {
                // Category fragments whose position matches the last interacted page are not notified
                if (listener instanceof AssessmentCategoriesFragment) {
                    int categoryPage = ((AssessmentCategoriesFragment) listener).getPosition();

                    if (categoryPage != lastInteractedPage) {
                        listener.onPageSelected(position);
                    }
                } else {
                    listener.onPageSelected(position);
                }

            }

        }

    }

    /**
     * Adapter for managing page fragments.
     */
    private class PagesAdapter extends FragmentPagerAdapter implements ViewPagerIndicator.PageInfoProvider {
        /**
         * True until getItem first builds the fragment for position 0; after that it stays false
         * for the life of this adapter.
         */
        private boolean firstItemPending = true;
        public PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Replaces the outer fragment's pages with an empty list, so getCount returns 0 and
            // title lookups work before loadForm is called.
            pages = new ArrayList<AssessmentFormPage>(1);
        }

        @Override
        public String getPageTitle(int position) {
            // Positions past the end, for example 3 with two pages, return an empty title instead
            // of throwing an index error.
            if (position >= pages.size()) {
                return "";
            }
            return pages.get(position).getPageName();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public AssessmentCategoriesFragment getItem(int position) {
            AssessmentCategoriesFragment instance = AssessmentCategoriesFragment.newInstance(position, pages.get(position).getId());
            // selects the first category only the first time page 0 is created
            if (firstItemPending && position == 0) {
                instance.selectCategory(0, true);
                firstItemPending = false;
            }

            return instance;
        }
        /**
         * Swaps in the new list, then notifies the adapter so the pager picks up the new page
         * count.
         */
        public void setPages(ArrayList<AssessmentFormPage> pages) {
            AssessmentPagesFragment.this.pages = pages;
            // The title listener is created in onCreateView, so before that point the header reset
            // is skipped.
            if (pageTitleListener != null) {
                // reset page name header to the first page
                pageTitleListener.onPageSelected(0);
            }
            notifyDataSetChanged();
        }
    }

    private ArrayList<AssessmentFormPage> pages = null;
    private ViewPager pagerView = null;
    private PagesAdapter pagesAdapter = null;
    private ViewPagerIndicator pageIndicator = null;
    private TextView pageNameView = null;
    private PageChangeDispatcher pageChangeDispatcher = null;
    private PageSelectionListener pageTitleListener = null;
    private ImageView disabledOverlay = null;

    /**
     * Null until onCreateView runs. Callers use it to register listeners and to read or set the
     * last interacted page.
     */
    public PageChangeDispatcher getPageChangeDispatcher() {
        return pageChangeDispatcher;
    }
    public void selectPage(int position) {
        pagerView.setCurrentItem(position, true);
    }
    public void loadForm(AssessmentForm form) {
        // Needs onCreateView to have run, because it uses the indicator and the pager. The adapter
        // receives a copy of the form's page list.
        pagesAdapter.setPages(new ArrayList<AssessmentFormPage>(form.getAssessmentPages()));

        // The indicator starts at page 0 with the full page count and receives the adapter as its
        // page info provider.
        pageIndicator.bind(0, form.getAssessmentPages().size(), pagesAdapter);
        //If there is only a single page, hide the page indicator.
        if (form.getAssessmentPages().size() == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
            // The cast assumes the pager's parent is a RelativeLayout. Setting the bottom margin
            // to 0 lets the pager extend over the space the hidden indicator still occupies.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pagerView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            pagerView.setLayoutParams(layoutParams);
        }
    }

    public void setOverlayVisible(boolean show) {
        disabledOverlay.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is created before the view exists so that onCreateView can attach it; it
        // uses the activity's support fragment manager.
        pagesAdapter = new PagesAdapter(getActivity().getSupportFragmentManager());
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.assessment_pages_fragment, container, false);
        pagerView = fragmentView.findViewById(R.id.viewPagerAssessmentPages);
        pagerView.setAdapter(pagesAdapter);

        pageIndicator = fragmentView.findViewById(R.id.viewPagerIndicator);
        pageIndicator.setArrowDrawables(getResources().getDrawable(R.drawable.indicator_prev_arrow),
                getResources().getDrawable(R.drawable.indicator_next_arrow));

        pageIndicator.setFocusedTextColor(Color.TRANSPARENT);
        pageIndicator.setUnfocusedTextColor(Color.BLACK);

        // The dispatcher is the pager's only page-change listener; the indicator and the header
        // listener are added to the dispatcher, not to the pager.
        pageChangeDispatcher = new PageChangeDispatcher();
        pageChangeDispatcher.addListener(pageIndicator);
        pagerView.setOnPageChangeListener(pageChangeDispatcher);
        // Restores the index saved under the same key in onSaveInstanceState; with no saved state
        // it stays -1.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("last-interacted-page")) {
                pageChangeDispatcher.setLastInteractedPage(savedInstanceState.getInt("last-interacted-page"));
            }
        }

        pageNameView = fragmentView.findViewById(R.id.pageName);

        pageTitleListener = new PageSelectionListener();
        pageChangeDispatcher.removeListener(pageTitleListener);
        // Registered after the indicator, so on each page change the indicator is notified before
        // the header listener.
        pageChangeDispatcher.addListener(pageTitleListener);
        disabledOverlay = fragmentView.findViewById(R.id.imageViewDisabled);
        // Consuming every touch keeps touches on the overlay from reaching the pager while the
        // overlay is shown.
        disabledOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        return fragmentView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped if onCreateView never ran, because the dispatcher is created there.
        if (pageChangeDispatcher != null) {
            outState.putInt("last-interacted-page", pageChangeDispatcher.getLastInteractedPage());
        }
        super.onSaveInstanceState(outState);
    }
}

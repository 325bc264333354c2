/*
 * Shows three single-line page titles for a ViewPager, with previous at the left, current centered
 * and next at the right, and follows the pager as its page change listener. bind stores the title
 * provider and page count and fills in the titles; the provider must be set before any title
 * update. While the pager scrolls, onPageScrolled turns its pixel offset into a signed distance
 * and picks the nearest page. It then refreshes titles and arrows, fades the center title from the
 * focused toward the unfocused color, and slides that title sideways with padding. onPageSelected
 * clears the padding so the title recenters.
 */
package com.pelnerel.trackitassessment.CustomeViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows the previous, current and next page titles of a ViewPager.
 */
public class ViewPagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    TextView currentText;
    TextView nextText;
    TextView previousText;

    LinearLayout leftContainer;
    LinearLayout rightContainer;

    ImageView leftArrow;
    ImageView rightArrow;

    /**
     * ARGB colors; the defaults are opaque black for the focused title and grey for the others.
     */
    int focusedTextColor;
    int unfocusedTextColor;

    PageInfoProvider pageInfoProvider;

    int pageCount;
    /**
     * Arrow icon width plus its 5 px gap, used by shiftCurrentText to keep the sliding title clear
     * of the arrow.
     */
    int arrowWidth;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        focusedTextColor = 0xFF000000;
        unfocusedTextColor = 0xFF888888;

        previousText = new TextView(getContext());
        currentText = new TextView(getContext());
        nextText = new TextView(getContext());

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_LEFT);

        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftContainer = new LinearLayout(getContext());
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftContainer.addView(previousText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        rightContainer.addView(nextText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(leftContainer, leftParams);
        addView(currentText, centerParams);
        addView(rightContainer, rightParams);

        previousText.setSingleLine();
        currentText.setSingleLine();
        nextText.setSingleLine();
        previousText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);


        previousText.setText("previous");
        currentText.setText("current");
        nextText.setText("next");

        nextText.setTextColor(unfocusedTextColor);
        previousText.setTextColor(unfocusedTextColor);
        // The view has no width yet, so the factor is 0 and the center title starts in the focused
        // color.
        updateTextColors(0);
    }

    int wrapOffset(int offset) {
        // Maps an offset into a range centered on zero, spanning half the width either way: with
        // width 1000, 300 stays 300 while 700 becomes -300, the distance still to go to the next
        // page.
        return (offset + getWidth() / 2) % getWidth() - getWidth() / 2;
    }

    public void bind(int startPosition, int pageCount, PageInfoProvider pageInfoProvider) {
        setPageInfoProvider(pageInfoProvider);
        this.pageCount = pageCount;
        // setText takes the previous page's index, so the start page becomes the centered title.
        setText(startPosition - 1);
        updateArrowVisibility(startPosition);
    }

    public void setArrowDrawables(Drawable left, Drawable right) {
        leftArrow = new ImageView(getContext());

        leftArrow.setImageDrawable(left);
        rightArrow = new ImageView(getContext());
        rightArrow.setImageDrawable(right);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        // Rebuilds the left side so the arrow sits before the previous title; the right arrow is
        // simply appended after the next title.
        leftContainer.removeAllViews();
        leftContainer.addView(leftArrow, iconParams);
        leftContainer.addView(previousText, iconParams);
        previousText.setPadding(5, 0, 0, 0);
        nextText.setPadding(0, 0, 5, 0);

        arrowWidth = (left.getIntrinsicWidth() + 5);
        rightContainer.addView(rightArrow, iconParams);
    }

    void updateArrowVisibility(int position) {
        // Does nothing until setArrowDrawables has created the arrows; it hides the left arrow on
        // the first page and the right arrow on the last.
        if (leftArrow!= null) {
            if (position == 0) {
                leftArrow.setVisibility(INVISIBLE);
            } else {
                leftArrow.setVisibility(VISIBLE);
            }

            if (position == pageCount - 1) {
                rightArrow.setVisibility(INVISIBLE);
            } else {
                rightArrow.setVisibility(VISIBLE);
            }
        }
    }

    void updateTextColors(int pixels) {
        // The blend weight grows with the distance scrolled and reaches 1 at a quarter of the
        // width: with width 1000, 125 px gives 0.5, an even mix of the two colors in each channel.
        float factor = getWidth() == 0 ? 0f : Math.min(1.0f, Math.abs(pixels) / (getWidth() / 4f));

        float rDiff = Color.red(unfocusedTextColor) * factor;
        float rDiff2 = Color.red(focusedTextColor) * (1.0f - factor);
        int gDiff = (int) (Color.green(unfocusedTextColor) * factor + Color.green(focusedTextColor) * (1.0f - factor));
        int bDiff = (int) (Color.blue(unfocusedTextColor) * factor + Color.blue(focusedTextColor) * (1.0f - factor));
        int aDiff = (int) (Color.alpha(unfocusedTextColor) * factor + Color.alpha(focusedTextColor) * (1.0f - factor));
        currentText.setTextColor(Color.argb(aDiff, (int) (rDiff + rDiff2), gDiff, bDiff));
    }

    void shiftCurrentText(int pixels) {
        int width = currentText.getWidth() - currentText.getPaddingLeft() - currentText.getPaddingRight();
        // Room between the title's edge and the arrow: with width 1000, a 200 px title and
        // arrowWidth 0, it is 400.
        int diff = getWidth() / 2 - width / 2 - arrowWidth;
        if (pixels > 0) {
            int constrained = Math.min(pixels, diff - getPaddingLeft() - 1);
            // Padding on one side of a centered, wrap-content view shifts its text by half that
            // padding, hence the doubling; positive offsets move the title left.
            currentText.setPadding(0, 0, constrained*2, 0);
        } else {
            int constrained = Math.max(pixels, -(diff - getPaddingRight()));
            currentText.setPadding(constrained*-2, 0, 0,0);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int pixels = wrapOffset(positionOffsetPixels);

        // adjust position for direction
        position = adjustPosition(position, pixels);
        setText(position - 1);

        updateTextColors(pixels);
        updateArrowVisibility(position);

        shiftCurrentText(pixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the shift left by shiftCurrentText so the settled title is centered.
        currentText.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setFocusedTextColor(int color) {
        focusedTextColor = color;
        updateTextColors(0);
    }

    public void setPageInfoProvider(PageInfoProvider pageInfoProvider) {
        this.pageInfoProvider = pageInfoProvider;
    }

    void setText(int position) {
        // A negative index means the current page is the first, so no previous title is shown.
        if (position < 0) {
            previousText.setText("");
        } else {
            previousText.setText(pageInfoProvider.getPageTitle(position));
        }
        currentText.setText(pageInfoProvider.getPageTitle(position + 1));
        // When the current page is the last, the next title is blanked: with 3 pages, current page
        // 2 calls setText(1), and 1 + 2 equals 3.
        if (position + 2 == pageCount) {
            nextText.setText("");
        } else {
            nextText.setText(pageInfoProvider.getPageTitle(position + 2));
        }
    }

    public void setUnfocusedTextColor(int color) {
        unfocusedTextColor = color;
        nextText.setTextColor(color);
        previousText.setTextColor(color);
        updateTextColors(0);
    }

    int adjustPosition(int position, int pixels) {
        // A negative wrapped offset means the pager is past halfway, so the next page is the one
        // nearest the center.
        if (pixels < 0) {
            return position + 1;
        }
        return position;
    }

    public interface PageInfoProvider {
        String getPageTitle(int position);
    }


}

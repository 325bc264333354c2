package com.pelnerel.trackitassessment.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's fonts to text views.
 */
public class FontUtils {

    /**
     * Sets Roboto (the system sans-serif family), keeping the bold or italic style the view
     * already has.
     */
    public static void setRobotoFont(Context context, TextView textView) {
        Typeface current = textView.getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        textView.setTypeface(Typeface.create("sans-serif", style));
    }
}

/*
 * Draws a filled circle with an outline ring behind the normal text of a TextView, taking colours
 * as colour strings and the ring width in dp. The setters only store values and draw reads them on
 * every pass, so a change shows at the next redraw. A colour left unset is 0, which Android treats
 * as fully transparent.
 */
package com.pelnerel.trackitassessment.messages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {

    int strokeColor;
    int solidColor;
    private float strokeWidth;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        solidPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int h, w;

        h = this.getHeight();
        w = this.getWidth();

        int diameter;
        // The circle fits the larger side of the view. For example, a 40x60 view gives a diameter
        // of 60 and a radius of 30, centred at (30, 30).
        diameter = Math.max(h, w);
        int radius = diameter/2;
        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(diameter / 2.0F, diameter / 2.0F, radius, strokePaint);

        // The fill circle is smaller by strokeWidth, so the first circle shows only as a ring of
        // that width. It is drawn second so that it covers the centre of the first.
        canvas.drawCircle(diameter / 2.0F, diameter / 2.0F, radius - strokeWidth, solidPaint);

        // The text is drawn last, so it sits on top of both circles.
        super.draw(canvas);
    }

    public void setSolidColor(String color) {

        this.solidColor = Color.parseColor(color);
    }

    public void setStrokeColor(String color) {
        this.strokeColor = Color.parseColor(color);
    }

    public void setStrokeWidth(int dp) {
        // Converts dp to pixels with the screen density. For example, 2 dp at density 3.0 gives 6
        // px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp * scale;
    }
}

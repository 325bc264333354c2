/*
 * Custom view that draws a g-force plot: a ring for the 0.6 range, a shaded oval for the allowed
 * limits and a dot for the current reading. onMeasure sets the radius from the smaller side and
 * builds the limit bounds. setLimits rebuilds the bounds only after that first measure, so limits
 * set earlier take effect once the view is measured. setAcceleration maps forces to pixel offsets
 * and requests a redraw.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class InertialTargetView extends View {

    private final RectF targetBounds = new RectF();
    private final Paint paint = new Paint();

    /**
     * Set by onMeasure and tells setLimits whether radius holds a measured size yet.
     */
    boolean sizeReady = false;

    private float dotX = 0f;
    private float dotY = 0f;

    private float radius = 40f;

    private float corneringLimit = 0.28f;
    private float accelerationLimit = 0.28f;
    private float brakingLimit = 0.28f;

    public InertialTargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateBounds() {
        // The ring is two thirds of the radius and stands for 0.6. With a radius of 90 the scale
        // is 100 pixels per unit, so a 0.28 limit reaches 28 pixels from the centre. Braking sets
        // the top edge and acceleration the bottom edge.
        float scale = (radius/3f*2f)/0.6f; //0.6g is the max range
        targetBounds.left = radius-(scale*corneringLimit);
        targetBounds.top = radius-(scale*brakingLimit);
        targetBounds.right = radius+(scale*corneringLimit);
        targetBounds.bottom = radius+(scale*accelerationLimit);
    }

    public void setAcceleration(float x, float y) {
        // Each axis is clamped to plus or minus 0.6 before scaling, so the dot stays inside the
        // ring. At a radius of 90, an x of 0.9 gives an offset of 60 pixels.
        dotX = x>=0?(radius/3f*2f/0.6f)*(Math.min(x,0.6f)):(radius/3f*2f/0.6f)*(Math.max(x,-0.6f));
        dotY = y>=0?(radius/3f*2f/0.6f)*(Math.min(y,0.6f)):(radius/3f*2f/0.6f)*(Math.max(y,-0.6f));

        invalidate();
    }

    public void setLimits(float cornering, float acceleration, float braking) {
        corneringLimit = cornering;
        accelerationLimit = acceleration;
        brakingLimit = braking;
        if (sizeReady) {
            updateBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        paint.setColor(Color.BLACK);
        paint.setAlpha(100);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(radius, radius, radius/3f*2f, paint);

        paint.setAlpha(20);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(targetBounds, paint);

        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        // The offsets are relative to the centre, so the radius is added to place the dot in view
        // coordinates.
        float x = dotX + radius;
        float y = dotY + radius;

        // The dot turns red outside the limit rectangle, because the edges are tested rather than
        // the oval's curve.
        if (x < targetBounds.left || x > targetBounds.right || y > targetBounds.bottom || y < targetBounds.top) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        canvas.drawCircle(x, y, 4, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the smaller side so the plot fits a square area even in a non-square view.
        radius = Math.min(getMeasuredHeight(), getMeasuredWidth())/2f;
        updateBounds();
        sizeReady = true;
    }
}

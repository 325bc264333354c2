package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PaintImageView extends AppCompatImageView {
    private final Paint paint = new Paint();
    private Canvas canvas;
    private final Path path = new Path();
    private Rect dirtyRect;


    /**
     * Stores the bitmap drawing.
     */
    private Bitmap bitmap;

    public PaintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Let the ImageView have focus
        setFocusable(true);

        // Set-up the paint
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Erases the drawing.
     */
    public void clearCanvas() {

        path.reset();
        // CLEAR wipes the backing bitmap to transparent. The path is reset first, otherwise the
        // next onDraw would paint the old stroke back into the bitmap.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
        // With no dirty rectangle, getBitmap returns null until the next touch.
        dirtyRect=null;

    }

    /**
     * Called when the image view is created or resized. We need to make the bitmap as large as the image view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int wOld, int hOld) {
        super.onSizeChanged(w, h, wOld, hOld);

        // Create an empty bitmap
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Attach the bitmap to the canvas
        canvas = new Canvas(bitmap);
    }


    /**
     * Called when the View should render the drawing. This draws the bitmap to the screen and the current path.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // First, draw the bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Now draw the contents of the current path
        canvas.drawPath(path, paint);
        // The path is also drawn into the backing bitmap so getBitmap contains the strokes. The
        // path is only reset in clearCanvas, so every frame redraws the whole path.
        this.canvas.drawPath(path, paint);

    }

    /**
     * Detects users finger movements and draws the path on screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            // The dirty rectangle is the bounding box of all touch points since the last clear.
            // Left and top ignore negative coordinates; right and bottom are clamped later in
            // getBitmap.
            if (dirtyRect == null)
                dirtyRect = new Rect(eventX, eventY, eventX, eventY);

            if (eventX < dirtyRect.left && eventX >= 0)
                dirtyRect.left = eventX;
            if (eventX > dirtyRect.right)
                dirtyRect.right = eventX;
            if (eventY < dirtyRect.top && eventY >= 0)
                dirtyRect.top = eventY;
            if (eventY > dirtyRect.bottom)
                dirtyRect.bottom = eventY;

            // Handles each of the support touch actions
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a new line in the path
                    path.moveTo(eventX, eventY);
                    // A 1 px square lets a tap without movement leave a visible dot.
                    path.addRect(eventX, eventY, eventX + 1, eventY + 1, Path.Direction.CW);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Draws line between last point and this point
                    path.lineTo(eventX, eventY);
                    // Indicates that the ImageView should be redrawn
                    invalidate();

                    break;
                case MotionEvent.ACTION_UP:
                    // Indicates that the ImageView should be redrawn
                    invalidate();


                    break;
                default:
                    // Other actions are consumed without drawing.
                    return true;
        }
        return true;

    }

    /**
     * Returns the touched area plus a 10 px margin, clamped to the bitmap, or null if nothing was
     * drawn since the last clear. On a 200x200 bitmap, touches from (5,20) to (100,80) give a crop
     * from (0,10) to (110,90), i.e. 110x80. The stored rectangle is modified in place, so each
     * call widens it again.
     */
    public Bitmap getBitmap(){

        if(dirtyRect!=null) {

            if((dirtyRect.left-10) <0)
                dirtyRect.left = 0;
            else
                dirtyRect.left -= 10;

            if((dirtyRect.top-10) <0)
                dirtyRect.top = 0;
            else
                dirtyRect.top -= 10;

            if((dirtyRect.right+10)> bitmap.getWidth() )
                dirtyRect.right = bitmap.getWidth();
            else dirtyRect.right += 10;

            if((dirtyRect.bottom + 10) > bitmap.getHeight())
                dirtyRect.bottom = bitmap.getHeight();
            else
                dirtyRect.bottom += 10;

            return  Bitmap.createBitmap(bitmap,
                    dirtyRect.left  < 0 ? 0 : dirtyRect.left,
                    dirtyRect.top  < 0 ? 0 : dirtyRect.top,
                    (dirtyRect.right - dirtyRect.left) <= ((bitmap.getWidth()) ) ? (dirtyRect.right - dirtyRect.left) : bitmap.getWidth(),
                    (dirtyRect.bottom - dirtyRect.top) <= ((bitmap.getHeight()) ) ? (dirtyRect.bottom - dirtyRect.top) : bitmap.getHeight());
        }
        return null;
    }


}

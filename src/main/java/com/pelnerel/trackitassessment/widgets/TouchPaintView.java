package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A freehand drawing surface. Strokes collect in one Path and are also drawn onto an offscreen
 * bitmap, while dirtyRect tracks the touched area for cropping.
 */
public class TouchPaintView extends View {

    private Bitmap bitmap;
    private Bitmap startBitmap;
    private Rect dirtyRect;
    private Canvas canvas;
    private final Paint paint;
    private final Path path;

    public TouchPaintView(Context context, AttributeSet attrs) {

        super(context, attrs);

        paint = new Paint();
        path = new Path();

        setFocusable(true);
        setBackgroundColor(Color.WHITE);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Needs onSizeChanged to have run first, because canvas is null until then. Clearing the
     * bounds makes getBitmap return null until the next touch.
     */
    public void clearCanvas() {

        path.reset();

        canvas.drawColor(Color.WHITE);

        dirtyRect = null;

        invalidate();
    }

    /**
     * Returns null when nothing has been touched or set since construction or the last clear.
     */
    public Bitmap getBitmap() {

        // rect is the same object as dirtyRect, so the expansion below is stored in dirtyRect
        // itself.
        Rect rect = dirtyRect;
        if ( dirtyRect != null ) {

            // Expand bounds by 10 pixels, clamped to the bitmap
            int exp = 10;
            // For example, on a 100x100 bitmap the bounds (5,20)-(95,40) become (0,10)-(100,50),
            // giving a 100x40 crop.
            rect.left = rect.left - exp < 0 ? 0 : rect.left - exp;
            rect.top = rect.top - exp < 0 ? 0 : rect.top - exp;
            rect.right = rect.right + exp > bitmap.getWidth() ? bitmap.getWidth() : rect.right + exp;
            rect.bottom = rect.bottom + exp > bitmap.getHeight() ? bitmap.getHeight() : rect.bottom + exp;

            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                    dirtyRect.left >= 0 ? dirtyRect.left : 0, dirtyRect.top >= 0 ? dirtyRect.top : 0,
                    (dirtyRect.right - dirtyRect.left) <= bitmap.getWidth() ? (dirtyRect.right - dirtyRect.left)
                            : bitmap.getWidth(),
                    (dirtyRect.bottom - dirtyRect.top) <= bitmap.getHeight() ? (dirtyRect.bottom - dirtyRect.top)
                            : bitmap.getHeight());

            return croppedBitmap;
        }

        return null;
    }

    /**
     * Starts from an earlier drawing: it is drawn at the top left once the view has its size, and
     * getBitmap returns it with the strokes added.
     */
    public void setBitmap(Bitmap drawing) {
        startBitmap = drawing;
        dirtyRect = new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
    }

    /**
     * Draws the stored bitmap and the current path, and records the path on the bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.drawPath(path, paint);
        // Drawing the path into the bitmap's canvas as well lets getBitmap see the strokes.
        this.canvas.drawPath(path, paint);
    }

    /**
     * This is called during layout when the size of this view has changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is recreated at the new size, so earlier strokes are dropped; a drawing given
        // to setBitmap is drawn again.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
        if (startBitmap != null) canvas.drawBitmap(startBitmap, 0, 0, null);
    }

    /*
     * Called when a touch event is received on the view. These are
     * processed as single-touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float eventX = event.getX();
        float eventY = event.getY();

        // Update dirtyRect
        int x = (int) eventX;
        int y = (int) eventY;

        if ( dirtyRect == null ) {

            // The first event starts a zero-size rect at the touch point. Left and top never go
            // below 0. Right and bottom are clamped only in getBitmap.
            dirtyRect = new Rect(x, y, x, y);
        }
        else {

            if ( x < dirtyRect.left && x >= 0 ) {

                dirtyRect.left = x;
            }

            if ( x > dirtyRect.right ) {

                dirtyRect.right = x;
            }

            if ( y < dirtyRect.top && y >= 0 ) {

                dirtyRect.top = y;
            }

            if ( y > dirtyRect.bottom ) {

                dirtyRect.bottom = y;
            }
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                path.moveTo(x, y);
                // A 1x1 rect makes a tap without movement leave a visible dot.
                path.addRect(x, y, x + 1, y + 1, Path.Direction.CW);
                return true;

            case MotionEvent.ACTION_MOVE:

                // Track points as they are delivered, without smoothing.
                path.lineTo(x, y);
                break;

            case MotionEvent.ACTION_UP:

                break;

            // Other actions are consumed without a redraw.
            default:

                return true;
        }

        invalidate();
        return true;
    }
}

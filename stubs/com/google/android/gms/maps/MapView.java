// Stand-in for Google Maps' MapView (see GoogleMap): a plain view of the map's markers around its
// camera (no tiles), on a flat projection of 256 * 2^zoom pixels to 360 degrees. A tap on a marker
// clicks it (without a listener that takes the click, its info window opens); pressing a draggable
// marker and moving drags it; moving elsewhere pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final int MARKER_RADIUS = 16;
    private final GoogleMap map = new GoogleMap(getContext(), this::invalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private Marker pressed;
    private CameraPosition cameraAtDown;
    private boolean moved;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        paint.setTextSize(28);
    }

    /** Hands the map over on the main thread, after the caller returns, as the real map does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * These lifecycle calls do nothing here, unlike Google Maps' MapView, which needs them
     * forwarded to show, pause and release the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2f + (point.longitude - map.getCameraPosition().target.longitude) * pixelsPerDegree());
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2f - (point.latitude - map.getCameraPosition().target.latitude) * pixelsPerDegree());
    }

    private LatLng shifted(LatLng from, float dx, float dy) {
        return new LatLng(from.latitude - dy / pixelsPerDegree(), from.longitude + dx / pixelsPerDegree());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            float x = screenX(marker.getPosition());
            float y = screenY(marker.getPosition());
            Drawable icon = marker.getIconResource() != 0 ? getContext().getDrawable(marker.getIconResource()) : null;
            if (icon != null) {
                icon.setBounds((int) x - 24, (int) y - 48, (int) x + 24, (int) y);
                icon.draw(canvas);
            } else {
                paint.setColor(marker.getColor());
                canvas.drawCircle(x, y, MARKER_RADIUS, paint);
            }
            if (marker.isInfoWindowShown()) {
                drawInfoWindow(canvas, marker, x, y);
            }
        }
    }

    /** The adapter's view when it gives one, otherwise the marker's title and snippet, above the marker. */
    private void drawInfoWindow(Canvas canvas, Marker marker, float x, float y) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        canvas.save();
        canvas.translate(x - window.getMeasuredWidth() / 2f, y - MARKER_RADIUS * 3 - window.getMeasuredHeight());
        window.draw(canvas);
        canvas.restore();
    }

    /** The marker drawn last (on top) within reach of the point, or null. */
    private Marker markerAt(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y) <= MARKER_RADIUS * 3) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = markerAt(downX, downY);
                cameraAtDown = map.getCameraPosition();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                // A draggable marker follows any move past the touch slop here, while Google Maps
                // starts a drag only after a long press.
                if (pressed != null && pressed.isDraggable()) {
                    if (!moved && map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragStart(pressed);
                    }
                    pressed.setPosition(shifted(map.getCameraPosition().target, event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(pressed);
                    }
                } else if (pressed == null) {
                    map.moveCamera(new CameraPosition(shifted(cameraAtDown.target, -dx, -dy), cameraAtDown.zoom, cameraAtDown.tilt), !moved,
                            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                }
                moved = true;
                return true;
            // A plain tap on empty map does nothing here, where Google Maps closes the open info
            // window.
            case MotionEvent.ACTION_UP:
                if (pressed != null && moved && pressed.isDraggable()) {
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(pressed);
                    }
                } else if (pressed == null && moved) {
                    map.cameraIdle();
                } else if (pressed != null && !moved
                        && (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(pressed))) {
                    // Only the info window opens here; Google Maps' default for an unconsumed
                    // click also moves the camera to the marker.
                    pressed.showInfoWindow();
                }
                pressed = null;
                return true;
            // Other actions, such as a second finger going down or up, fall through here, so there
            // is no pinch zoom or rotation as on Google Maps.
            default:
                return super.onTouchEvent(event);
        }
    }
}

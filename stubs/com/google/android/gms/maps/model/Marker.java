// Stand-in for Google Maps' Marker (see GoogleMap): a pin on the stand-in map, redrawn on change.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class Marker {
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker, which passes how to redraw the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** The drawable of the marker's icon, or 0 for a dot of {@link #getColor()}. */
    public int getIconResource() {
        return icon.resourceId;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{icon.hue, 1f, 0.8f});
    }
}

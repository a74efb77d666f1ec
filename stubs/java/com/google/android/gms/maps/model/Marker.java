// Stand-in for Google Play services' Marker (the map host isn't available here): the marker's state, kept by its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Keeps a marker's state in fields; remove takes it off its map's list.
 */
public class Marker {
    private final List<Marker> map;
    private LatLng position;
    private String title;
    private String snippet;
    private float zIndex;
    private boolean visible;
    private boolean infoWindowShown;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        zIndex = options.getZIndex();
        visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    /**
     * This stub ignores the icon, unlike the Maps SDK, which draws the marker with it.
     */
    public void setIcon(BitmapDescriptor icon) {}
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void showInfoWindow() { infoWindowShown = true; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}

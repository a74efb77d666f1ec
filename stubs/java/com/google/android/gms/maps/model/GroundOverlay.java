// Stand-in for Google Play services' GroundOverlay (the map host isn't available here): the overlay's state, kept by its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Holds an overlay's settings taken from its options, with its position falling back to the
 * bounds' centre; remove drops it from the list its map passed in.
 */
public final class GroundOverlay {
    private final List<GroundOverlay> map;
    private final boolean clickable;
    private BitmapDescriptor image;
    private LatLng position;
    private float width;
    private float height;
    private float bearing;
    private boolean visible;
    private Object tag;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
        this.map = map;
        clickable = options.isClickable();
        image = options.getImage();
        position = options.getLocation() != null ? options.getLocation() : options.getBounds().getCenter();
        width = options.getWidth();
        height = options.getHeight();
        bearing = options.getBearing();
        visible = options.isVisible();
    }

    public void setImage(BitmapDescriptor image) { this.image = image; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** Keeps the ratio of width to height where both are known. */
    public void setDimensions(float width) {
        if (this.width > 0 && height > 0) height = height * width / this.width;
        this.width = width;
    }

    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isClickable() { return clickable; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { map.remove(this); }
}

// Stand-in for Google Play services' Polygon (the map host isn't available here): the polygon's state, kept by its map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Keeps points, fill colour and tag in fields; the other getters read the options it was built
 * from.
 */
public final class Polygon {
    private final List<Polygon> map;
    private final PolygonOptions options;
    private List<LatLng> points;
    private int fillColor;
    private Object tag;

    public Polygon(PolygonOptions options, List<Polygon> map) {
        this.map = map;
        this.options = options;
        points = options.getPoints();
        fillColor = options.getFillColor();
    }

    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> points) { this.points = points; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getStrokeColor() { return options.getStrokeColor(); }
    public float getZIndex() { return options.getZIndex(); }
    public boolean isClickable() { return options.isClickable(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { map.remove(this); }
}

// Stand-in for Google Play services' Polyline (the map host isn't available here): the line's state, kept by its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }
    public int getColor() { return options.getColor(); }
    public float getZIndex() { return options.getZIndex(); }
    public void remove() { map.remove(this); }
}

// Stand-in for Google Play services' TileOverlay (the map host isn't available here): keeps the tiles its provider gave.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {
    private final List<TileOverlay> map;
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private float transparency;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        tileProvider = options.getTileProvider();
        transparency = options.getTransparency();
        visible = options.isVisible();
    }

    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    public boolean isVisible() { return visible; }
    public void remove() { map.remove(this); }

    // Stand-in only: the map asks for a tile once; a null answer (not ready yet) is asked again later.
    public Tile load(int x, int y, int zoom) {
        return tiles.computeIfAbsent(zoom + "/" + x + "/" + y, key -> tileProvider.getTile(x, y, zoom));
    }

    public Map<String, Tile> getTiles() { return tiles; }
}

// Stand-in for Google Play services' Projection (the map host isn't available here): Web Mercator from the camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    /**
     * The camera target sits at the centre of the view less its padding (left, top, right, bottom); the world is
     * 256 dp wide at zoom 0 and doubles with each zoom level.
     */
    Projection(CameraPosition camera, int width, int height, float density, int[] padding) {
        double world = worldSize(camera.zoom, density);
        double left = x(camera.target.longitude) * world - (padding[0] + width - padding[2]) / 2.0;
        double top = y(camera.target.latitude) * world - (padding[1] + height - padding[3]) / 2.0;
        double west = longitude(left / world), east = longitude((left + width) / world);
        if (width >= world) { west = -180; east = Math.nextDown(180.0); }
        LatLng farLeft = new LatLng(latitude(top / world), west), farRight = new LatLng(latitude(top / world), east);
        LatLng nearLeft = new LatLng(latitude((top + height) / world), west);
        LatLng nearRight = new LatLng(latitude((top + height) / world), east);
        visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    public VisibleRegion getVisibleRegion() { return visibleRegion; }

    static double worldSize(float zoom, float density) { return 256 * density * Math.pow(2, zoom); }

    /** Mercator x and y of a longitude and a latitude, each from 0 to 1 (y grows southwards). */
    static double x(double longitude) { return (longitude + 180) / 360; }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) { return x * 360 - 180; }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
    }
}

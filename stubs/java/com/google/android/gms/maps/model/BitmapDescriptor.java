// Stand-in for Google Play services' BitmapDescriptor (the map host isn't available here): keeps the image it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String path;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, String path, float hue) {
        this.bitmap = bitmap;
        this.path = path;
        this.hue = hue;
    }

    // Stand-in only: the image, as a bitmap, a file path or the hue of the default marker.
    public Bitmap getBitmap() { return bitmap; }
    public String getPath() { return path; }
    public float getHue() { return hue; }
}

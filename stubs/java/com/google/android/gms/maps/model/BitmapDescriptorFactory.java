// Stand-in for Google Play services' BitmapDescriptorFactory (the map host isn't available here): the descriptors are plain handles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(); }

    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(); }

    public static BitmapDescriptor fromPath(String absolutePath) { return new BitmapDescriptor(); }
}

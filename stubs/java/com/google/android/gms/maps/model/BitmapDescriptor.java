// Stand-in for Google Play services' BitmapDescriptor (the map host isn't available here): an image handle that only
// the renderer, which isn't here, would draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}

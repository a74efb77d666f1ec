// Stand-in for Google Play services' MapsInitializer (the map host isn't available here): the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) { return ConnectionResult.SUCCESS; }
}

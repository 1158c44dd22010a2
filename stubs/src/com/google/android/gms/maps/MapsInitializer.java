// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the only served version
// needs AndroidX fragments and Google Play services on the device, which this build has neither of.
// It keeps the map state the app works with (markers, listeners, camera) without drawing tiles.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the maps classes before a map exists.
 */
public final class MapsInitializer {
    /** Result code of a successful initialisation (ConnectionResult.SUCCESS in the real API). */
    private static final int SUCCESS = 0;

    /**
     * The stand-in has no renderer or remote service to load, so it is always ready.
     */
    public static int initialize(Context context) {
        return SUCCESS;
    }
}

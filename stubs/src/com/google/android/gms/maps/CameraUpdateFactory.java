// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the only served version
// needs AndroidX fragments and Google Play services on the device, which this build has neither of.
// It keeps the map state the app works with (markers, listeners, camera) without drawing tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}

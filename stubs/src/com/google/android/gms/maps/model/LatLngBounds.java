// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the only served version
// needs AndroidX fragments and Google Play services on the device, which this build has neither of.
// It keeps the map state the app works with (markers, listeners, camera) without drawing tiles.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle; the app only collects points for one and never builds it.
 */
public final class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            // Discards the point, unlike the real builder, which widens the bounds.
            return this;
        }
    }
}

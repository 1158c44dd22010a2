// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the only served version
// needs AndroidX fragments and Google Play services on the device, which this build has neither of.
// It keeps the map state the app works with (markers, listeners, camera) without drawing tiles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker icon.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Not in the Maps API, whose BitmapDescriptor exposes no bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

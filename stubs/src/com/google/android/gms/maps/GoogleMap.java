// Stand-in for the Google Maps Android API (com.google.android.gms.maps): the only served version
// needs AndroidX fragments and Google Play services on the device, which this build has neither of.
// It keeps the map state the app works with (markers, listeners, camera) without drawing tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment: holds its markers, camera position and listeners. With the
 * my-location layer on, it follows the device's location providers and reports each fix to the
 * OnMyLocationChangeListener.
 */
public class GoogleMap {

    private final Context context;
    /**
     * Backs the public markers list, which the Maps API's GoogleMap does not have; tests read back
     * the added markers through it.
     */
    private final List<Marker> markerList = new ArrayList<>();
    /** The markers added to the map, in the order they were added (read-only). */
    public final List<Marker> markers = Collections.unmodifiableList(markerList);

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markerList.add(marker);
        return marker;
    }

    /** Takes every marker off the map. */
    public void clear() {
        markerList.clear();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the new position, where the real map animates the camera over time.
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Does nothing here; the real map shows or hides its traffic layer.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * Turns the my-location layer on or off. On: the last known fix of each enabled provider is
     * reported, then every new one, from the providers the granted location permission covers.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    final Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                locationListener.onLocationChanged(last);
                            }
                        });
                    }
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // A provider the granted permission does not cover (GPS with coarse only) is skipped.
                }
            }
        } else {
            locationManager.removeUpdates(locationListener);
        }
        myLocationEnabled = enabled;
    }

    /**
     * A tap on the marker: the click listener gets it first; when there is none or it does not
     * consume the click, the camera centres on the marker. Returns whether the listener consumed it.
     */
    public boolean clickMarker(Marker marker) {
        // Not in the Maps API, which calls this on a real tap; when the click is not consumed, the
        // real map also opens the marker's info window, while this only centres the camera.
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt);
        return false;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /**
     * Supplies the view of a marker's info window: getInfoWindow for the whole window, or null to
     * keep the default frame filled by getInfoContents.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}

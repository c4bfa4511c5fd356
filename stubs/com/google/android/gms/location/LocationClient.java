/*
 * Stand-in for Google Play Services' LocationClient (not served by any registry), backed by
 * Android's LocationManager and its GPS and network providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private LocationListener listener;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /**
     * This stub calls onConnected at once, on the caller's thread, before connect returns; the
     * Play Services LocationClient connects in the background and calls onConnected later.
     */
    public void connect() {
        callbacks.onConnected(null);
    }

    public void disconnect() {
        if (listener != null) {
            manager.removeUpdates(listener);
            listener = null;
        }
        callbacks.onDisconnected();
    }

    /** The newest last known fix of the two providers, or null. */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void requestLocationUpdates(LocationListener listener) {
        this.listener = listener;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }
}

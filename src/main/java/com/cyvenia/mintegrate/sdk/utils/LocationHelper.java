package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * @hide
 */
public class  LocationHelper implements LocationListener {

    private static final String TAG = "LocationUtil";

    private static final long NO_MIN_TIME_MS = 0;

    /**
     * The period between two successive updates in milliseconds.
     */
    private static final long UPDATE_INTERVAL_MS = 1000 * 2;

    /**
     * Time (in milliseconds) to wait for any location provider.
     */
    public static final int DEFAULT_DELAY_MS = 1000;

    private LocationManager locationManager = null;

    /**
     * Last resolved location
     */
    private static Location lastLocation;

    /**
     * Whether the GPS location provider is enabled or not.
     */
    private boolean gpsEnabled = false;

    /**
     * Whether the Cell ID location provider is enabled or not.
     */
    private boolean networkEnabled = false;

    /**
     * onDelay receives DEFAULT_DELAY_MS when a sale starts without GPS. onLocation receives every
     * fix that gets stored.
     */
    public interface LocationCallback {
        void onLocation(Location location);
        void onDelay(int timeOut);
    }

    private LocationCallback callback;
    private Context context;
    /**
     * Initializes and configures Location objects.
     *
     * @param context  to use
     * @param callback to use
     */
    public LocationHelper(Context context, LocationCallback callback) {
        super();

        this.context = context;
        this.callback = callback;

        locationManager = (LocationManager) this.context.
                getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // This is only a snapshot. isGpsEnabled() reads the provider state again on every call.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Removes active location updates.
     */
    public void stopUpdates() {
        // Unregisters this listener from both providers that requestUpdates registered.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
    /**
     * Gets location data from the associated location providers.
     * The provided LocationCallback callback is called
     * if valid location data is available.
     */
    @SuppressWarnings({"ResourceType", "MissingPermission"})
    public void requestUpdates(boolean isOnSaleTransaction) {

        try {
            // Only sale transactions without GPS get the delay notice, and it is sent before any
            // provider is registered.
            if (!isGpsEnabled() && isOnSaleTransaction) {
                callback.onDelay(DEFAULT_DELAY_MS);
            }

            // Network is registered and read first, then GPS, so a cached GPS fix replaces a
            // cached network fix and the callback can fire twice. A distance of 0 means updates
            // depend only on the 2000 ms interval.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL_MS,
                        0, this);

                if (locationManager != null) {
                    storeLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                    // lastLocation is static and keeps its old value when the provider has no cached
                    // fix, so this may report a fix stored earlier or by another instance.
                    if (getLastLocation() != null && callback != null) {
                        callback.onLocation(lastLocation);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

             locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS,
                    0, this);

            if (locationManager != null) {
                storeLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                if (getLastLocation() != null && callback != null) {
                    callback.onLocation(lastLocation);
                }
            }

        } catch (Exception e) {
            // Any failure is only printed, including a SecurityException when location permission
            // is missing. If the network step throws, GPS is still registered.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Without a callback, incoming fixes are not stored either.
        if (callback != null) {
            storeLocation(location);
            callback.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * A null fix never overwrites the previous one.
     */
    private void storeLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * Shared by all instances. It stays null until some instance stores a fix.
     */
    public static Location getLastLocation() {
        return LocationHelper.lastLocation;
    }

    public boolean isGpsEnabled() {
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gpsEnabled;
    }
}

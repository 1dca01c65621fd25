package com.ixderex.module.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.ixderex.MyApplication;
import com.ixderex.module.gps.trans.GpsXYZ;

/**
 * Receives positions from Android's LocationManager (GPS and network providers) once the app may
 * use location, and keeps the newest one.
 * <p>
 * Callers always get a position. Without a fix the last known location of the providers is
 * used; failing that, 0,0. Only a real fix carries a Location (GpsXYZ.getLocation()).
 */
public class GpsReceiver implements LocationListener {

    private static GpsReceiver instance;

    private Context context;
    private boolean started;
    private Location lastLocation;

    public static synchronized GpsReceiver getInstance() {
        if (instance == null) {
            instance = new GpsReceiver();
        }
        return instance;
    }

    /**
     * Starts listening to the GPS and network providers. A null context means the application.
     * Without the location permission nothing is registered, and a later call tries again.
     */
    public synchronized void start(Context context) {
        this.context = context != null ? context.getApplicationContext() : MyApplication.getInstance();
        if (started || !isPermitted()) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest fix, or the newest last known location of the providers; null when there is none.
     */
    public synchronized Location getLastLocation() {
        if (lastLocation == null && context != null && isPermitted()) {
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : manager.getAllProviders()) {
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                        lastLocation = known;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastLocation;
    }

    /**
     * The current position in WGS84, never null.
     */
    public GpsXYZ getLastLocalLocation() {
        return getLastLocation(getLastLocation());
    }

    /**
     * The given fix as a GpsXYZ; without one, 0,0.
     */
    public GpsXYZ getLastLocation(Location location) {
        if (location == null) {
            return new GpsXYZ(0, 0);
        }
        return new GpsXYZ(location);
    }

    private boolean isPermitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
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
}

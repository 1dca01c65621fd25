package com.ixderex.module.gps.trans;

import android.location.Location;

import com.ixderex.entity.Dot;

/**
 * A position in WGS84: x is the longitude, y the latitude, z the altitude. It carries the Android
 * Location it came from, or none when it is not a real fix (see GpsReceiver).
 */
public class GpsXYZ {
    private double x;
    private double y;
    private double z;
    private Location location;

    public GpsXYZ(Location location) {
        this.location = location;
        this.x = location.getLongitude();
        this.y = location.getLatitude();
        this.z = location.getAltitude();
    }

    public GpsXYZ(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * The fix behind this position; null when there was none.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * "x,y", e.g. "118.78,32.04".
     */
    public String toXY() {
        return x + "," + y;
    }

    public Dot convertToDot() {
        return new Dot(x, y);
    }
}

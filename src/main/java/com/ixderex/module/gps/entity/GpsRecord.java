package com.ixderex.module.gps.entity;

import com.esri.core.geometry.Point;

/**
 * One point of a recorded track, as the track service returns it (Gson target). lon and lat are in
 * the spatial reference the request asked for with outSR, so they are map coordinates.
 */
public class GpsRecord {
    public double lon;
    public double lat;
    /**
     * Unix time of the fix.
     */
    public long timeStamp;

    public Point toPoint() {
        return new Point(lon, lat);
    }
}

package com.ixderex.module.gis;

/**
 * The satellite imagery of the same tile grid as GoogleMapLayer (Web Mercator, 256 px tiles):
 * only the tile kind differs.
 */
public class GoogleSatelliteMapLayer extends GoogleMapLayer {

    public GoogleSatelliteMapLayer() {
        super();
        lyrs = "s";
    }
}

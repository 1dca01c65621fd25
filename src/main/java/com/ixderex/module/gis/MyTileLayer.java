/*
 * Tiled layer that reads a tile cache from the service at the given URL under its own 12-level
 * scheme: 512-pixel tiles, origin (-5123200, 10002100), 96 dpi and WKID 102113. The constructor
 * sets these values and then schedules initLayer on the service executor. With a nonzero ID,
 * initLayer installs the spatial reference, a fixed full extent and the tile info before the
 * superclass finishes. getTile maps a level, column and row to a cache URL.
 */
package com.ixderex.module.gis;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class MyTileLayer extends TiledServiceLayer {
    private int minLevel = 0;
    private int maxLevel = 11;
// Scales
    private double[] scales = {
    		250000,
    		125000,
    		64000,
    		32000,
    		16000,
    		8000,
    		4000,
    		2000,
    		1000,
    		750,
    		500,
    		250
    };
    
    // Resolutions
    private double[] resolutions = {
    		66.1459656252646,
    		33.0729828126323,
    		16.9333672000677,
    		8.46668360003387,
    		4.23334180001693,
    		2.11667090000847,
    		1.05833545000423,
    		0.529167725002117,
    		0.264583862501058,
    		0.198437896875794,
    		0.132291931250529,
    		0.0661459656252646
    };


    private Point origin;
    private int dpi;

    private int tileWidth;
    private int tileHeight;

    public MyTileLayer(String url) {
        super(url);

        // Initialize
        this.origin = new Point(-5123200, 10002100);
        this.dpi = 96;
        this.tileWidth = 512;
        this.tileHeight = 512;

        init();
    }

    private void init() {

        try {
            this.getServiceExecutor().submit(new Runnable() {
                public void run() {
                    initLayer();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e("Google Map Layer", "initialization of the layer failed.", e);
        }
    }

    @Override
    protected byte[] getTile(int level, int col, int row) throws Exception {
        // Requests outside levels 0..11 return an empty tile; 11 is the last index of the scale
        // arrays.
        if(level > this.maxLevel || level < this.minLevel) {
            return new byte[0];
        }

        // 下载瓦片时才用到
        String url = getUrl() + "/tile/" + level + "/" + row + "/" + col;
        // The path is level, then row, then column. For example, level 2, column 7, row 3 fetches
        // <url>/tile/2/3/7.
        return com.esri.core.internal.io.handler.a.a(url, (Map) null);
    }  

    @Override
    protected void initLayer() {

        if(getID() == 0) {

            this.nativeHandle = create();

            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));

        } else {  
            setDefaultSpatialReference(SpatialReference.create(102113));
            setFullExtent(new Envelope(489370.907352, 3306529.1753, 526073.710041, 3332212.693));
            
            // The scales do not step evenly (64000 follows 125000, and 750 sits between 1000 and
            // 500), so scales and resolutions must stay index-aligned. Each resolution is about
            // scale × 0.0254 / 96; for example, 1000 gives 0.2646. A level-0 tile spans 66.146 ×
            // 512 ≈ 33867 units.
            TileInfo tileInfo = new TileInfo(this.origin, this.scales, this.resolutions, this.scales.length, this.dpi, this.tileWidth, this.tileHeight);
            
            setTileInfo(tileInfo);

            super.initLayer();
        }
    }
}

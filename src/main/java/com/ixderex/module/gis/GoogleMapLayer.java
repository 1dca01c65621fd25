/*
 * Tiled layer that fetches Google-style map tiles under a fixed Web Mercator scheme of 21 levels
 * with 256-pixel tiles at 96 dpi. The constructor fills the tiling fields and then schedules
 * initLayer on the service executor. With a nonzero ID, initLayer installs WKID 102100, a full
 * extent and the tile info before the superclass finishes. getTile turns a level, column and row
 * into a request URL on one of three hosts.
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

public class GoogleMapLayer extends TiledServiceLayer {
    private int minLevel = 0;
    private int maxLevel = 20;
    /**
     * Tiles are spread across these hosts, and getTile picks one from the level, column and row.
     */
    private String[] subDomains = {"mt1", "mt2", "mt3"};//Google RoadMaps
    /**
     * Value of the lyrs query parameter; it is protected, so subclasses can set a different value.
     */
    protected String lyrs = "m@225000000";
 // Scales
    private double[] scales = {
    		591657527.591555,
    		295828763.795777,
    		147914381.897889,
    		73957190.948944,
    		36978595.474472,
    		18489297.737236,
    		9244648.868618,
    		4622324.434309,
    		2311162.217155,
    		1155581.108577, 
    		577790.554289, 
    		288895.277144, 
    		144447.638572,
    		72223.819286,
    		36111.909643,
    		18055.954822,
    		9027.977411,
    		4513.988705,
    		2256.994353,
    		1128.497176,
    		564.248588
    };
    
    // Resolutions
    private double[] resolutions = {
    		156543.03392800014,
    		78271.51696399994,
    		39135.75848200009,
    		19567.87924099992,
    		9783.93962049996,
    		4891.96981024998,
    		2445.98490512499,
    		1222.992452562495,
    		611.49622628138,
    		305.748113140558,
    		152.874056570411,
    		76.4370282850732,
    		38.2185141425366,
    		19.1092570712683,
    		9.55462853563415,
    		4.77731426794937,
    		2.388657133974685,
    		1.1943285668550503,
    		0.5971642835598172,
    		0.29858214164761665,
    		0.1492910708238085
    };


    /**
     * Top-left corner of the Web Mercator square. At the level-0 resolution of 156543.034, one
     * 256-pixel tile spans about 40075017 units, twice 20037508.34, so level 0 is a single tile
     * covering the world.
     */
    private Point origin;
    private int dpi;

    private int tileWidth;
    private int tileHeight;

    /**
     * origin, dpi and the tile size are set before init() schedules initLayer, which reads them.
     */
    public GoogleMapLayer() {
        super(true);

        // Initialize
        this.origin = new Point(-20037508.342787, 20037508.342787);
        this.dpi = 96;
        this.tileWidth = 256;
        this.tileHeight = 256;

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
            // If the executor refuses the job, the failure is only logged and the layer is never
            // configured.
            Log.e("Google Map Layer", "initialization of the layer failed.", e);
        }
    }

    @Override
    protected byte[] getTile(int level, int col, int row) throws Exception {
        // Levels outside 0..20 return an empty tile instead of making a request.
        if(level > this.maxLevel || level < this.minLevel) {
            return new byte[0];
        }

        // 下载瓦片时才用到
        String url = new StringBuilder()
                .append("http://")
                .append(subDomains[(level + col + row) % subDomains.length])
                .append(".google.cn/vt/lyrs=").append(lyrs).append("&hl=zh-CN&gl=CN&src=app&x=").append(col)
                .append("&y=").append(row)
                .append("&z=").append(level)
                .append("&s=Ga")
                .toString();
         
        // The host index is (level + col + row) % 3. For example, level 3, column 5, row 2 gives
        // 10 % 3 = 1, which is host mt2. The x, y and z parameters carry the column, row and
        // level.
        return com.esri.core.internal.io.handler.a.a(url, (Map) null);
    }  

    @Override
    protected void initLayer() {

        // When the ID is 0, only the native handle is created and a status is reported; the tiling
        // setup below runs only for a nonzero ID.
        if(getID() == 0) {

            this.nativeHandle = create();

            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));

        } else {

            // WKID 102100 is Web Mercator, which matches the origin and resolutions above.
            setDefaultSpatialReference(SpatialReference.create(102100));
            setFullExtent(new Envelope(-22041257.773878, -32673939.6727517, 22041257.773878, 20851350.0432886));

            // scales.length (21) is passed as the level count, so scales and resolutions must stay
            // the same length and index-aligned, with maxLevel 20 as the last index. Each
            // resolution is about its scale × 0.0254 / 96, and each level halves the previous one.
            TileInfo tileInfo = new TileInfo(this.origin, this.scales, this.resolutions, this.scales.length, this.dpi, this.tileWidth, this.tileHeight);
            setTileInfo(tileInfo);

            // Called last, so the superclass initialises with the spatial reference, extent and
            // tile info already set.
            super.initLayer();
        }
    }
}

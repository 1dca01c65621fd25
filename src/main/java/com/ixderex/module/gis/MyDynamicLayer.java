/*
 * Dynamic map-service layer that asks the service at its URL for one rendered image per map view
 * instead of for tiles. The constructor schedules initLayer on the service executor. With a
 * nonzero ID, initLayer sets WKID 102100 and a fixed full extent before the superclass finishes,
 * and getImage builds the export request for each view.
 */
package com.ixderex.module.gis;

import android.util.Log;

import com.esri.android.map.DynamicLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class MyDynamicLayer extends DynamicLayer {

    public MyDynamicLayer(String url) {
        super(url);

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
            // A refused job is only logged, and the layer then stays unconfigured.
            Log.e("Google Map Layer", "initialization of the layer failed.", e);
        }
    }


    @Override
    protected void initLayer() {

        if(getID() == 0) {

            this.nativeHandle = create();

            changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));

        } else {  
            setDefaultSpatialReference(SpatialReference.create(102100));
            setFullExtent(new Envelope(489370.907352, 3306529.1753, 526073.710041, 3332212.693));

            super.initLayer();
        }
    }
    
    /**
     * Example: a 512×512 view of extent (0,0)-(10,10) requests
     * <url>/export?bbox=0.0,0.0,10.0,10.0&size=512,512&f=image, because doubles print with a
     * decimal part.
     */
    @Override
    protected byte[] getImage(int width, int height, Envelope env) throws Exception {
    	 
    	// The service's image of this extent at this size
    	String url = getUrl() + "/export?bbox=" + env.getXMin() + "," + env.getYMin() + "," + env.getXMax() + ","
    			+ env.getYMax() + "&size=" + width + "," + height + "&f=image";
        return com.esri.core.internal.io.handler.a.a(url, (Map) null);
    } 
}

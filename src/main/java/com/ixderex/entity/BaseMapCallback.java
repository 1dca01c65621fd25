package com.ixderex.entity;

import android.os.Handler;

import com.ixderex.module.gis.ArcGISFrame;

/**
 * Work to run on the map home: MyApplication.sendToBaseMapHandle hands it the ArcGISFrame and
 * calls handleMessage on the frame's main looper.
 */
public abstract class BaseMapCallback implements Handler.Callback {

    protected ArcGISFrame arcGISFrame;

    public void setArcGISFrame(ArcGISFrame arcGISFrame) {
        this.arcGISFrame = arcGISFrame;
    }
}

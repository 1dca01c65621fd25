/*
 * Receives the image loader's four loading callbacks and acts only on failure, where it writes a
 * warning to the Android log; start, completion and cancellation do nothing.
 */
package com.ixderex.common.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image-loader listener that logs failed loads.
 */
public class ImageLoadingListenerImpl implements ImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A null fail reason logs an empty type instead of throwing, so the warning still names
        // the URI.
        Log.w("ImageLoading", "failed: " + imageUri + " " + (failReason == null ? "" : failReason.getType()));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}

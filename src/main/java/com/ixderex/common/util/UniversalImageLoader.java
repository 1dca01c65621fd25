/*
 * Adapts Universal Image Loader to the banner library's ImageLoader type. The banner's callback
 * forwards to a static helper, which hands the URI to the image loader singleton with one shared
 * options object and one shared listener, both built once in the static block.
 */
package com.ixderex.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixderex.R;
import com.youth.banner.loader.ImageLoader;

public class UniversalImageLoader extends ImageLoader {

    private static DisplayImageOptions mDisplayImageOptions;
    private static ImageLoadingListenerImpl imageLoadingListener;

    static {
        // The loading, empty-URI and failure states all show no_image, and resetViewBeforeLoading
        // clears a reused view's old picture first.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        imageLoadingListener = new ImageLoadingListenerImpl();
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        displayImage(path.toString(), imageView);
    }

    public static void displayImage(String uri, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(uri, imageView, mDisplayImageOptions, imageLoadingListener);
    }

}

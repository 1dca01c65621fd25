package com.ixderex.common.util;

import android.os.Environment;

import com.ixderex.MyApplication;

import java.io.File;

/**
 * The app's fixed folders on external storage: <app external files>/<name>/.
 */
public class Battle360Util {

    public static class GlobalPath {
        public static final String Media = "Media";
    }

    /** The folder's path, ending in a separator. */
    public static String getFixedPath(String name) {
        return getFixedPath(name, true);
    }

    /** The folder's path, ending in a separator only when endWithSeparator is set. */
    public static String getFixedPath(String name, boolean endWithSeparator) {
        File root = null;
        if (MyApplication.getInstance() != null) {
            root = MyApplication.getInstance().getExternalFilesDir(null);
        }
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "ixderex");
        }
        String path = new File(root, name).getAbsolutePath();
        return endWithSeparator ? path + File.separator : path;
    }
}

package com.ixderex.common.util;

import android.os.Environment;
import android.os.StatFs;

import com.ixderex.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: storage check, cache cleaning, asset copying.
 */
public class FileUtil {

    /** Free space below this counts as low. */
    private static final long LOW_STORAGE_BYTES = 100L * 1024 * 1024;
    /** Folder (under Battle360Util's root) where map tiles are cached. */
    public static final String TILE_CACHE = "TileCache";

    /** True when the data partition has less than 100 MiB free (unknown sizes count as enough). */
    public static boolean isDeviceStorageLow() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
            long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return total > 0 && available < LOW_STORAGE_BYTES;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes the files in the media folder. */
    public static void deleteMediaCache() {
        String mediaPath = MyApplication.getInstance().getMediaPathString();
        if (mediaPath != null) {
            deleteChildren(new File(mediaPath));
        }
    }

    /** Deletes the cached map tiles. */
    public static void clearTileCacheFiles() {
        deleteChildren(new File(Battle360Util.getFixedPath(TILE_CACHE)));
    }

    /**
     * Copies an asset file to the target path; returns false if it cannot.
     */
    public static boolean copyAssetToSD(String assetPath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = MyApplication.getInstance().getAssets().open(assetPath);
            File target = new File(targetPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies the stream to its end; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            deleteChildren(file);
        }
        file.delete();
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFile(file);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Resolves the package's uid through PackageManager and returns the sent plus received byte counts
 * that TrafficStats holds for that uid.
 */
package com.ixderex.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

public class TrafficUtil {

    /**
     * 获取某个包名所占用流量(只取上传和下载大小的和)
     */
    public static long getTraffic(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            int uid = pm.getApplicationInfo(packageName, 0).uid;

            long tx = TrafficStats.getUidTxBytes(uid);
            long rx = TrafficStats.getUidRxBytes(uid);
            // UNSUPPORTED comes back if either counter is unsupported and also when the package
            // name is not found, so callers see one value for both cases.
            if (tx == TrafficStats.UNSUPPORTED || rx == TrafficStats.UNSUPPORTED) {
                return TrafficStats.UNSUPPORTED;
            } else {
                return tx + rx;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return TrafficStats.UNSUPPORTED;
    }

}

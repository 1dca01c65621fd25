package com.ixderex.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last battery level (percent, -1 until known) from ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {

    private static final BatteryReceiver instance = new BatteryReceiver();
    private volatile int level = -1;

    public static BatteryReceiver getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
    }

    public int getLevel() {
        return level;
    }
}

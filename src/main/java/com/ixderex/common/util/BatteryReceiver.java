package com.ixderex.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The ACTION_BATTERY_CHANGED receiver the application registers; nothing reads the level, so it
 * keeps none.
 */
public class BatteryReceiver extends BroadcastReceiver {

    private static final BatteryReceiver instance = new BatteryReceiver();

    public static BatteryReceiver getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the Pgyer crash-report service (an outside distribution service that can't be had):
 * registering sends nothing anywhere.
 */
public class PgyCrashManager {
	public static void register(Context context) {
	}
}

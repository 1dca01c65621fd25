package com.ixderex.module.customform.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than a second after the last one it passed
 * on, so a double tap does not run an action twice.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
	public static final long MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}

package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for handmark PullToRefresh's pull indicator: one line of text, showing the pull label,
 * or the refreshing label while a refresh runs, with the last-updated label under it when set.
 */
public class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel = "", refreshingLabel = "", lastUpdatedLabel;
	private boolean refreshing;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		show();
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		show();
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
		show();
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
	}

	void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		show();
	}

	private void show() {
		CharSequence main = refreshing ? refreshingLabel : pullLabel;
		setText(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? main : main + "\n" + lastUpdatedLabel);
	}
}

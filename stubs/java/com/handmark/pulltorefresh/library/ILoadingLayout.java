package com.handmark.pulltorefresh.library;

/** Stand-in for handmark PullToRefresh ILoadingLayout: the texts of a pull indicator. */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}

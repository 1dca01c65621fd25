package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for handmark PullToRefresh PullToRefreshBase: wraps a refreshable View. A refresh tells
 * the OnRefreshListener2: setRefreshing, or a vertical drag past the touch slop, down from the top
 * (pull down) or up from the end (pull up), as the mode allows; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	protected final LoadingLayout headerLayout;
	protected final LoadingLayout footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item from the top (a pull down may start). */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item to the bottom (a pull up may start). */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart)
					headerLayout.setLastUpdatedLabel(label);
				if (includeEnd)
					footerLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart)
					headerLayout.setPullLabel(label);
				if (includeEnd)
					footerLayout.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart)
					headerLayout.setRefreshingLabel(label);
				if (includeEnd)
					footerLayout.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart)
					headerLayout.setReleaseLabel(label);
				if (includeEnd)
					footerLayout.setReleaseLabel(label);
			}
		};
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a pull-down refresh now (unless the mode shows no start), whatever doScroll says. */
	public void setRefreshing(boolean doScroll) {
		if (mode.showsStart())
			refresh(true);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.setRefreshing(false);
		footerLayout.setRefreshing(false);
	}

	private void refresh(boolean start) {
		refreshing = true;
		(start ? headerLayout : footerLayout).setRefreshing(true);
		if (listener == null)
			return;
		if (start)
			listener.onPullDownToRefresh(this);
		else
			listener.onPullUpToRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = event.getY();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > slop && mode.showsStart() && isReadyForPullStart())
				refresh(true);
			else if (-dy > slop && mode.showsEnd() && isReadyForPullEnd())
				refresh(false);
		}
		return false;
	}
}

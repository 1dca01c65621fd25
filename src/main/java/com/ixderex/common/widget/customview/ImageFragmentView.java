package com.ixderex.common.widget.customview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixderex.common.widget.fragment.MediaListFragment;


/**
 * A form row whose value area is a container with its own view id, into which the builder puts
 * a media fragment (photos, recordings, videos, attachments). The value is that fragment's.
 */
public class ImageFragmentView extends FeedBackView {
	private final FrameLayout frameLayout;

	public ImageFragmentView(Context context) {
		super(context);
		frameLayout = new FrameLayout(context);
		frameLayout.setId(View.generateViewId());
		addValueView(frameLayout, true);
	}

	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	/**
	 * The media fragment shown in the container, or null before it is placed.
	 */
	public MediaListFragment getFragment() {
		if (!(getContext() instanceof FragmentActivity))
			return null;
		Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager()
				.findFragmentById(frameLayout.getId());
		return fragment instanceof MediaListFragment ? (MediaListFragment) fragment : null;
	}

	@Override
	public String getValue() {
		MediaListFragment fragment = getFragment();
		return fragment == null ? "" : fragment.getValue();
	}

	@Override
	public void setValue(String value) {
		MediaListFragment fragment = getFragment();
		if (fragment != null)
			fragment.setValue(value);
	}
}

package com.ixderex.common.widget.attach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.common.widget.fragment.MediaListFragment;

/**
 * The attachments of a form field: one line per file of the media folder, and a button that
 * picks any file and copies it there.
 */
public class AttachFileFragment extends MediaListFragment {
	private static final int REQUEST_PICK = 7;

	private int maxCount;

	/**
	 * Collects the settings of an attachment list.
	 */
	public static class Builder {
		private final int maxCount;
		private final String paths;
		private String pathList;
		private boolean addEnable = true;
		private boolean canSelected;

		/**
		 * @param maxCount the most files the list takes (0: no limit)
		 * @param paths    the media folder the files are kept in (empty: the app's Media folder)
		 */
		public Builder(int maxCount, String paths) {
			this.maxCount = maxCount;
			this.paths = paths;
		}

		/** The files listed at first, their names joined by commas. */
		public Builder setPathList(String pathList) {
			this.pathList = pathList;
			return this;
		}

		public Builder setAddEnable(boolean addEnable) {
			this.addEnable = addEnable;
			return this;
		}

		/** Kept with the settings; the list has no selection mode. */
		public Builder setCanSelected(boolean canSelected) {
			this.canSelected = canSelected;
			return this;
		}
	}

	public static AttachFileFragment newInstance(Builder builder) {
		AttachFileFragment fragment = withDir(new AttachFileFragment(), builder.paths);
		fragment.maxCount = builder.maxCount;
		fragment.setAddEnable(builder.addEnable);
		fragment.setValue(builder.pathList);
		return fragment;
	}

	@Override
	protected boolean isListVertical() {
		return true;
	}

	@Override
	protected void addButtons(LinearLayout bar) {
		addButton(bar, "添加附件", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPick("*/*", REQUEST_PICK);
			}
		});
	}

	@Override
	protected boolean addName(String name) {
		if (maxCount > 0 && names.size() >= maxCount)
			return false;
		return super.addName(name);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			copyIn(data.getData(), extensionOf(data.getData()));
	}

	private static String extensionOf(Uri uri) {
		String last = uri.getLastPathSegment();
		int dot = TextUtils.isEmpty(last) ? -1 : last.lastIndexOf('.');
		return dot < 0 ? "" : last.substring(dot);
	}

	@Override
	protected View createItemView(int index, String name) {
		TextView textView = new TextView(getActivity());
		textView.setText(name);
		textView.setTextSize(15);
		return textView;
	}
}

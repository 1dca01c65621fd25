/*
 * Builds a bottom-bar button in code as a centred, clickable horizontal row. It holds an icon
 * slot, which stays hidden until an image is set, followed by a padded text label.
 */
package com.ixderex.common.widget.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of a screen's bottom bar: an icon and a text.
 */
public class BottomUnitView extends LinearLayout {
	private final ImageView imageView;
	private final TextView textView;

	public BottomUnitView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
		// Converts 24 dp to pixels with rounding. At density 2.0 this gives 48, so the label
		// padding below is 12 px at the sides and 16 px at the top and bottom.
		int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
		imageView = new ImageView(context);
		imageView.setVisibility(GONE);
		addView(imageView, new LayoutParams(size, size));
		textView = new TextView(context);
		textView.setTextSize(16);
		textView.setPadding(size / 4, size / 3, size / 4, size / 3);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setContent(String content) {
		textView.setText(content);
	}

	public String getContent() {
		return textView.getText().toString();
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
		// The icon stays GONE and takes no space until the first image is set; nothing here hides
		// it again.
		imageView.setVisibility(VISIBLE);
	}
}

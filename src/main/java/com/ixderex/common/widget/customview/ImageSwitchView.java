package com.ixderex.common.widget.customview;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A yes/no form row; its value is "是" or "否" ("true" and "1" are read as "是" too).
 */
public class ImageSwitchView extends FeedBackView {
	private final CheckBox box;

	public ImageSwitchView(Context context) {
		super(context);
		box = new CheckBox(context);
		addValueView(box, true);
	}

	@Override
	public String getValue() {
		return box.isChecked() ? "是" : "否";
	}

	@Override
	public void setValue(String value) {
		box.setChecked("是".equals(value) || "true".equalsIgnoreCase(value) || "1".equals(value));
	}
}

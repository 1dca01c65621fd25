/*
 * Builds one vertically stacked check box per comma-separated option at construction. The value is
 * read and written by matching option texts. getValue walks the boxes in order, so the result
 * follows the options' order, not the order in which a value was given.
 */
package com.ixderex.common.widget.customview;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

/**
 * A form row offering its options (the comma-separated config info) as check boxes; the value
 * is the checked options' texts joined by commas.
 */
public class ImageCheckBoxView extends FeedBackView {
	private final LinearLayout boxes;

	public ImageCheckBoxView(String configInfo, Context context) {
		super(context);
		boxes = new LinearLayout(context);
		boxes.setOrientation(LinearLayout.VERTICAL);
		addValueView(boxes, true);
		if (configInfo != null && configInfo.length() > 0) {
			// String.split drops trailing empty strings, so "a,b," makes two boxes; a null or
			// empty config makes none, and the value is then always "".
			for (String option : configInfo.split(",")) {
				CheckBox box = new CheckBox(context);
				box.setText(option);
				boxes.addView(box);
			}
		}
	}

	@Override
	public String getValue() {
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			if (box.isChecked()) {
				// A comma goes only between items, so checking a and c yields "a,c".
				if (value.length() > 0)
					value.append(",");
				value.append(box.getText());
			}
		}
		return value.toString();
	}

	@Override
	public void setValue(String value) {
		// A box is checked only when its text equals a whole item; with options a,b,c the value
		// "b,x" checks only b, and the unknown x is ignored.
		List<String> checked = Arrays.asList(nonNull(value).split(","));
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			box.setChecked(checked.contains(box.getText().toString()));
		}
	}
}

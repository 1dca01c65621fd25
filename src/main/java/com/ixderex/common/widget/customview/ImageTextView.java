/*
 * Shows a read-only text value that fills the row's width, followed by a unit label. The unit
 * stays hidden until a non-empty unit is set, and getValue returns the text as shown.
 */
package com.ixderex.common.widget.customview;

import android.content.Context;
import android.widget.TextView;

/**
 * A form row showing its value as plain text, with an optional unit after it.
 */
public class ImageTextView extends FeedBackView {
	private final TextView tvValue;
	private final TextView tvModifier;

	public ImageTextView(Context context) {
		super(context);
		tvValue = new TextView(context);
		tvValue.setTextSize(15);
		addValueView(tvValue, true);
		tvModifier = newModifierView();
		addValueView(tvModifier, false);
	}

	public void setModifier(String unit) {
		showModifier(tvModifier, unit);
	}

	public TextView getValueTextView() {
		return tvValue;
	}

	@Override
	public String getValue() {
		return tvValue.getText().toString();
	}

	@Override
	public void setValue(String value) {
		// A null value shows as empty, so getValue then returns "".
		tvValue.setText(nonNull(value));
	}
}

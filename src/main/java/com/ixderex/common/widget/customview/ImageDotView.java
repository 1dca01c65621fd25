package com.ixderex.common.widget.customview;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixderex.R;

/**
 * A form row holding a coordinate "x,y" and a button that picks it (on the map, by the
 * builder's or the screen's listener).
 */
public class ImageDotView extends FeedBackView {
	private final EditText etValue;
	private final ImageView button;

	public ImageDotView(Context context) {
		super(context);
		etValue = addEditText();
		button = newButton(R.drawable.form_button_locate);
		valueLayout.addView(button);
	}

	public ImageView getButton() {
		return button;
	}

	public EditText getValueEditView() {
		return etValue;
	}

	@Override
	public String getValue() {
		return etValue.getText().toString();
	}

	@Override
	public void setValue(String value) {
		etValue.setText(nonNull(value));
	}
}

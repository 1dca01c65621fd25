package com.ixderex.common.widget.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A form row showing a chosen value and a button that opens the chooser (set by the builder on
 * getButton()); tapping the value acts as the button. items holds the choices the button
 * offers, tags a list kept alongside them by the screens.
 */
public class ImageButtonView extends FeedBackView {
	public List<String> items = new ArrayList<>();
	public List<String> tags = new ArrayList<>();
	private final TextView tvValue;
	private final ImageView button;

	public ImageButtonView(Context context) {
		super(context);
		tvValue = new TextView(context);
		tvValue.setTextSize(15);
		addValueView(tvValue, true);
		button = newButton(R.drawable.form_button_more);
		valueLayout.addView(button);
		tvValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.performClick();
			}
		});
	}

	public ImageView getButton() {
		return button;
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
		tvValue.setText(nonNull(value));
	}
}

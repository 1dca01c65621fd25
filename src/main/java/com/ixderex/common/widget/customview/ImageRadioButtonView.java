/*
 * Puts one radio button per comma-separated option into a horizontal group, which keeps at most
 * one checked. Each button gets a generated id, so the group can check it and getValue can find it
 * again. A listener, if set, receives the checked option's text whenever a button becomes checked.
 */
package com.ixderex.common.widget.customview;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A form row offering its options (the comma-separated config info) as radio buttons side by
 * side; the value is the checked option's text.
 */
public class ImageRadioButtonView extends FeedBackView {
	public interface OnCheckedChangedListener {
		void onCheckedChanged(String value);
	}

	private final RadioGroup radioGroup;
	private OnCheckedChangedListener onCheckedChangedListener;

	public ImageRadioButtonView(String configInfo, Context context) {
		super(context);
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		addValueView(radioGroup, true);
		if (configInfo != null && configInfo.length() > 0) {
			for (String option : configInfo.split(",")) {
				RadioButton button = new RadioButton(context);
				// Distinct ids are needed for RadioGroup.check and for the id lookup in getValue.
				button.setId(View.generateViewId());
				button.setText(option);
				radioGroup.addView(button);
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports NO_ID, so clearing the choice does not notify the listener.
				if (onCheckedChangedListener != null && checkedId != View.NO_ID)
					onCheckedChangedListener.onCheckedChanged(getValue());
			}
		});
	}

	public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
		this.onCheckedChangedListener = listener;
	}

	@Override
	public String getValue() {
		// With nothing checked the id is NO_ID, no radio button is found, and the value is "".
		View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		return checked instanceof RadioButton ? ((RadioButton) checked).getText().toString() : "";
	}

	/**
	 * Checks the option with that text; any other text clears the choice.
	 */
	@Override
	public void setValue(String value) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			// The first button with equal text wins, so with duplicate options only the first can
			// be chosen; a null value matches none and falls through to clearCheck.
			if (button.getText().toString().equals(value)) {
				// Checking through the group fires the group listener when the choice changes, so
				// setValue notifies the listener just as a tap does.
				radioGroup.check(button.getId());
				return;
			}
		}
		radioGroup.clearCheck();
	}
}

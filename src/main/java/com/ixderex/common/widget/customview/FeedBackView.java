package com.ixderex.common.widget.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.R;

/**
 * The common base of the form rows (R.layout.form_row): an icon, the key (label), a must-fill
 * mark and a value area that each subclass fills with its own widgets. The row's tag is the
 * GDControl it was built from.
 */
public abstract class FeedBackView extends LinearLayout {
	protected final ImageView ivIcon;
	protected final TextView tvKey;
	protected final TextView tvMustDo;
	protected final LinearLayout valueLayout;

	public FeedBackView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = dp(8);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(context).inflate(R.layout.form_row, this, true);
		ivIcon = (ImageView) findViewById(R.id.form_row_icon);
		tvKey = (TextView) findViewById(R.id.form_row_key);
		tvMustDo = (TextView) findViewById(R.id.form_row_must);
		valueLayout = (LinearLayout) findViewById(R.id.form_row_value);
	}

	public void setKey(String key) {
		tvKey.setText(key);
	}

	public String getKey() {
		return tvKey.getText().toString();
	}

	public void setImage(int resId) {
		ivIcon.setImageResource(resId);
	}

	/**
	 * Shows or hides the must-fill mark.
	 */
	public void isMustDo(boolean mustDo) {
		tvMustDo.setVisibility(mustDo ? VISIBLE : INVISIBLE);
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	/**
	 * Enables or disables the value widgets with the row, so a read-only row takes no input.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setChildrenEnabled(valueLayout, enabled);
	}

	private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
		group.setEnabled(enabled);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup)
				setChildrenEnabled((ViewGroup) child, enabled);
			else
				child.setEnabled(enabled);
		}
	}

	/**
	 * Adds a widget to the value area, taking the remaining width when weighted.
	 */
	protected void addValueView(View view, boolean weighted) {
		LayoutParams params = weighted ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		valueLayout.addView(view, params);
	}

	/**
	 * Adds a single-line text box that takes the remaining width of the value area.
	 */
	protected EditText addEditText() {
		EditText editText = new EditText(getContext());
		editText.setTextSize(15);
		editText.setSingleLine(true);
		addValueView(editText, true);
		return editText;
	}

	/**
	 * A square button showing the drawable, for the right end of the value area.
	 */
	protected ImageView newButton(int resId) {
		ImageView button = new ImageView(getContext());
		button.setImageResource(resId);
		button.setClickable(true);
		int padding = dp(4);
		button.setPadding(padding, padding, padding, padding);
		button.setLayoutParams(new LayoutParams(dp(36), dp(36)));
		return button;
	}

	/**
	 * A text shown after the value, such as a unit; hidden until given a text.
	 */
	protected TextView newModifierView() {
		TextView modifier = new TextView(getContext());
		modifier.setVisibility(GONE);
		modifier.setPadding(dp(4), 0, dp(4), 0);
		return modifier;
	}

	protected static void showModifier(TextView modifier, String text) {
		modifier.setText(text);
		modifier.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
	}

	protected int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected static String nonNull(String value) {
		return value == null ? "" : value;
	}
}

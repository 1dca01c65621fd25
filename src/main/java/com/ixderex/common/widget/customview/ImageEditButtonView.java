package com.ixderex.common.widget.customview;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ixderex.R;

/**
 * A form row with a text box that can be typed in or filled from a list the button opens.
 */
public class ImageEditButtonView extends FeedBackView {
	public View button;
	private final EditText etValue;

	public ImageEditButtonView(Context context) {
		super(context);
		etValue = addEditText();
		button = newButton(R.drawable.form_button_more);
		valueLayout.addView(button);
	}

	/**
	 * The row's icon.
	 */
	public View getImageView() {
		return ivIcon;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setFloat() {
		etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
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

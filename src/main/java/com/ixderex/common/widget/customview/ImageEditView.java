package com.ixderex.common.widget.customview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.R;

/**
 * A form row with a text box, an optional unit and a clear button.
 */
public class ImageEditView extends FeedBackView {
	private final EditText etValue;
	private final TextView tvModifier;
	private final ImageView ivDelete;

	public ImageEditView(Context context) {
		super(context);
		etValue = addEditText();
		tvModifier = newModifierView();
		addValueView(tvModifier, false);
		ivDelete = newButton(R.drawable.form_button_clear);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etValue.setText("");
			}
		});
		valueLayout.addView(ivDelete);
	}

	/**
	 * A box that is not editable takes no input and has no clear button.
	 */
	public void setEditable(boolean editable) {
		etValue.setEnabled(editable);
		etValue.setFocusable(editable);
		ivDelete.setVisibility(editable ? VISIBLE : GONE);
	}

	/**
	 * Restricts input to numbers, with sign and decimal point.
	 */
	public void setFloat() {
		etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	public void setModifier(String unit) {
		showModifier(tvModifier, unit);
	}

	public View getIvDelete() {
		return ivDelete;
	}

	public void setEditTextGravity(int gravity) {
		etValue.setGravity(gravity);
	}

	public void setHint(String hint) {
		etValue.setHint(hint);
	}

	public void setLines(int lines) {
		etValue.setSingleLine(false);
		etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		etValue.setLines(lines);
	}

	/**
	 * Limits the text to that many characters; 0 or less means no limit.
	 */
	public void setMaxLength(int maxLength) {
		etValue.setFilters(maxLength > 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) }
				: new InputFilter[0]);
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

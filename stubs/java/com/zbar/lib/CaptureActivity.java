package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the zbar CaptureActivity (a camera bar/QR-code scanner; the camera is a device). The
 * scanned text is typed into a field instead; OK returns it as RESULT_OK with extra "code". Needs a
 * manifest entry.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫描");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("扫描结果");
		code.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(code);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("code", code.getText().toString()));
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}

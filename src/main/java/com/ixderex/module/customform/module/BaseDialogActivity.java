package com.ixderex.module.customform.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixderex.R;
import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;

import java.util.List;

/**
 * A form shown as a dialog: the title (extra "Title") above the form (extra "GDFormBean") in
 * mFlowBeanFragment, with 取消 and 确定. 确定 reads the form (must-fill fields checked) and
 * hands the title and items to handleOkEvent; 取消 closes with no result.
 */
public abstract class BaseDialogActivity extends FragmentActivity {
	protected FlowBeanFragment mFlowBeanFragment;
	private String dialogTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_dialog_activity);
		dialogTitle = getIntent().getStringExtra("Title");
		((TextView) findViewById(R.id.dialog_form_title)).setText(dialogTitle);

		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.dialog_form_container);
		if (restored instanceof FlowBeanFragment) {
			mFlowBeanFragment = (FlowBeanFragment) restored;
		} else {
			mFlowBeanFragment = new FlowBeanFragment();
			Bundle args = new Bundle();
			args.putParcelable("GDFormBean", getIntent().getParcelableExtra("GDFormBean"));
			mFlowBeanFragment.setArguments(args);
			mFlowBeanFragment.setCls(getClass());
			mFlowBeanFragment.setAddEnable(true);
			getSupportFragmentManager().beginTransaction().add(R.id.dialog_form_container, mFlowBeanFragment)
					.commit();
		}

		findViewById(R.id.dialog_form_ok).setOnClickListener(new OnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				List<FeedItem> items = mFlowBeanFragment.getFeedbackItems(1);
				if (items != null)
					handleOkEvent(dialogTitle, items);
			}
		});
		findViewById(R.id.dialog_form_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Acts on the filled form; the title is the dialog's.
	 */
	protected abstract void handleOkEvent(String title, List<FeedItem> items);

	/**
	 * Closes the dialog with RESULT_OK.
	 */
	protected void onSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Closes the dialog keeping the result the subclass set.
	 */
	protected void onSuccessV2() {
		finish();
	}
}

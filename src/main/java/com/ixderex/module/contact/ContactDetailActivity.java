/*
 * Shows one contact's details as a form and offers a button to call them. onCreate reads the
 * UserInfo parcel that the contact list puts under "userInfo" and titles the screen with the
 * contact's name. initForm then builds a one-group form from the user's fields, hands it to a
 * FlowBeanFragment through its arguments, and finally adds the bottom dial button.
 */
package com.ixderex.module.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixderex.BaseActivity;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.CaseReportActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends BaseActivity {
	UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		// The extra is a precondition: userInfo is dereferenced on the next line and by every
		// later step.
		userInfo = getIntent().getParcelableExtra("userInfo");

		getBaseTextView().setText(userInfo.cname);
		initForm();
	}
	  
	private void initForm(){
		GDFormBean formBean = new GDFormBean();
		GDGroup group = new GDGroup();
		List<GDControl>  listControls = new ArrayList<GDControl>();
		// Each control pairs a label with the matching UserInfo field, all of the "短文本" type, in
		// the order they are handed to the group.
		listControls.add(new GDControl("部门名称", "短文本", userInfo.dept,true));
		listControls.add(new GDControl("登录名称", "短文本", userInfo.loginName,true));
		listControls.add(new GDControl("编号", "短文本", String.valueOf(userInfo.userId),true));
		listControls.add(new GDControl("座机", "短文本", userInfo.homeTel,true));
		listControls.add(new GDControl("手机", "短文本", userInfo.mobileNo,true));
		listControls.add(new GDControl("邮箱", "短文本", userInfo.email,true));
		listControls.add(new GDControl("备注", "短文本", userInfo.remark,true));
		listControls.add(new GDControl("生日", "短文本", userInfo.birthday,true));
		// The group takes an array, so the list is copied into one sized exactly to its eight
		// entries.
		group.Controls = listControls.toArray(new GDControl[listControls.size()]);
		formBean.Groups = new GDGroup[]{group};
		FlowBeanFragment f = new FlowBeanFragment();
		Bundle bundle = new Bundle();
		
		// The fragment gets the form only through its arguments, so the bundle must be set before
		// the fragment is added.
		bundle.putParcelable("GDFormBean", formBean);
		f.setArguments(bundle);
		f.setCls(CaseReportActivity.class);
		  
		f.setAddEnable(true);
		addFragment(f);
		createBottomView();
	}
	
	protected void createBottomView() {
		addBottomUnitView("拨号", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null or empty mobile number shows a toast and never opens the confirmation
                    // dialog.
                    if (TextUtils.isEmpty(userInfo.mobileNo)) {
                        Toast.makeText(ContactDetailActivity.this, "对方号码无效，无法呼叫", Toast.LENGTH_SHORT).show();
                    } else {
                        OkCancelDialogFragment fragment = new OkCancelDialogFragment("是否确认拨打电话？");
                        fragment.setLeftBottonText("确定");
                        fragment.setRightBottonText("取消");
                        // Only the left button, labelled as the confirm choice, places the call;
                        // no listener is set on the right button here.
                        fragment.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                            @Override
                            public void onLeftButtonClick(View view) {
                                try {
                                    String number = userInfo.mobileNo;
                                    // ACTION_CALL dials directly and needs the CALL_PHONE
                                    // permission; any failure, such as a refused permission, is
                                    // caught and only printed. The number is read again when the
                                    // button is clicked.
                                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        fragment.show(getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Shows one case, passed in the intent, as a read-only grouped form built from GDControl rows and
 * rendered by a FlowBeanFragment. Unless the screen is opened as history, a background request
 * fetches the case's available transitions. These are stored by target node name, and then bottom
 * buttons are added according to the "from" extra and the case's current node name. Tapping a
 * button builds a one-group input form for that action and starts CaseOperDialogActivity with the
 * form, the case and the transition map under request code 888. An OK result from that screen
 * closes this one with RESULT_OK.
 */
package com.ixderex.module.lq.caseowner;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderex.AppManager;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.fragment.OkDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.caseprocedure.CaseHandleProcedureActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.common.TransitionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaseOwnerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set once in onCreate from the "caseInfo" extra. It is then read by the form build, the
	 * transition URL, the button choice and the click handler, and forwarded to the dialog.
	 */
	CaseInfo caseInfo;
	FlowBeanFragment mFlowBeanFragment;
	public static final int NEW_REPORT = 0;
	public static final int VIEW_ONLY = 1;
	public static final int CACHE_ONLY = 2;
	boolean isSuccess = false;
	public static final int RESULT_NEED_REFRESH = 1001;
	/**
	 * Replaced as a whole in onSuccess. Buttons are only added after that assignment, so any click
	 * sends the fetched map, which is empty if the request failed.
	 */
	HashMap<String, TransitionInfo.TransitionItem> toNodeMap = new HashMap<String, TransitionInfo.TransitionItem>();
	long userID;
	FlowBeanFragment feedbackFragment;
	private final int SUCCESS = 1;// 成功标志
	private final int SAVE = 0;// 保存成功标志
	private final int DELETE = -1;// 删除成功标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here stops the build before addFragment and createBottomView, leaving
		// neither the form nor the bottom buttons. A missing "caseInfo" extra causes this; null
		// media fields and a null source are read as empty.
		try {
			super.onCreate(savedInstanceState);
			getBaseTextView().setText("案件详情");
			userID = MyApplication.getInstance().getUserID();
			try {
				mFlowBeanFragment = new FlowBeanFragment();
				caseInfo = getIntent().getParcelableExtra("caseInfo");
				getBaseRightImageView().setImageResource(R.drawable.detail);
				getBaseRightImageView().setVisibility(View.VISIBLE);
				getBaseRightImageView().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										CaseOwnerDetailActivity.this,
										CaseHandleProcedureActivity.class);
								// The procedure screen is keyed by form.flow_instance_id, while
								// the transition request uses caseInfo.instanceId.
								intent.putExtra("id",
										caseInfo.form.flow_instance_id);
								startActivity(intent);
							}
						});
				GDFormBean gfb = new GDFormBean();
				GDGroup DRZZXX = new GDGroup();
				DRZZXX.Name = "基本信息";
				List<GDControl> la = new ArrayList<GDControl>();
				la.add(new GDControl("案件流水号", "短文本", caseInfo.form.snCode, true));
				la.add(new GDControl("案件编号", "短文本", caseInfo.form.caseNo, true));
				la.add(new GDControl("案件级别", "短文本", caseInfo.form.Level, true));
				la.add(new GDControl("案件来源", "短文本", caseInfo.form.Source, true));
				// getClassInfo() must return at least three entries. Index 2 fills 案件类别, 0 fills
				// 案件大类 and 1 fills 案件小类. A shorter array throws and aborts the whole build.
				la.add(new GDControl("案件类别", "短文本",
						caseInfo.form.getClassInfo()[2], true));
				la.add(new GDControl("案件大类", "短文本",
						caseInfo.form.getClassInfo()[0], true));
				la.add(new GDControl("案件小类", "短文本",
						caseInfo.form.getClassInfo()[1], true));
				la.add(new GDControl("案件描述", "短文本", caseInfo.form.Desc, true));
				// Media lists are stored ';'-separated but handed to the image control
				// ','-separated, e.g. "a.jpg;b.jpg" becomes "a.jpg,b.jpg". This and the three
				// media fields below show no photos when null (a case without photos yet).
				la.add(new GDControl("上报照片", "图片", BaseClassUtil.valueOf(caseInfo.form.BeforeMedia).replace(";", ","), true));

				DRZZXX.Controls = la.toArray(new GDControl[la.size()]);
				GDGroup WZYY = new GDGroup();
				WZYY.Name = "位置信息";
				List<GDControl> lb = new ArrayList<GDControl>();
				lb.add(new GDControl("案件地址", "短文本", caseInfo.form.Addr, true));
				// The related-part row is added only when CompType is non-empty, so this group has
				// one or two rows.
				if (!TextUtils.isEmpty(caseInfo.form.CompType))
					lb.add(new GDControl("关联部件", "短文本",
							caseInfo.form.CompType, true));

				WZYY.Controls = lb.toArray(new GDControl[lb.size()]);
				GDGroup LCXX = new GDGroup();
				{
					List<GDControl> lc = new ArrayList<GDControl>();
					// Only the hotline source gets call-handling fields. Every other source,
					// including none, gets reporter fields.
					if ("市民热线".equalsIgnoreCase(caseInfo.form.Source)) {
						LCXX.Name = "话务信息";
						// The name row shows a fixed literal rather than a field of the case, in
						// both branches.
						lc.add(new GDControl("投诉人姓名", "短文本", "监督中心", true));
						lc.add(new GDControl("受理员", "短文本",
								caseInfo.form.holderUserName, true));
						lc.add(new GDControl("受理时间", "短文本",
								caseInfo.form.acceptTime, true));
					} else {
						LCXX.Name = "上报信息";
						lc.add(new GDControl("上报人姓名", "短文本", "监督中心", true));
						lc.add(new GDControl("上报时间", "短文本",
								caseInfo.form.reporterTime, true));
					}
					LCXX.Controls = lc.toArray(new GDControl[lc.size()]);
				}
				GDGroup XGRY = new GDGroup();
				{
					XGRY.Name = "办理信息";
					List<GDControl> ld = new ArrayList<GDControl>();
					ld.add(new GDControl("派遣人", "短文本", caseInfo.form.assignerName,
							true));
					ld.add(new GDControl("派遣时间", "短文本",
							caseInfo.form.assignTime, true));
					ld.add(new GDControl("处置时限", "短文本", caseInfo.form.czsx, true));
					ld.add(new GDControl("处置时间", "短文本", caseInfo.form.czsj, true));
					ld.add(new GDControl("处置照片", "图片", BaseClassUtil.valueOf(caseInfo.form.CzxcMedia).replace(";", ","), true));
					ld.add(new GDControl("核实照片", "图片", BaseClassUtil.valueOf(caseInfo.form.MiddleMedia).replace(";", ","), true));
					ld.add(new GDControl("核查照片", "图片", BaseClassUtil.valueOf(caseInfo.form.AfterMedia).replace(";", ","), true));
					ld.add(new GDControl("处置要求", "短文本", caseInfo.form.czyq, true));
					ld.add(new GDControl("处置结果", "短文本", caseInfo.form.czfk, true));
					ld.add(new GDControl("专业部门", "短文本", caseInfo.form.zybm, true));
					XGRY.Controls = ld.toArray(new GDControl[ld.size()]);
				}
				// The 延期信息 and 退回信息 groups are given names only; no Controls array is assigned to
				// either.
				GDGroup YQXX = new GDGroup();
				{
					YQXX.Name = "延期信息";
				}
				GDGroup THXX = new GDGroup();
				{
					THXX.Name = "退回信息";
				}
				GDGroup LDPS = new GDGroup();
				{
					LDPS.Name = "领导批示";
					List<GDControl> le = new ArrayList<GDControl>();
					le.add(new GDControl("批示内容", "短文本", caseInfo.form.Comment,
							true));
					LDPS.Controls = le.toArray(new GDControl[le.size()]);
				}
				// Seven groups, in this order, are passed to the fragment as the "GDFormBean"
				// argument.
				gfb.Groups = new GDGroup[] { DRZZXX, WZYY, LCXX, XGRY, YQXX,
						THXX, LDPS };
				Bundle b = new Bundle();
				b.putParcelable("GDFormBean", gfb);
				mFlowBeanFragment.setArguments(b);
				mFlowBeanFragment.setCls(CaseOwnerDetailActivity.class);
				mFlowBeanFragment.setAddEnable(false);
				addFragment(mFlowBeanFragment);
				// Runs after the fragment is added, so the form is in place before the buttons
				// arrive asynchronously.
				createBottomView();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void createBottomView() {
		// A history view fetches no transitions and adds no buttons, so toNodeMap stays empty.
		if (getIntent().getBooleanExtra("isHistory", false))
			return;
		new MyBaseTask<String, Integer, HashMap<String, TransitionInfo.TransitionItem>>(
				this) {

			@Override
			protected HashMap<String, TransitionInfo.TransitionItem> doInBackground(
					String... params) {
				HashMap<String, TransitionInfo.TransitionItem> map = new HashMap<String, TransitionInfo.TransitionItem>();
				try {
					// Blocking GET inside doInBackground. The token query string is appended
					// directly after the '?'.
					String strRet = NetUtil
							.executeHttpGet(ServerConnectConfig.getInstance()
									.getBaseServerPath()
									+ "/Case/FlowServer/instances/"
									+ caseInfo.instanceId
									+ "/transition/info?"
									+ NetUtil.getToken());
					Gson gson = new Gson();
					TransitionInfo[] infos = gson.fromJson(strRet,
							TransitionInfo[].class);
					// A null or empty JSON array yields an empty map, not an error.
					if (infos == null || infos.length == 0)
						return map;
					// Only the first TransitionInfo is read. If two transitions share a
					// toNodeName, the later one replaces the earlier in the map.
					TransitionInfo.TransitionItem[] transitions = infos[0].Value.transitions;
					for (TransitionInfo.TransitionItem item : transitions) {
						map.put(item.toNodeName, item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			}

			@Override
			protected void onSuccess(
					HashMap<String, TransitionInfo.TransitionItem> hashMap) {
				toNodeMap = hashMap;

				// Supervisor view (from "bossView", compared case-insensitively) gets 返回 and 督办
				// whatever the node.
				if (getIntent().hasExtra("from")
						&& getIntent().getStringExtra("from")
								.equalsIgnoreCase("bossView")) {
					addBottomUnitView("返回", true, CaseOwnerDetailActivity.this);
					addBottomUnitView("督办", true, CaseOwnerDetailActivity.this);
				} else {
					String sName = caseInfo.nodeName;
					// At the 任务处置 node the buttons are 反馈, 延期 and 退回. At any other node they are
					// 返回 plus 核实 if the node name contains 核实, otherwise 核查. For example, a node
					// named "核查结案" gets 核查.
					if (sName.equals("任务处置")) {
						addBottomUnitView("反馈", true,
								CaseOwnerDetailActivity.this);
						addBottomUnitView("延期", true,
								CaseOwnerDetailActivity.this);
						addBottomUnitView("退回", true,
								CaseOwnerDetailActivity.this);
					} else {
						addBottomUnitView("返回", true,
								CaseOwnerDetailActivity.this);
						addBottomUnitView(sName.contains("核实") ? "核实" : "核查",
								true, CaseOwnerDetailActivity.this);
					}
				}
			}
		}.myExecute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 888 is the request code used in onClick. Only a RESULT_OK from the operation screen
		// propagates RESULT_OK and closes this activity.
		if (requestCode == 888 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			AppManager.finishActivity();
		}
	}

	private void processResult(int result, final String key) {
		isSuccess = true;
		if (result == SUCCESS) {
			ContentValues values = new ContentValues();
			values.put("status", 3);
			DatabaseHelper.getInstance().update(ReportInBackEntity.class,
					values, "key='" + key + "'");
		} else if (result == DELETE) {
			DatabaseHelper.getInstance().delete(ReportInBackEntity.class,
					"key='" + key + "'");
		}
		mFlowBeanFragment.deleteCacheData(userID, "案件上报");
		OkDialogFragment okDialogFragment = new OkDialogFragment("处理成功");
		okDialogFragment
				.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
					@Override
					public void onButtonClick(View view) {
						if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY)
							setResult(RESULT_NEED_REFRESH);
						onDefaultBack(CaseOwnerDetailActivity.this);
					}
				});
		okDialogFragment.setCancelable(false);
		okDialogFragment.show(getSupportFragmentManager(), "");
	}

	@Override
	public void onClick(View v) {
		// Actions are chosen purely by the button's label text, so labels here must match those
		// added in createBottomView.
		if (!(v instanceof BottomUnitView)) {
			return;
		}
		String sName = ((BottomUnitView) v).getContent();
		if (sName.equals("返回")) {
			onBackPressed();
			return;
		} else if (sName.equalsIgnoreCase("督办")) {
			// Supervision needs a case number. Without one a toast is shown and no form opens.
			if (TextUtils.isEmpty(caseInfo.form.caseNo)) {
				Toast.makeText(this, "案件还没有立案，无法督办", Toast.LENGTH_SHORT)
						.show();
				return;
			}

		}
		feedbackFragment = new FlowBeanFragment();
		GDFormBean gfb = new GDFormBean();
		GDGroup group = new GDGroup();
		List<GDControl> la = new ArrayList<GDControl>();
		String title = "";
		// 返回 has already returned. Of the labels added in createBottomView, only 核实 and 核查 fall
		// through to default.
		switch (sName) {
		case "反馈":
			title = "任务反馈";
			la.add(new GDControl("处置反馈", "短文本"));
			// Two app variants get an 图片 control for the site photo; every other variant gets 拍照.
			if (MyApplication.isLinQuanApp(v.getContext())
					|| MyApplication.isQingZhouApp(v.getContext())) {
				la.add(new GDControl("现场图片", "图片"));
			} else
				la.add(new GDControl("现场图片", "拍照"));
			break;
		case "延期":
			title = "申请延期";
			la.add(new GDControl("延期原因", "短文本"));
			la.add(new GDControl("延期完成时间", "日期框"));
			break;
		case "退回":
			title = "申请退回";
			la.add(new GDControl("退回原因", "短文本"));
			break;
		case "督办":
			title = "督办案件";
			la.add(new GDControl("督办意见", "短文本"));
			break;
		default:
			// 核实 / 核查 feedback, chosen by the current node name
			if (caseInfo.nodeName.contains("核实")) {
				title = "核实反馈";
				la.add(new GDControl("是否属实", "平铺值选择器"));
				// ConfigInfo holds the comma-separated choices for the selector at index 0, here 是
				// and 否.
				la.get(0).ConfigInfo = "是,否";
			} else {
				title = "核查反馈";
				la.add(new GDControl("核查通过", "平铺值选择器"));
				la.get(0).ConfigInfo = "是,否";
			}
			la.add(new GDControl("处理意见", "短文本"));
			if (MyApplication.isLinQuanApp(v.getContext())
					|| MyApplication.isQingZhouApp(v.getContext())) {
				la.add(new GDControl("现场图片", "图片"));
			} else
				la.add(new GDControl("现场图片", "拍照"));
			break;
		}
		group.Controls = la.toArray(new GDControl[la.size()]);
		gfb.Groups = new GDGroup[] { group };
		Intent intent = new Intent(this, CaseOperDialogActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("GDFormBean", gfb);
		intent.putExtra("caseInfo", caseInfo);
		intent.putExtra("toNodeMap", toNodeMap);
		// The result comes back in onActivityResult under request code 888.
		startActivityForResult(intent, 888);
	}
}

/*
 * Shows the case from the "caseInfo" extra as a read-only form of three groups. Unless "isHistory"
 * is set, it then fetches the case's allowed flow transitions in the background and adds bottom
 * buttons chosen by the "from" extra and the case's nodeName. A button other than "返回" builds a
 * small form and opens IllegalDoingCaseOperDialogActivity for result 888, passing the case and the
 * node-name-to-id map. A RESULT_OK from it is passed on as this activity's result. The top-right
 * icon opens CaseHandleProcedureActivity for the case's flow instance.
 */
package com.ixderex.module.lq.illegaldoingcase;

import android.app.Activity;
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
import com.ixderex.module.lq.common.TransitionInfo;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class IllegalDoingCaseDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Values of the "what" extra. NEW_REPORT is the default when the extra is absent, and only
     * CACHE_ONLY changes behavior, in processResult.
     */
    public static final int NEW_REPORT = 0;
    public static final int VIEW_ONLY = 1;
    public static final int CACHE_ONLY = 2;

    /**
     * Renders the read-only case form built in onCreate. processResult also uses it to clear
     * cached form data.
     */
    FlowBeanFragment mFlowBeanFragment;
    FlowBeanFragment feedbackFragment;
    long userID;
    IllegalCaseInfo caseInfo;
	boolean isSuccess = false;
    /**
     * Maps transition node name to node id. It stays empty until the background task in
     * createBottomView finishes. The buttons are added in the same onSuccess, so any button click
     * sends the fetched map.
     */
    HashMap<String, Long> toNodeMap = new HashMap<>();

    /**
     * Codes for processResult: SUCCESS sets the stored row's status to 3, DELETE removes the row,
     * and SAVE leaves it unchanged.
     */
    private final int SUCCESS = 1, SAVE = 0, DELETE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions here are printed and swallowed. For example, a missing "caseInfo" extra stops
        // the build, and the activity stays open without the form. A null multimedia field (a
        // case without photos yet) shows no photos.
        try {
            super.onCreate(savedInstanceState);
            this.getBaseTextView().setText("案件详情");
            userID = MyApplication.getInstance().getUserID();
            try {
                mFlowBeanFragment = new FlowBeanFragment();
                caseInfo = getIntent().getParcelableExtra("caseInfo");
                getBaseRightImageView().setImageResource(R.drawable.detail);
                getBaseRightImageView().setVisibility(View.VISIBLE);
                getBaseRightImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IllegalDoingCaseDetailActivity.this,
                                CaseHandleProcedureActivity.class);
                        // caseInfo is read when the icon is clicked, so the flow instance id comes
                        // from form.flow_instance_id of the loaded case.
                        intent.putExtra("id", caseInfo.form.flow_instance_id);
                        startActivity(intent);
                    }
                });
                GDFormBean gdFormBean = new GDFormBean();
                GDGroup gdGroup1 = new GDGroup();
                gdGroup1.Name = "上报信息";
                ArrayList<GDControl> ctrlList = new ArrayList<>();
                ctrlList.add(new GDControl("流水号", "短文本", caseInfo.form.lsh, true));
                ctrlList.add(new GDControl("编号", "短文本", caseInfo.form.ajbh, true));
                ctrlList.add(new GDControl("违章类型", "短文本", caseInfo.form.wzlx, true));
                ctrlList.add(new GDControl("违章来源", "短文本", caseInfo.form.wzly, true));
                ctrlList.add(new GDControl("建筑时间", "短文本", caseInfo.form.jzsj, true));
                // The unit is appended by string concatenation, so a value of 120 displays as
                // "120m2".
                ctrlList.add(new GDControl("建筑面积", "短文本", caseInfo.form.wzjzmj + "m2", true));
                ctrlList.add(new GDControl("建筑层数", "短文本", caseInfo.form.wzjzcs + "层", true));
                ctrlList.add(new GDControl("建筑结构", "短文本", caseInfo.form.wzjzjg, true));
                ctrlList.add(new GDControl("所在位置", "短文本", caseInfo.form.szwz, true));
                ctrlList.add(new GDControl("上报时间", "短文本", caseInfo.form.sbsj, true));
                ctrlList.add(new GDControl("上报人", "短文本", caseInfo.form.sbrxm, true));
                ctrlList.add(new GDControl("违章详情", "短文本", caseInfo.form.wzms, true));
                ctrlList.add(new GDControl("所属人", "短文本", caseInfo.form.ssrxm, true));
                ctrlList.add(new GDControl("所属人身份证号", "短文本", caseInfo.form.ssrsfzh, true));
                ctrlList.add(new GDControl("所属人单位", "短文本", caseInfo.form.ssrdw, true));
                ctrlList.add(new GDControl("所属人联系电话", "短文本", caseInfo.form.ssrlxdh, true));
                ctrlList.add(new GDControl("所属人家庭情况", "短文本", caseInfo.form.ssrjtqk, true));
                ctrlList.add(new GDControl("备注", "短文本", caseInfo.form.bz, true));
                // Multimedia fields are stored ';'-separated, and the picture control gets them
                // ','-separated, for example "a.jpg;b.jpg" becomes "a.jpg,b.jpg".
                ctrlList.add(new GDControl("上报现场", "图片", BaseClassUtil.valueOf(caseInfo.form.sbxcdmt).replace(";", ","), true));
                gdGroup1.Controls = ctrlList.toArray(new GDControl[ctrlList.size()]);

                GDGroup gdGroup2 = new GDGroup();
                gdGroup2.Name = "取证信息\n";
                ctrlList = new ArrayList<>();
                ctrlList.add(new GDControl("取证分派时间", "短文本", caseInfo.form.qzfpsj, true));
                ctrlList.add(new GDControl("取证分派人", "短文本", caseInfo.form.qzfprxm, true));
                ctrlList.add(new GDControl("取证要求", "短文本", caseInfo.form.qzfpyq, true));
                // Unlike the other rows, this value comes from caseInfo itself rather than
                // caseInfo.form.
                ctrlList.add(new GDControl("交办意见", "短文本", caseInfo.opinion, true));
                gdGroup2.Controls = ctrlList.toArray(new GDControl[ctrlList.size()]);

                GDGroup gdGroup3 = new GDGroup();
                gdGroup3.Name = "现场信息";
                ctrlList = new ArrayList<>();
                ctrlList.add(new GDControl("取证现场", "图片", BaseClassUtil.valueOf(caseInfo.form.qzxcdmt).replace(";", ","), true));
                ctrlList.add(new GDControl("处置现场", "图片", BaseClassUtil.valueOf(caseInfo.form.czxcdmt).replace(";", ","), true));
                ctrlList.add(new GDControl("核查现场", "图片", BaseClassUtil.valueOf(caseInfo.form.hcxcdmt).replace(";", ","), true));
                gdGroup3.Controls = ctrlList.toArray(new GDControl[ctrlList.size()]);

                gdFormBean.Groups = new GDGroup[] {gdGroup1, gdGroup2, gdGroup3};
                Bundle bundle = new Bundle();
                bundle.putParcelable("GDFormBean", gdFormBean);
                mFlowBeanFragment.setArguments(bundle);
                mFlowBeanFragment.setCls(IllegalDoingCaseDetailActivity.class);
                mFlowBeanFragment.setAddEnable(false);
                addFragment(mFlowBeanFragment);
                // Runs only after the form fragment is added. An exception earlier in the build
                // skips it, so no buttons appear.
                createBottomView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void createBottomView() {
        // History cases get neither buttons nor the network request.
        if (getIntent().getBooleanExtra("isHistory", false))
            return;
        new MyBaseTask<String, Integer, HashMap<String, Long>>(this) {
            @Override
            protected HashMap<String, Long> doInBackground(String... strings) {
                HashMap<String, Long> result = new HashMap<>();
                try {
                    // The URL is built from the base server path and caseInfo.instanceId, with the
                    // token as the query string.
                    String json = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath() + "/Case/FlowServer/instances/" + caseInfo.instanceId
                            + "/transition/info?" + NetUtil.getToken());
                    TransitionInfo[] infos = new Gson().fromJson(json, TransitionInfo[].class);
                    // A null or empty response yields an empty map, and onSuccess still adds
                    // buttons.
                    if (infos == null || infos.length == 0)
                        return result;
                    // Only the first TransitionInfo is used. If two transitions share a
                    // toNodeName, the id put last wins.
                    TransitionInfo.TransitionItem[] transitions = infos[0].Value.transitions;
                    for (TransitionInfo.TransitionItem item : transitions) {
                        result.put(item.toNodeName, item.toNodeId);
                    }
                } catch (Exception e) {
                    // A network or parse error is swallowed. Entries put before the failure
                    // remain, and the map is still returned.
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onSuccess(HashMap<String, Long> result) {
                toNodeMap = result;
                // "from" equal to "bossView" (any case) gives "返回" and "督办". Otherwise a nodeName
                // containing "处置" gives only "反馈". Any other node gives "返回" plus "取证" when
                // nodeName contains "取证", else "核查". Example: nodeName "现场取证" yields "返回" and
                // "取证".
                if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("bossView")) {
                    addBottomUnitView("返回", true, IllegalDoingCaseDetailActivity.this);
                    addBottomUnitView("督办", true, IllegalDoingCaseDetailActivity.this);
                } else if (caseInfo.nodeName.contains("处置")) {
                    addBottomUnitView("反馈", true, IllegalDoingCaseDetailActivity.this);
                } else {
                    addBottomUnitView("返回", true, IllegalDoingCaseDetailActivity.this);
                    addBottomUnitView(caseInfo.nodeName.contains("取证") ? "取证" : "核查", true, IllegalDoingCaseDetailActivity.this);
                }
            }
        }.myExecute();
    }

    /**
     * Set as this activity's result by processResult when the "what" extra equals CACHE_ONLY.
     */
    public static final int RESULT_NEED_REFRESH = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 888 is the request code used in onClick. Only RESULT_OK is propagated, so a cancelled
        // dialog leaves this screen open.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            AppManager.finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Only BottomUnitView clicks are handled, and the button's text decides the action.
        if (!(v instanceof BottomUnitView))
            return;
        BottomUnitView buv = (BottomUnitView) v;
        String content = buv.getContent();
        if (content.equals("返回")) {
            onBackPressed();
            return;
        }
        else if (content.equalsIgnoreCase("督办")) {
            // "督办" is refused while ajbh is empty or null. Otherwise it falls through to the form
            // building below.
            if (TextUtils.isEmpty(caseInfo.form.ajbh)) {
                Toast.makeText(this, "案件还没有立案，无法督办", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        feedbackFragment = new FlowBeanFragment();
        GDFormBean gdFormBean = new GDFormBean();
        GDGroup gdGroup1 = new GDGroup();
        ArrayList<GDControl> ctrlList = new ArrayList<>();

        String title;
        // Only "反馈" has its own form. Every other label, "督办" included, takes the default branch,
        // where nodeName rather than the label picks the title and the first control.
        switch (content) {
            case "反馈":
                title = "违章处置";
                ctrlList.add(new GDControl("处置反馈", "短文本"));
                ctrlList.add(new GDControl("现场图片", "图片"));
                break;
            default:
                if (caseInfo.nodeName.contains("取证")) {
                    title = "违章取证";
                    ctrlList.add(new GDControl("是否属实", "平铺值选择器"));
                    // ConfigInfo supplies the comma-separated choices of the selector, here two
                    // options for the first control.
                    ctrlList.get(0).ConfigInfo = "是,否";
                } else {
                    title = "违章核查";
                    ctrlList.add(new GDControl("核查通过", "平铺值选择器"));
                    ctrlList.get(0).ConfigInfo = "是,否";
                }
                ctrlList.add(new GDControl("处理意见", "短文本"));
                ctrlList.add(new GDControl("现场图片", "图片"));
                break;
        }
        gdGroup1.Controls = ctrlList.toArray(new GDControl[ctrlList.size()]);
        gdFormBean.Groups = new GDGroup[] { gdGroup1 };

        // The HashMap travels as a Serializable extra, together with the form, the title and the
        // Parcelable case.
        Intent intent = new Intent(IllegalDoingCaseDetailActivity.this, IllegalDoingCaseOperDialogActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("GDFormBean", gdFormBean);
        intent.putExtra("caseInfo", caseInfo);
        intent.putExtra("toNodeMap", toNodeMap);
        startActivityForResult(intent, 888);
    }

	/**
	 * Sets isSuccess and applies the stored-row change for code. In every case it then clears
	 * cached form data for userID under "案件上报" and shows a confirmation dialog.
	 */
	private void processResult(int code, String key) {
        isSuccess = true;
        if (code == SUCCESS) {
            ContentValues values = new ContentValues();
            values.put("status", 3);
            // Rows are matched by their key column, so only the entry with this key changes.
            DatabaseHelper.getInstance().update(ReportInBackEntity.class, values, "key='" + key + "'");
        } else if (code == DELETE) {
            DatabaseHelper.getInstance().delete(ReportInBackEntity.class, "key='" + key + "'");
        }

		mFlowBeanFragment.deleteCacheData(userID,  "案件上报");
        OkDialogFragment dialogFragment = new OkDialogFragment("处理成功");
		dialogFragment.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
			@Override
			public void onButtonClick(View v) {
				// Only a screen opened with "what" equal to CACHE_ONLY returns
				// RESULT_NEED_REFRESH. Otherwise no result is set here before leaving.
				if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
					setResult(RESULT_NEED_REFRESH);
				}
				onDefaultBack(IllegalDoingCaseDetailActivity.this);
            }
        });
        // The dialog cannot be cancelled, so its button, which runs the back logic, is the only
        // way out.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "");
    }
}

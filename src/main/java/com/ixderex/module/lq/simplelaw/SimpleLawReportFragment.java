/*
 * Drives a simple law-enforcement case form inside a host SimpleLawReportActivity. onCreateView
 * fetches case-type configuration on a background task and loads the form definition from an
 * asset. It then either prepares an editable new report or fills a read-only copy of a case passed
 * in the intent, and adds the form fragment to the host. Selection changes cascade through
 * onSelectedChanged, and identifyBgCode fills the location field plus the grid code and region
 * pairs that doReport later reads. doReport turns form values into a case, uploads media, posts
 * the case and its goods and keeps a local background-report row; processResult reports the
 * outcome and leaves the screen.
 */
package com.ixderex.module.lq.simplelaw;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.google.gson.Gson;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.customview.ImageEditView;
import com.ixderex.common.widget.fragment.BackHandledFragment;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.common.widget.fragment.OkDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.SelectMapPointCallback;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.gps.entity.EditResult;
import com.ixderex.module.gps.entity.EditResults;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.net.HttpRequestJsonParse;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Registered as the selection listener of several form controls, so their changes arrive in
 * onSelectedChanged.
 */
public class SimpleLawReportFragment extends BackHandledFragment implements GDControl.OnSelectedChangedListener {
    /**
     * Compared with the host intent's "what" extra, where a missing extra reads as 0, which is
     * NEW_REPORT. Only NEW_REPORT gets the editable form; onCreateView sends VIEW_ONLY, CACHE_ONLY
     * and any other value down the read-only path that loads the case from the caseItem extra.
     */
    public static final int NEW_REPORT = 0;
    public static final int VIEW_ONLY = 1;
    public static final int CACHE_ONLY = 2;
    /**
     * Passed to the host's setResult only when the outcome dialog is confirmed in CACHE_ONLY mode.
     */
    public static final int RESULT_NEED_REFRESH = 1001;
    /**
     * Request code for the scanner activity; onActivityResult acts on no other code.
     */
    private static final int RC_SCAN_QRCODE = 100;

    /**
     * Owner of the cached form and of local report rows. It is read once in onCreateView and used
     * in the cache keys and in the ReportInBackEntity that doReport inserts.
     */
    long userID;
    SimpleLawReportActivity baseActivity;
    FlowBeanFragment mFlowBeanFragment;
    /**
     * The case record being shown or built. In doReport it is also adds[0].attributes of
     * feedbackInfo, so writes through either reference change the same object.
     */
    SimpleLawCaseInfo caseInfo;
    /**
     * Payload that is serialized with Gson into the local report row and posted to the server. It
     * is loaded from the intent in read-only modes and rebuilt by each doReport in NEW_REPORT
     * mode; whether its key is empty decides whether insertDB inserts a row or updates one.
     */
    public SimpleLawFeedbackInfo feedbackInfo;
    /**
     * Set by processResult so that onPause stops caching the form once a report was sent, saved or
     * deleted.
     */
    boolean isSuccess = false;
    /**
     * Big case type currently selected, used to filter the small-type choices. It starts empty and
     * gets the first configured big type while the new form is built.
     */
    private String bigClass = "";
    /**
     * Options for processResult; of these, only SUCCESS changes the stored row's status.
     */
    private final int SUCCESS = 1;
    private final int SAVE = 0;
    private final int DELETE = -1;
    /**
     * Configuration list from the enforcementOfficer request. Each element is a map with bigType,
     * smallType and an optional items list whose entries may hold legalBasis, enforcementBasis and
     * punishment.
     */
    List caseHost;
    /**
     * List of maps with Key and Value from the belongs request, filled by identifyBgCode; doReport
     * copies the keys it recognises into the case's region fields. It stays null until a lookup
     * gets that far.
     */
    List pairs;
    /**
     * Attributes of the first grid that identifyBgCode finds; bgCode is the default grid code of a
     * new case.
     */
    String bgCode;
    String bgName;

    @Override
    public boolean onBackPressed() {
        // Leaves the screen through the host activity; the outcome dialog in processResult also
        // calls this to close.
        baseActivity.onBackPressed();
        return false;
    }

    /**
     * 扫描二维码结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored; the scanner returns its text in the
        // code extra.
        if (requestCode == RC_SCAN_QRCODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("code");
            handleQRCodeContent(scanResult);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only a placeholder view is returned. The real form is a FlowBeanFragment that the host
        // adds once the configuration request finishes, so the form appears asynchronously.
        View view = inflater.inflate(R.layout.base_fragment_noactionbar, container, false);
        try {
            // The cast ties this fragment to SimpleLawReportActivity; with any other host it
            // throws, the catch below swallows it and the placeholder stays empty.
            baseActivity = (SimpleLawReportActivity) getActivity();
            // A recreated activity gets its tabs back from the fragment manager, not from getItem.
            baseActivity.simpleLawReportFragment = this;
            userID = MyApplication.getInstance().getUserID();
            // The form is built only after the case-type configuration arrives, because the
            // new-report branch fills the category choices from it.
            new MyBaseTask<String, Intent, List>(baseActivity) {

                @Override
                protected List doInBackground(String... params) {
                    try {
                        // An empty reply or a parse error yields null, which onSuccess reports
                        // with a toast without building any form.
                        String httpUrl = baseURL + "/professions/urban/operation/enforcementOfficer?type=basis&" + NetUtil.getToken();
                        String json = NetUtil.executeHttpGet(httpUrl);
                        if (TextUtils.isEmpty(json))
                            return null;
                        return new ObjectMapper().readValue(json, List.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(List caseHost) {
                    try {
                        if (caseHost == null) {
                            Toast.makeText(baseActivity, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The parameter shadows the field. It is stored so that onSelectedChanged
                        // can filter later choices from the same list.
                        SimpleLawReportFragment.this.caseHost = caseHost;
                        Gson gson = new Gson();
                        // The groups and controls come from a bundled JSON asset. Both modes patch
                        // this one definition before handing it to FlowBeanFragment as the
                        // GDFormBean argument.
                        InputStream is = baseActivity.getAssets().open("cfg/jyzf_report.json");
                        GDFormBean gdFormBean = gson.fromJson(new InputStreamReader(is), GDFormBean.class);
                        is.close();
                        mFlowBeanFragment = new FlowBeanFragment();
                        if (baseActivity.getIntent().getIntExtra("what", 0) == NEW_REPORT) {
                            for (GDGroup group : gdFormBean.Groups) {
                                for (GDControl gdcontrol : group.Controls) {
                                    List<String> list;
                                    // Controls are matched by DisplayName here, while the
                                    // read-only branch matches them by Name. ConfigInfo holds the
                                    // option text of a choice control.
                                    switch (gdcontrol.DisplayName) {
                                        case "法律依据":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            break;
                                        case "处罚对象":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            gdcontrol.ConfigInfo = "个人,单位,个体工商户";
                                            break;
                                        case "整改方案":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            gdcontrol.ConfigInfo = "立即改正上述行为,限时改正上述行为";
                                            break;
                                        case "整改结果":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            gdcontrol.ConfigInfo = "整改后联系,行政处罚";
                                            break;
                                        case "履行方式":
                                            gdcontrol.ConfigInfo = "当场收缴,指定银行缴纳";
                                            break;
                                        case "案件大类":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            // Collects the distinct bigType values in first-seen
                                            // order and preselects the first. For configuration
                                            // [{bigType A, smallType x}, {A, y}, {B, z}] the
                                            // choices are A and B, and bigClass becomes A. An
                                            // empty configuration makes get(0) throw, and the
                                            // outer catch leaves the form unbuilt.
                                            list = new ArrayList<>();
                                            for (Object object : caseHost) {
                                                String bigType = String.valueOf(((Map) object).get("bigType"));
                                                if (!list.contains(bigType)) {
                                                    list.add(bigType);
                                                }
                                            }
                                            bigClass = list.get(0);
                                            gdcontrol.ConfigInfo = BaseClassUtil.listToString(list);
                                            break;
                                        case "案件小类":
                                            gdcontrol.setOnSelectedChangedListener(SimpleLawReportFragment.this);
                                            // Filters by bigClass as it stands now, so this
                                            // control gets the selected class's small types only
                                            // if 案件大类 comes earlier in the definition. With the
                                            // example above it yields x and y.
                                            list = new ArrayList<>();
                                            for (Object object : caseHost) {
                                                if (String.valueOf(((Map) object).get("bigType")).equalsIgnoreCase(bigClass)) {
                                                    String smallType = String.valueOf(((Map) object).get("smallType"));
                                                    if (!list.contains(smallType)) {
                                                        list.add(smallType);
                                                    }
                                                }
                                            }
                                            gdcontrol.ConfigInfo = BaseClassUtil.listToString(list);
                                            break;
                                        case "坐标":
                                            // An xy extra from the caller wins; otherwise the last
                                            // GPS fix serves as both the current and the default
                                            // value. onCreated later passes this value to
                                            // identifyBgCode.
                                            if (baseActivity.getIntent().hasExtra("xy")) {
                                                gdcontrol.Value = baseActivity.getIntent().getStringExtra("xy");
                                            } else {
                                                String coord = GpsReceiver.getInstance().getLastLocalLocation().toXY();
                                                gdcontrol.Value = coord;
                                                gdcontrol.DefaultValues = coord;
                                            }
                                            break;
                                        case "数量":
                                            // Makes the form validate 数量 as a number.
                                            gdcontrol.ValidateRule = "number";
                                            break;
                                    }
                                }
                            }
                            // CacheSearchParam is a where clause for this user's cached form of
                            // type TYPE_JYZFSB. This is the same user and type pair that onPause
                            // saves under and processResult clears.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("GDFormBean", gdFormBean);
                            bundle.putString("CacheSearchParam", "userId=" + userID + " and key='" + ReportInBackEntity.TYPE_JYZFSB + "'");
                            mFlowBeanFragment.setArguments(bundle);
                            mFlowBeanFragment.setCls(SimpleLawReportFragment.class);
                            mFlowBeanFragment.setAddEnable(true);
                            // Runs once the form's views exist; findViewByName calls made before
                            // this point would have nothing to find.
                            mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {
                                @Override
                                public void onCreated() {
                                    try {
                                        // Replays each control's initial value through
                                        // onSelectedChanged so that the dependent fields match it.
                                        // 案件大类 goes first: it refills 案件小类, which in turn fills
                                        // 法律依据, 执法依据 and 处罚金额. 处罚对象 sets the party field labels
                                        // and required flags.
                                        for (String key : new String[]{
                                                "案件大类", "案件小类", "处罚对象"}) {
                                            View view = mFlowBeanFragment.findViewByName(key);
                                            FeedBackView feedBackView = (FeedBackView) view;
                                            onSelectedChanged((GDControl) view.getTag(), feedBackView.getValue());
                                        }
                                        final ImageDotView dotView = (ImageDotView) mFlowBeanFragment
                                                .findViewByName("坐标");
                                        dotView.getButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Hands point picking to the base map, seeded with
                                                    // the current coordinate text.
                                                    SelectMapPointCallback callback = new SelectMapPointCallback(baseActivity,
                                                            dotView.getValue(), "");
                                                    MyApplication.getInstance().sendToBaseMapHandle(callback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // identifyBgCode is told that this value is WGS84 and
                                        // converts it before querying. The lookup fills 位置 and the
                                        // grid fields that doReport requires.
                                        String value = dotView.getValue();
                                        identifyBgCode(value, true);
                                        ImageButtonView imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName("营业执照扫描");
                                        // Starts the scanner; its result comes back through
                                        // onActivityResult under RC_SCAN_QRCODE.
                                        imageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                                    startActivityForResult(intent, RC_SCAN_QRCODE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Read-only modes show a case passed as caseItem. Its first adds entry
                            // carries the case fields, and its goods are appended to the host's
                            // list.
                            feedbackInfo = baseActivity.getIntent().getParcelableExtra("caseItem");
                            baseActivity.goods.addAll(feedbackInfo.goods);
                            caseInfo = feedbackInfo.adds[0].attributes;
                            // zgyq is split on '|' into the host's plan list; for "p1|p2" the host
                            // gets p1 and p2. A null or empty value leaves the plans untouched.
                            if (caseInfo.zgyq != null && caseInfo.zgyq.length() > 0) {
                                baseActivity.plans = new ArrayList<>(Arrays.asList(caseInfo.zgyq.split("\\|")));
                            }
                            // Items are named after control Names and are copied into the matching
                            // controls below. Each value mirrors the field that doReport writes
                            // for that control.
                            ArrayList<FeedItem> feedItems = new ArrayList<>();
                            feedItems.add(new FeedItem("案件标题", "", caseInfo.bt));
                            feedItems.add(new FeedItem("执法人", "", caseInfo.zfrxm));
                            feedItems.add(new FeedItem("执法主体", "", caseInfo.zfzt));
                            feedItems.add(new FeedItem("案件大类", "", caseInfo.ajdl));
                            feedItems.add(new FeedItem("案件小类", "", caseInfo.ajxl));
                            feedItems.add(new FeedItem("法律依据", "", caseInfo.flyj));
                            feedItems.add(new FeedItem("执法依据", "", caseInfo.zfyj));
                            feedItems.add(new FeedItem("案件描述", "", caseInfo.ay));
                            // Written as lon,lat, the order that doReport parses back.
                            feedItems.add(new FeedItem("坐标", "", feedbackInfo.lon + "," + feedbackInfo.lat));
                            feedItems.add(new FeedItem("位置", "", caseInfo.ajfsdz));
                            feedItems.add(new FeedItem("处罚对象", "", caseInfo.ajxz));
                            feedItems.add(new FeedItem("发生时间", "", caseInfo.ajfssj));
                            feedItems.add(new FeedItem("整改方案", "", caseInfo.zgfa));
                            feedItems.add(new FeedItem("整改结果", "", caseInfo.zgjg));
                            feedItems.add(new FeedItem("履行方式", "", caseInfo.ajczjg));
                            feedItems.add(new FeedItem("处罚金额", "", String.valueOf(caseInfo.cfje)));
                            String responsible = "";
                            String uniscid = "";
                            String company = "";
                            String addr = "";
                            String tel = "";
                            // Individuals keep party data in the dsr fields, and every other type
                            // keeps it in the dbr and dw fields. This is the same split doReport
                            // uses when saving.
                            boolean isPer = caseInfo.ajxz.equalsIgnoreCase("个人");
                            if (isPer) {
                                responsible = caseInfo.dsrxm;
                                uniscid = caseInfo.dsrsfzh;
                                company = caseInfo.dsrdw;
                                addr = caseInfo.dsrjtzz;
                                tel = caseInfo.dsrdh;
                            } else {
                                responsible = caseInfo.dbrxm;
                                uniscid = caseInfo.dbrsfzh;
                                company = caseInfo.dwmc;
                                addr = caseInfo.dwdz;
                                tel = caseInfo.dbrdh;
                            }
                            feedItems.add(new FeedItem("责任人姓名", "", responsible));
                            feedItems.add(new FeedItem("责任人身份证", "", uniscid));
                            feedItems.add(new FeedItem("责任人单位", "", company));
                            feedItems.add(new FeedItem("责任人地址", "", addr));
                            feedItems.add(new FeedItem("责任人电话", "", tel));
                            feedItems.add(new FeedItem("现场多媒体", "", feedbackInfo.localMedia));
                            for (GDGroup group2 : gdFormBean.Groups) {
                                for (GDControl gdcontrol : group2.Controls) {
                                    // Every control becomes read-only. The party labels follow the
                                    // case's ajxz: one set for 个人, one for 单位, and a third for any
                                    // other value.
                                    gdcontrol.IsRead = "true";
                                    switch (gdcontrol.Name) {
                                        case "责任人姓名":
                                            if (caseInfo.ajxz.equalsIgnoreCase("个人")) {
                                                gdcontrol.DisplayName = "当事人姓名";
                                            } else if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
                                                gdcontrol.DisplayName = "代表人姓名";
                                            } else {
                                                gdcontrol.DisplayName = "经营者";
                                            }
                                            break;
                                        case "责任人身份证":
                                            if (caseInfo.ajxz.equalsIgnoreCase("个人")) {
                                                gdcontrol.DisplayName = "当事人身份证号";
                                            } else if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
                                                gdcontrol.DisplayName = "统一社会信用代码";
                                            } else {
                                                gdcontrol.DisplayName = "代码";
                                            }
                                            break;
                                        case "责任人单位":
                                            if (caseInfo.ajxz.equalsIgnoreCase("个人")) {
                                                gdcontrol.DisplayName = "当事人单位";
                                            } else if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
                                                gdcontrol.DisplayName = "单位名称";
                                            } else {
                                                gdcontrol.DisplayName = "个体名称";
                                            }
                                            break;
                                        case "责任人地址":
                                            if (caseInfo.ajxz.equalsIgnoreCase("个人")) {
                                                gdcontrol.DisplayName = "当事人家庭住址";
                                            } else if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
                                                gdcontrol.DisplayName = "单位地址";
                                            } else {
                                                gdcontrol.DisplayName = "地址";
                                            }
                                            break;
                                        case "责任人电话":
                                            if (caseInfo.ajxz.equalsIgnoreCase("个人")) {
                                                gdcontrol.DisplayName = "当事人电话";
                                            } else if (caseInfo.ajxz.equalsIgnoreCase("单位")) {
                                                gdcontrol.DisplayName = "联系电话";
                                            } else {
                                                gdcontrol.DisplayName = "电话";
                                            }
                                            break;
                                        case "营业执照扫描":
                                            // Hides the licence scan button in this mode.
                                            gdcontrol.IsVisible = "false";
                                            break;
                                    }
                                    // The first item with the same Name supplies the value, and
                                    // null becomes an empty string. Controls without an item keep
                                    // the value from the definition.
                                    for (FeedItem fi : feedItems) {
                                        if (gdcontrol.Name.equals(fi.Name)) {
                                            gdcontrol.Value = fi.Value == null ? "" : fi.Value;
                                            break;
                                        }
                                    }
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("GDFormBean", gdFormBean);
                            mFlowBeanFragment.setArguments(bundle);
                            mFlowBeanFragment.setCls(SimpleLawReportFragment.class);
                            mFlowBeanFragment.setAddEnable(false);
                            // The plan and goods list fragments refresh only when the case brought
                            // data for them.
                            if (baseActivity.plans.size() > 0) {
                                baseActivity.planListFragment.refreshOnce();
                            }
                            if (baseActivity.goods.size() > 0) {
                                baseActivity.lawGoodsListFragment.refreshOnce();
                            }
                        }
                        // Both modes end here: the form is added to the host first, then the host
                        // builds its bottom view.
                        baseActivity.addFragment(mFlowBeanFragment);
                        baseActivity.createBottomView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.myExecute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void delete() {
        // Removes the stored report row keyed by feedbackInfo.key. feedbackInfo must already be
        // set, either by the read-only load or by an earlier doReport.
        processResult(DELETE, feedbackInfo.key);
    }

    private void processResult(int option, String key) {
        // Set first so that onPause stops caching the form after any outcome.
        isSuccess = true;
        String msg = "处理成功";
        // SUCCESS rewrites the stored row with the final payload, which now includes the ids the
        // server returned, and sets status 3. DELETE drops the row. SAVE leaves the row as
        // doReport wrote it.
        if (option == SUCCESS) {
            msg = "上报成功";
            ContentValues cv = new ContentValues();
            cv.put("data", new Gson().toJson(feedbackInfo));
            cv.put("status", 3);
            DatabaseHelper.getInstance().update(ReportInBackEntity.class, cv, "key='" + key + "'");
        } else if (option == DELETE) {
            msg = "删除成功";
            DatabaseHelper.getInstance().delete(ReportInBackEntity.class, "key='" + key + "'");
        } else if (option == SAVE) {
            msg = "保存成功";
        }
        // Every outcome clears the cached unfinished form for this user and type.
        mFlowBeanFragment.deleteCacheData(userID, ReportInBackEntity.TYPE_JYZFSB);
        OkDialogFragment okdf = new OkDialogFragment(msg);
        okdf.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                // CACHE_ONLY callers get RESULT_NEED_REFRESH before the screen closes. The dialog
                // cannot be cancelled, so its button is the only way out.
                if (baseActivity.getIntent().getIntExtra("what", 0) == SimpleLawReportFragment.CACHE_ONLY) {
                    baseActivity.setResult(RESULT_NEED_REFRESH);
                }
                onBackPressed();
            }
        });
        okdf.setCancelable(false);
        okdf.show(baseActivity.getSupportFragmentManager(), "");
    }

    /**
     * When justSave is true the report is stored locally without any upload. Only NEW_REPORT
     * builds a fresh payload from the form; other modes send the feedbackInfo loaded from the
     * intent again. Nothing happens before the form exists.
     */
    public void doReport(final boolean justSave) {
        try {
            if (mFlowBeanFragment == null)
                return;
            if (baseActivity.getIntent().getIntExtra("what", 0) == NEW_REPORT) {
                List<FeedItem> list = mFlowBeanFragment.getFeedbackItems(1);
                // isPer is read once before the loop. Every responsible-party value then lands in
                // the dsr fields for individuals, or in the dbr and dw fields otherwise, whatever
                // order the items come in.
                boolean isPer = ((FeedBackView) mFlowBeanFragment.findViewByName("处罚对象")).getValue().equalsIgnoreCase("个人");
                feedbackInfo = new SimpleLawFeedbackInfo();
                List<LawGoodsInfo> goods = baseActivity.getGoods();
                feedbackInfo.goods = goods;
                caseInfo = new SimpleLawCaseInfo();
                // The single adds entry wraps caseInfo itself. Later writes to caseInfo, and the
                // ids set after posting, therefore end up in the serialized payload.
                feedbackInfo.adds = new SimpleLawAddInfo[]{new SimpleLawAddInfo(caseInfo)};
                // sl counts the goods rows held by the host.
                caseInfo.sl = goods.size();
                for (FeedItem feedItem : list) {
                    switch (feedItem.Name) {
                        case "案件标题":
                            caseInfo.bt = feedItem.Value;
                            break;
                        case "执法人":
                            caseInfo.zfrxm = feedItem.Value;
                            break;
                        case "执法主体":
                            caseInfo.zfzt = feedItem.Value;
                            break;
                        case "案件大类":
                            caseInfo.ajdl = feedItem.Value;
                            break;
                        case "案件小类":
                            caseInfo.ajxl = feedItem.Value;
                            break;
                        case "法律依据":
                            caseInfo.flyj = feedItem.Value;
                            break;
                        case "执法依据":
                            caseInfo.zfyj = feedItem.Value;
                            break;
                        case "案件描述":
                            caseInfo.ay = feedItem.Value;
                            break;
                        case "坐标":
                            // Coordinates are "lon,lat": "114.3,30.5" gives lon 114.3 and lat
                            // 30.5. An empty value becomes "0,0", which the check after the loop
                            // rejects. Text without a comma throws, and the outer catch ends the
                            // report.
                            String lonlat = feedItem.Value;
                            if (TextUtils.isEmpty(lonlat)) {
                                lonlat = "0,0";
                            }
                            feedbackInfo.lon = Double.parseDouble(lonlat.split(",")[0]);
                            feedbackInfo.lat = Double.parseDouble(lonlat.split(",")[1]);
                            break;
                        case "位置":
                            caseInfo.ajfsdz = feedItem.Value;
                            break;
                        case "处罚对象":
                            caseInfo.ajxz = feedItem.Value;
                            break;
                        case "发生时间":
                            caseInfo.ajfssj = feedItem.Value;
                            break;
                        case "整改方案":
                            caseInfo.zgfa = feedItem.Value;
                            break;
                        case "整改时间":
                            // Rewrites the plan only when the 整改方案 item was read earlier and chose
                            // timed rectification; a time T becomes "于T前改正上述行为。". The item order
                            // matters: before 整改方案 is read, zgfa is still null.
                            if (caseInfo.zgfa.equals("限时改正上述行为")) {
                                caseInfo.zgfa = "于" + feedItem.Value + "前改正上述行为。";
                            }
                            break;
                        case "整改结果":
                            // The two options map to fixed notice sentences; any value other than
                            // 整改后联系 gets the administrative-penalty sentence.
                            if (feedItem.Value.equals("整改后联系")) {
                                caseInfo.zgjg = "你（单位）整改完毕后，请及时与本机关联系。逾期未改正的，本机关将依法予以查处。";
                            } else {
                                caseInfo.zgjg = "你（单位）上述行为，本机关将依法予以行政处罚。";
                            }
                            break;
                        case "履行方式":
                            caseInfo.ajczjg = feedItem.Value;
                            break;
                        case "处罚金额":
                            try {
                                // An empty or unparsable amount becomes 0, while "200" gives
                                // 200.0.
                                caseInfo.cfje = feedItem.Value.length() > 0 ? Float.parseFloat(feedItem.Value) : 0;
                            } catch (Exception e) {
                                caseInfo.cfje = 0;
                            }
                            break;
                        case "责任人姓名":
                            if (isPer) {
                                caseInfo.dsrxm = feedItem.Value;
                            } else {
                                caseInfo.dbrxm = feedItem.Value;
                            }
                            break;
                        case "责任人身份证":
                            if (isPer) {
                                caseInfo.dsrsfzh = feedItem.Value;
                            } else {
                                caseInfo.dbrsfzh = feedItem.Value;
                            }
                            break;
                        case "责任人单位":
                            if (isPer) {
                                caseInfo.dsrdw = feedItem.Value;
                            } else {
                                caseInfo.dwmc = feedItem.Value;
                            }
                            break;
                        case "责任人地址":
                            if (isPer) {
                                caseInfo.dsrjtzz = feedItem.Value;
                            } else {
                                caseInfo.dwdz = feedItem.Value;
                            }
                            break;
                        case "责任人电话":
                            if (isPer) {
                                caseInfo.dsrdh = feedItem.Value;
                            } else {
                                caseInfo.dbrdh = feedItem.Value;
                            }
                            break;
                        case "现场多媒体":
                            feedbackInfo.localMedia = feedItem.Value;
                            break;
                    }
                }
                // The typed 案件标题 is replaced by time, big type, small type and the party or unit
                // name, with no separator before the name. Time T, types A and x and name N give
                // "T-A-xN".
                if (isPer) {
                    caseInfo.bt = caseInfo.ajfssj + "-" + caseInfo.ajdl + "-" + caseInfo.ajxl + caseInfo.dsrxm;
                } else {
                    caseInfo.bt = caseInfo.ajfssj + "-" + caseInfo.ajdl + "-" + caseInfo.ajxl + caseInfo.dwmc;
                }
                caseInfo.zgyq = baseActivity.getPlans();
                // The grid code from identifyBgCode is the default; a 所属网格 pair below overrides
                // it.
                caseInfo.sswg = bgCode;

                if (pairs != null) {
                    for (Object o : pairs) {
                        // Each pair needs a non-null Key and Value; keys not listed below are
                        // skipped.
                        String key = ((Map) o).get("Key").toString();
                        String value = ((Map) o).get("Value").toString();
                        switch (key) {
                            case "所属街道":
                                caseInfo.ssjd = value;
                                break;
                            case "所属社区":
                                caseInfo.sssq = value;
                                break;

                            case "所属网格":
                                caseInfo.sswg = value;
                                break;

                            case "所属县级":
                                caseInfo.ssxj = value;
                                break;

                            case "所属省级":
                                caseInfo.sssj = value;
                                break;

                            case "所属地级":
                                caseInfo.ssdj = value;
                                break;
                        }
                    }
                }
                // -1 marks a new record; the id the server returns replaces it after posting.
                caseInfo.featureId = -1;
                // A missing grid or a 0,0 coordinate stops the report before any task runs, so
                // nothing is stored locally either.
                if (TextUtils.isEmpty(caseInfo.sswg)) {
                    Toast.makeText(baseActivity, "网格信息缺失，请检查GPS信号或者从地图点选", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (feedbackInfo.lon == 0 && feedbackInfo.lat == 0) {
                    Toast.makeText(baseActivity, "坐标信息缺失，请检查GPS信号或者从地图点选", Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            new MyBaseTask<Boolean, Intent, PostResult>(baseActivity) {
                // entity is the stored background row, set by insertDB. The finally block uses
                // null to tell that no row has been written yet.
                ReportInBackEntity entity;
                // Shadows the outer justSave and is set from the task parameter, so onSuccess can
                // tell a plain save apart from a failed send.
                boolean justSave;

                @Override
                protected PostResult doInBackground(Boolean... params) {
                    PostResult pr = new PostResult();
                    try {
                        justSave = params[0];
                        // A plain save only writes or reloads the local row; insertDB(false) does
                        // not rewrite the data of a row that already has a key.
                        if (justSave) {
                            insertDB(false);
                            pr.transition = false;
                            pr.message = "简易执法暂存";
                            return pr;
                        }
                        // Each file's upload appends the current time in milliseconds to the t
                        // parameter.
                        String uploadURI = ServerConnectConfig.getInstance().getBaseServerPath() +
                                "/professions/urban/case/upload?number=&field=&token="
                                + MyApplication.getInstance().getUserBean().Token + "&t=";
                        String basePath = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                        StringBuilder filePath = new StringBuilder();
                        // localMedia lists file names under the media folder, separated by commas.
                        // Each upload must succeed or the whole report fails. The returned URLs
                        // are joined with ';' and the leading separator is trimmed, so a.jpg and
                        // b.mp4 uploaded as u1 and u2 give "u1;u2" in wpdmt.
                        for (String file : feedbackInfo.localMedia.split(",")) {
                            File f = new File(basePath + "/" + file);
                            String rtnJson = HttpRequestJsonParse.fromFile(uploadURI + new Date().getTime(), f, null);
                            FileUploadRtnInfo rtn = new Gson().fromJson(rtnJson, FileUploadRtnInfo.class);
                            if (rtn.success) {
                                filePath.append(";" + rtn.fileUrl);
                            } else {
                                throw new Exception("多媒体上报失败");
                            }
                        }
                        if (filePath.length() > 0)
                            filePath = new StringBuilder(filePath.substring(1));
                        caseInfo.wpdmt = filePath.toString();
                        // The row is written with the media URLs before posting, so a failed post
                        // still leaves a stored report that the user can keep or drop. The post
                        // then sends the row's own URI and data.
                        insertDB(true);
                        String result = NetUtil.executeHttpPost(entity.getUri(), entity.getData());
                        if (TextUtils.isEmpty(result)) {
                            throw new Exception("上报失败");
                        }
                        Gson gson = new Gson();
                        // The reply is read as an array. The first element's featureId becomes the
                        // case id, and its two serial numbers go into zglsh and dclsh through
                        // adds[0], which in new reports is caseInfo.
                        Attribute[] attributes = gson.fromJson(result, Attribute[].class);
                        if (attributes != null && attributes.length > 0) {
                            long caseid = attributes[0].featureId;
                            feedbackInfo.adds[0].attributes.featureId = attributes[0].featureId;
                            feedbackInfo.adds[0].attributes.zglsh = attributes[0].整改流水号;
                            feedbackInfo.adds[0].attributes.dclsh = attributes[0].登存流水号;
                            if (feedbackInfo.goods != null && feedbackInfo.goods.size() > 0) {
                                // Goods are posted separately, each with parent_case_id set to the
                                // new case id. Two goods produce
                                // {"adds":[{"attributes":{...}},{"attributes":{...}}]} once the
                                // trailing comma is cut. String.valueOf turns a null field into
                                // the text null.
                                String jsonData = "{\"adds\":[";
                                for (LawGoodsInfo lgi : feedbackInfo.goods) {
                                    // values are written as escaped JSON strings
                                    jsonData += "{\"attributes\":{\"featureId\":-1," +
                                            "\"parent_case_id\":" + caseid + "," +
                                            "\"物品名称\":" + gson.toJson(String.valueOf(lgi.wpmc)) + "," +
                                            "\"物品数目\":" + gson.toJson(String.valueOf(lgi.sl)) + "," +
                                            "\"规格\":" + gson.toJson(String.valueOf(lgi.gg)) + "," +
                                            "\"型号\":" + gson.toJson(String.valueOf(lgi.xh)) + "," +
                                            "\"物品描述\":" + gson.toJson(String.valueOf(lgi.wpms)) +
                                            "}},";
                                }
                                jsonData = jsonData.substring(0, jsonData.length() - 1) + "]}";
                                String httpAY = baseURL + "/Case/FeatureServer/41000551/applyEdits?" + NetUtil.getToken();
                                String ret = NetUtil.executeHttpPost(httpAY, jsonData);
                                if (TextUtils.isEmpty(ret)) {
                                    throw new Exception("上报失败");
                                }
                                gson = new Gson();
                                EditResult[] ers = gson.fromJson(ret, EditResults.class).addResults;
                                // Every add result must report success, otherwise the outcome is a
                                // failure.
                                for (EditResult editResult : ers) {
                                    if (!editResult.success) {
                                        throw new Exception("上报失败");
                                    }
                                }
                            }
                            pr.transition = true;
                            pr.message = "上报成功";
                        } else {
                            // An empty or unreadable reply array counts as failure without any
                            // exception.
                            pr.transition = false;
                            pr.message = "上报失败";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pr.transition = false;
                        pr.message = e.getMessage();
                    } finally {
                        // If the failure came before any row was written, for example during media
                        // upload, the payload is stored now. The user can then still keep it or
                        // drop it in onSuccess.
                        if (entity == null) {
                            insertDB(true);
                        }
                    }
                    return pr;
                }

                private void insertDB(boolean isInsertNew) {
                    // Without a key, a new row is inserted under a random UUID with status 1, the
                    // bkForm URI and the form's attachment paths. With a key, the row's data is
                    // rewritten only when isInsertNew is true, and the entity is reloaded from the
                    // table in both cases.
                    if (TextUtils.isEmpty(feedbackInfo.key)) {
                        String uriStr = baseURL + "/professions/urban/case/postSimpleCaseForm?bkForm=true&"
                                + NetUtil.getToken();
                        Gson gson = new Gson();
                        String param = gson.toJson(feedbackInfo);
                        entity = new ReportInBackEntity(param, userID, 1, uriStr,
                                UUID.randomUUID().toString(), ReportInBackEntity.TYPE_JYZFSB,
                                mFlowBeanFragment.getAbsolutePaths(), mFlowBeanFragment.getRelativePaths());
                        entity.insert();
                    } else {
                        String where = "key='" + feedbackInfo.key + "'";
                        if (isInsertNew) {
                            Gson gson = new Gson();
                            String param = gson.toJson(feedbackInfo);
                            ContentValues cv = new ContentValues();
                            cv.put("data", param);
                            DatabaseHelper.getInstance().update(ReportInBackEntity.class, cv, where);
                        }
                        entity = DatabaseHelper.getInstance().queryScalar(ReportInBackEntity.class, where);
                    }
                }

                @Override
                protected void onSuccess(PostResult result) {
                    try {
                        // Success and a plain save close the screen with their own messages. A
                        // failed send asks whether to drop the stored row or keep it for later
                        // upload, and both choices end in processResult.
                        if (result.transition) {
                            processResult(SUCCESS, entity.getKey());
                        } else if (justSave) {
                            processResult(SAVE, entity.getKey());
                        } else {
                            OkCancelDialogFragment okCancelDF = new OkCancelDialogFragment(
                                    "上报失败，是否保存至后台等待上传？");
                            okCancelDF.setLeftBottonText("放弃");
                            okCancelDF.setRightBottonText("保存");
                            okCancelDF.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                                @Override
                                public void onLeftButtonClick(View view) {
                                    processResult(DELETE, entity.getKey());
                                }
                            });
                            okCancelDF.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                                @Override
                                public void onRightButtonClick(View view) {
                                    processResult(SAVE, entity.getKey());
                                }
                            });
                            okCancelDF.show(baseActivity.getSupportFragmentManager(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.myExecute(justSave);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // An unfinished new report is cached for this user and type each time the screen pauses;
        // once processResult has run, isSuccess stops this.
        if (!isSuccess && mFlowBeanFragment != null && baseActivity.getIntent().getIntExtra("what", 0)
                == NEW_REPORT) {
            mFlowBeanFragment.saveCacheData(userID, ReportInBackEntity.TYPE_JYZFSB);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loc extra carries a point chosen elsewhere; without it nothing changes. It is
        // converted to WGS84 for display in 坐标, while identifyBgCode gets the raw text with
        // isWGS84 false, so no conversion happens before the lookup. The two tasks run
        // independently.
        String xyData = baseActivity.getIntent().getStringExtra("loc");
        if (TextUtils.isEmpty(xyData)) {
            return;
        }
        new MyBaseTask<String, Integer, Point>(baseActivity) {
            @Override
            protected Point doInBackground(String... xy) {
                return WkidType.convertToWGS84(xy[0]);
            }

            @Override
            protected void onSuccess(Point xy) {
                String value = Convert.FormatPoint(xy);
                FeedBackView tv = (FeedBackView) mFlowBeanFragment.findViewByName("坐标");
                tv.setValue(value);
            }
        }.myExecute(xyData);
        identifyBgCode(xyData, false);
    }

    /**
     * Looks up the grid and place names for a point on a background task and shows the first place
     * name in 位置. bgCode, bgName and pairs are written on the background thread and read later by
     * doReport. A WGS84 point is first converted to the configured spatial reference.
     */
    private void identifyBgCode(String xyData, final boolean isWGS84) {
        new MyBaseTask<String, Integer, List<String>>(baseActivity) {
            @Override
            protected List<String> doInBackground(String... xy) {
                List<String> types = new ArrayList<>();
                try {
                    String xyStr = xy[0];
                    if (isWGS84) {
                        Point point = WkidType.convertFromWGS84(xyStr);
                        xyStr = point.getX() + "," + point.getY();
                    }
                    String[] xys = xyStr.split(",");
                    int wkid = WkidType.wkid.value();
                    // Geometry JSON in the configured wkid W: "500,300" gives
                    // {"x":500,"y":300,"spatialReference":{"wkid":W},"z":0}. It is URL-encoded
                    // into the query.
                    String geo = "{\"x\":" + xys[0] + ",\"y\":" + xys[1] + ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}";
                    String httpIdentify = ServerConnectConfig.getInstance().getBaseServerPath() +
                            "/professions/urban/code/identify?geometry=" + Uri.encode(geo) + "&sr=" + wkid + "&" + NetUtil.getToken();
                    String json = NetUtil.executeHttpGet(httpIdentify);
                    ObjectMapper mapper = new ObjectMapper();
                    Map data = mapper.readValue(json, Map.class);
                    // The first grid's BGCode and BGName are taken. When there are no grids this
                    // throws, so types stays empty and pairs stays as it was.
                    bgCode = String.valueOf((((Map) ((Map) ((Map) ((List) data.get("grids")).get(0)).get("feature")).get("attributes")).get("BGCode")));
                    bgName = String.valueOf((((Map) ((Map) ((Map) ((List) data.get("grids")).get(0)).get("feature")).get("attributes")).get("BGName")));
                    for (Object o : (List) data.get("geometryCodes")) {
                        types.add(String.valueOf(((Map) o).get("name")));
                    }
                    // A second request resolves the grid code into the region pairs that doReport
                    // reads.
                    String httpBelongs = baseURL + "/professions/urban/code/belongs?code=" + bgCode + "&" + NetUtil.getToken();
                    json = NetUtil.executeHttpGet(httpBelongs);
                    pairs = mapper.readValue(json, List.class);
                } catch (Exception e) {
                    // Errors are caught here, so onSuccess always gets a list, which may be
                    // partial or empty.
                    e.printStackTrace();
                }
                return types;
            }

            @Override
            protected void onSuccess(List<String> names) {
                try {
                    FeedBackView tv = (FeedBackView) mFlowBeanFragment.findViewByName("位置");
                    // With no place name, 位置 is cleared and a toast is shown; otherwise the first
                    // geometry code name is used.
                    if (names.size() == 0) {
                        Toast.makeText(context, "没有查询到相关位置信息", Toast.LENGTH_SHORT).show();
                        tv.setValue("");
                    } else {
                        tv.setValue(names.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute(xyData);
    }

    /**
     * Builds a query from the scanned link on a background task and fills all five party fields
     * from the reply, overwriting any typed values.
     */
    private void getEntInfo(String url) {
        new MyBaseTask<String, Integer, String>(baseActivity) {
            @Override
            protected String doInBackground(String... urls) {
                String json = "";
                try {
                    String[] hosts = urls[0].split("/");
                    String id = urls[0].split("\\?")[1].split("&")[0].split("=")[1];
                    String httpURL = hosts[0] + "//" + hosts[1] + hosts[2] + "/" + hosts[3] + "/ent/queryEntInfoById.do?str=" + id + "&page=1&pageSize=1";
                    json = NetUtil.executeHttpGet(httpURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            protected void onSuccess(String json) {
                BusinessInfo bi = new Gson().fromJson(json, BusinessInfo.class);
                // a link without the register's query, or a failed or empty answer, finds no business
                if (bi == null)
                    return;
                FeedBackView tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人姓名");
                tv.setValue(bi.LEREP);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人身份证");
                tv.setValue(bi.UNISCID);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人单位");
                tv.setValue(bi.ENTNAME);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人地址");
                tv.setValue(bi.DOM);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人电话");
                tv.setValue(bi.TEL);
            }
        }.myExecute(url);
    }

    /**
     * Links starting with http go to the lookup in getEntInfo; any other text is read as
     * ';'-separated label:value fields. "a:1;b:2;c:3" puts 3 in the name field, 1 in the ID field
     * and 2 in the unit field. A missing field or colon throws at that point, and the fields after
     * it stay unset.
     */
    private void handleQRCodeContent(String content) {
        if (content.startsWith("http")) {
            try {
                getEntInfo(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String[] fields = content.split(";");
                FeedBackView tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人姓名");
                tv.setValue(fields[2].split(":")[1]);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人身份证");
                tv.setValue(fields[0].split(":")[1]);
                tv = (FeedBackView) mFlowBeanFragment.findViewByName("责任人单位");
                tv.setValue(fields[1].split(":")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles changes from the registered controls, from the replays in onCreated and from the
     * 案件大类 case below; the placeholder text == 请选择 == is ignored. bean is the form definition
     * passed to FlowBeanFragment, and the 处罚对象 case edits its Validate flags.
     */
    @Override
    public void onSelectedChanged(GDControl control, String newValue) {
        try {
            final GDFormBean bean = (GDFormBean) mFlowBeanFragment.getArguments().get("GDFormBean");
            if (newValue.equalsIgnoreCase("== 请选择 ==")) {
                return;
            }
            switch (control.Name) {
                case "案件大类":
                    // Recomputes the small types for the new class in first-seen order, selects
                    // the first and recurses so the law fields follow it. A class with no small
                    // types makes get(0) throw, and the catch leaves the old choices in place.
                    bigClass = newValue;
                    List<String> datas = new ArrayList<>();
                    for (Object object : caseHost) {
                        if (String.valueOf(((Map) object).get("bigType")).equalsIgnoreCase(bigClass)) {
                            String smallType = String.valueOf(((Map) object).get("smallType"));
                            if (!datas.contains(smallType)) {
                                datas.add(smallType);
                            }
                        }
                    }
                    String initValue = datas.get(0);
                    ImageButtonView imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName("案件小类");
                    imageButtonView.items = datas;
                    imageButtonView.setValue(initValue);
                    onSelectedChanged((GDControl) imageButtonView.getTag(), initValue);
                    break;
                case "案件小类":
                    // Only the first entry matching both the current big type and the chosen small
                    // type is used.
                    for (Object object : caseHost) {
                        if (String.valueOf(((Map) object).get("bigType")).equalsIgnoreCase(bigClass) && String.valueOf(((Map) object).get("smallType")).equalsIgnoreCase(newValue)) {
                            List<String> flyj = new ArrayList<>();
                            List<String> zfyj = new ArrayList<>();
                            List<String> cfje = new ArrayList<>();
                            Object items = ((Map) object).get("items");
                            if (items != null) {
                                for (Object entry : (List) items) {
                                    if (((Map) entry).get("legalBasis") != null) {
                                        object = ((Map) entry).get("legalBasis");
                                        // Law-basis text reads 《name》第 a 条第 b 款第 c 项, so name R
                                        // with 3, 1 and 2 gives 《R》第 3 条第 1 款第 2 项. The
                                        // enforcement basis adds a newline and its content.
                                        // Duplicate texts are dropped.
                                        String str = "《" + ((Map) object).get("法规名称") +
                                                "》第 " + ((Map) object).get("条") + " 条第 " + ((Map) object).get("款") + " 款第 " +
                                                ((Map) object).get("项") + " 项";
                                        if (!flyj.contains(str)) {
                                            flyj.add(str);
                                        }
                                    }
                                    if (((Map) entry).get("enforcementBasis") != null) {
                                        object = ((Map) entry).get("enforcementBasis");
                                        String str = "《" + ((Map) object).get("法规名称") +
                                                "》第 " + ((Map) object).get("条") + " 条第 " + ((Map) object).get("款") + " 款第 " +
                                                ((Map) object).get("项") + " 项\n" + ((Map) object).get("内容");
                                        if (!zfyj.contains(str)) {
                                            zfyj.add(str);
                                        }
                                    }
                                    // the fine goes with the legal basis this item added, at its index
                                    if (cfje.size() < flyj.size()) {
                                        cfje.add((String) ((Map) entry).get("punishment"));
                                    }
                                }
                            }
                            initValue = flyj.size() > 0 ? flyj.get(0) : "";
                            imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName("法律依据");
                            imageButtonView.items = flyj;
                            // Both views keep cfje as their tags, so a chosen law basis can find
                            // its fine by index. The first basis of each list is preselected.
                            imageButtonView.tags = cfje;
                            imageButtonView.setValue(initValue);
                            initValue = zfyj.size() > 0 ? zfyj.get(0) : "";
                            imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName("执法依据");
                            imageButtonView.items = zfyj;
                            imageButtonView.tags = cfje;
                            imageButtonView.setValue(initValue);
                            initValue = "0";
                            // The first fine is shown when it parses, "200" as "200.0"; otherwise
                            // the amount stays 0.
                            if (cfje.size() > 0) {
                                String fine = cfje.get(0);
                                try {
                                    if (!Float.isNaN(Float.parseFloat(fine))) {
                                        initValue = String.valueOf(Float.parseFloat(fine));
                                    }
                                } catch (Exception ex) {

                                }
                            }
                            ImageEditView imageEditView = (ImageEditView) mFlowBeanFragment.findViewByName("处罚金额");
                            imageEditView.setValue(initValue);
                            break;
                        }
                    }
                    break;
                case "法律依据":
                    // Finds the fine at the index of the selected basis. An unparsable tag gives
                    // 0, and when texts repeat the last match wins.
                    ImageButtonView lawBasisView = (ImageButtonView) mFlowBeanFragment.findViewByName("法律依据");
                    List<String> items = lawBasisView.items;
                    List<String> tags = lawBasisView.tags;
                    String value = "0";
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).equalsIgnoreCase(newValue)) {
                            String t = tags.get(i);
                            try {
                                if (!Float.isNaN(Float.parseFloat(t))) {
                                    value = String.valueOf(Float.parseFloat(t));
                                }
                            } catch (Exception ex) {
                                value = "0";
                            }
                        }
                    }
                    ImageEditView fineView = (ImageEditView) mFlowBeanFragment.findViewByName("处罚金额");
                    fineView.setValue(value);
                    break;
                case "处罚对象":
                    // Each party type relabels the five party views, sets which of them are
                    // required and shows or hides the licence scan button. It also writes Validate
                    // flags into the definition, matching any of the labels a field can carry. For
                    // 单位 only the unit name is required, and the scan button shows.
                    if (newValue.equalsIgnoreCase("单位")) {
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人姓名")).setKey("代表人姓名");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人身份证")).setKey("统一社会信用代码");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人单位")).setKey("单位名称");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人地址")).setKey("单位地址");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人电话")).setKey("联系电话");
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人姓名")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人身份证")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人单位")).isMustDo(true);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人地址")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人电话")).isMustDo(false);
                        ((ImageButtonView) mFlowBeanFragment.findViewByName("营业执照扫描")).setVisibility(View.VISIBLE);
                        // Validate uses 1 for required and 0 for optional; in this branch only the
                        // unit-name group gets 1, the same field the views above require.
                        for (GDGroup group : bean.Groups) {
                            for (GDControl gdcontrol : group.Controls) {
                                switch (gdcontrol.DisplayName) {
                                    case "代表人姓名":
                                    case "经营者":
                                    case "当事人姓名":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "统一社会信用代码":
                                    case "代码":
                                    case "当事人身份证号":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "单位名称":
                                    case "个体名称":
                                    case "当事人单位名称":
                                        gdcontrol.Validate = "1";
                                        break;
                                    case "单位地址":
                                    case "地址":
                                    case "当事人家庭住址":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "联系电话":
                                    case "电话":
                                    case "当事人电话":
                                        gdcontrol.Validate = "0";
                                        break;
                                }
                            }
                        }
                    } else if (newValue.equalsIgnoreCase("个人")) {
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人姓名")).setKey("当事人姓名");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人身份证")).setKey("当事人身份证号");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人单位")).setKey("当事人单位名称");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人地址")).setKey("当事人家庭住址");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人电话")).setKey("当事人电话");
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人姓名")).isMustDo(true);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人身份证")).isMustDo(true);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人单位")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人地址")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人电话")).isMustDo(false);
                        ((ImageButtonView) mFlowBeanFragment.findViewByName("营业执照扫描")).setVisibility(View.GONE);
                        // For 个人 the name and ID groups get 1, matching the views above, and the
                        // scan button was hidden.
                        for (GDGroup group : bean.Groups) {
                            for (GDControl gdcontrol : group.Controls) {
                                switch (gdcontrol.DisplayName) {
                                    case "代表人姓名":
                                    case "经营者":
                                    case "当事人姓名":
                                        gdcontrol.Validate = "1";
                                        break;
                                    case "统一社会信用代码":
                                    case "代码":
                                    case "当事人身份证号":
                                        gdcontrol.Validate = "1";
                                        break;
                                    case "单位名称":
                                    case "个体名称":
                                    case "当事人单位名称":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "单位地址":
                                    case "地址":
                                    case "当事人家庭住址":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "联系电话":
                                    case "电话":
                                    case "当事人电话":
                                        gdcontrol.Validate = "0";
                                        break;
                                }
                            }
                        }
                    } else if (newValue.equalsIgnoreCase("个体工商户")) {
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人姓名")).setKey("经营者");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人身份证")).setKey("代码");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人单位")).setKey("个体名称");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人地址")).setKey("地址");
                        ((FeedBackView) mFlowBeanFragment.findViewByName("责任人电话")).setKey("电话");
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人姓名")).isMustDo(true);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人身份证")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人单位")).isMustDo(true);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人地址")).isMustDo(false);
                        ((ImageEditView) mFlowBeanFragment.findViewByName("责任人电话")).isMustDo(false);
                        ((ImageButtonView) mFlowBeanFragment.findViewByName("营业执照扫描")).setVisibility(View.VISIBLE);
                        // This branch gives Validate 1 to the name and code groups and 0 to the
                        // rest.
                        for (GDGroup group : bean.Groups) {
                            for (GDControl gdcontrol : group.Controls) {
                                switch (gdcontrol.DisplayName) {
                                    case "代表人姓名":
                                    case "经营者":
                                    case "当事人姓名":
                                        gdcontrol.Validate = "1";
                                        break;
                                    case "统一社会信用代码":
                                    case "代码":
                                    case "当事人身份证号":
                                        gdcontrol.Validate = "1";
                                        break;
                                    case "单位名称":
                                    case "个体名称":
                                    case "当事人单位名称":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "单位地址":
                                    case "地址":
                                    case "当事人家庭住址":
                                        gdcontrol.Validate = "0";
                                        break;
                                    case "联系电话":
                                    case "电话":
                                    case "当事人电话":
                                        gdcontrol.Validate = "0";
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case "整改方案":
                    // 整改时间 is hidden for immediate rectification and shown otherwise; doReport
                    // uses its value only for 限时改正上述行为.
                    ImageButtonView ibv = (ImageButtonView) mFlowBeanFragment.findViewByName("整改时间");
                    if (newValue.equalsIgnoreCase("立即改正上述行为")) {
                        ibv.setVisibility(View.GONE);
                    } else {
                        ibv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

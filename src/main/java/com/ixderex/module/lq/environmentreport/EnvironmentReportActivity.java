/*
 * Builds and submits a sanitation assessment report form. A background task first fetches the
 * assessment type list from the server; then the form definition is read from an asset file, its
 * controls are patched with the type choices, the coordinate and a fine unit, and the form is
 * shown in a FlowBeanFragment. The "what" intent extra picks the mode: NEW_REPORT gives an
 * editable form whose draft is cached on pause, while any other value loads the case from the
 * "caseItem" extra into read-only controls, and VIEW_ONLY shows no buttons. Picking a major class
 * refills the category list, and picking a category fills the requirement and fine-standard fields
 * from the same type list. The coordinate goes to identifyBgCode, and reporting uploads media,
 * writes the case as a row in the background report table, posts it, and lets processResult mark,
 * delete or keep that row.
 */
package com.ixderex.module.lq.environmentreport;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.R;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.common.widget.fragment.OkDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.common.OnNoDoubleClickListener;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.SelectMapPointCallback;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public class EnvironmentReportActivity extends BaseActivity implements GDControl.OnSelectedChangedListener {
    /**
     * Filled by the background part of identifyBgCode from the identify response and copied into a
     * new case by doReport; they stay null until an identify call gets past the matching lookups.
     */
    String deptName, bgName, deptId, bgCode;
    /**
     * For NEW_REPORT this is rebuilt from the form on each doReport; in the other modes it comes
     * from the "caseItem" extra, and its key decides whether insertDB inserts a new queue row or
     * reuses an existing one.
     */
    EnvironmentCaseInfo caseInfo;
    /**
     * Raw list from the types endpoint, one map per entry with keys such as "项目大类", "项目小类",
     * "考核内容及要求" and "罚款标准"; it is set just before the form is built, so selection callbacks can
     * read it.
     */
    List caseHost;
    /**
     * Set by processResult; once true, onPause no longer caches the new-report draft.
     */
    boolean isSuccess = false;
    FlowBeanFragment mFlowBeanFragment;
    /**
     * Major class that currently filters the category choices; onCreate starts it at the first
     * class in the list, and onSelectedChanged updates it.
     */
    private String bigClass = "";
    long userID;
    /**
     * Modes read from the "what" extra, which defaults to NEW_REPORT when absent.
     */
    public static final int NEW_REPORT = 0;
    public static final int VIEW_ONLY = 1;
    public static final int CACHE_ONLY = 2;
    /**
     * Result code a CACHE_ONLY screen sets on close so that its caller can reload its list.
     */
    public static final int RESULT_NEED_REFRESH = 1001;

    /**
     * Copies the list into an array and delegates, so both overloads produce the same format.
     */
    private String array2string(List<String> list, String excl) {
        return array2string(list.toArray(new String[list.size()]), excl);
    }

    /**
     * Joins items with a trailing comma and puts excl first when it is not empty. For example
     * ["A","B"] with "" builds ",A,B," and drops the first character to give "A,B,"; with excl "X"
     * it gives "X,A,B,". An empty array with an empty excl yields "".
     */
    private String array2string(String[] arr, String excl) {
        String str = ",";
        if (!TextUtils.isEmpty(excl))
            str += (excl + ",");
        for (String s : arr)
            str += s + ",";
        return str.substring(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every failure here, including one in super.onCreate, is only printed, so the screen
        // stays open without a form.
        try {
            super.onCreate(savedInstanceState);
            getBaseTextView().setText("环卫考核上报");
            userID = MyApplication.getInstance().getUserID();
            // All form construction waits for this task; until onSuccess runs, mFlowBeanFragment
            // is null, and doReport, onPause and the selection handlers do nothing useful.
            new MyBaseTask<String, Intent, List>(this) {
                @Override
                protected List doInBackground(String... strings) {
                    try {
                        String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/environmentalSanitation/types?" + NetUtil.getToken();
                        String result = NetUtil.executeHttpGet(url);
                        // An empty response ends as null, which onSuccess reports with a toast and
                        // no form.
                        if (TextUtils.isEmpty(result))
                            return null;
                        ObjectMapper mapper = new ObjectMapper();
                        // Jackson yields a raw List whose items are Maps, which is why the code
                        // below casts each item to Map.
                        return mapper.readValue(result, List.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(List list) {
                    try {
                        // With no type list the fragment is never created or added, so the screen
                        // shows no form.
                        if (list == null) {
                            Toast.makeText(EnvironmentReportActivity.this, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        caseHost = list;
                        Gson gson = new Gson();
                        // The form definition is parsed with Gson from the asset and then changed
                        // in place before it is handed to the fragment, so the patched values are
                        // the ones shown.
                        InputStream in = getAssets().open("cfg/hwkh_report.json");
                        GDFormBean bean = gson.fromJson(new InputStreamReader(in), GDFormBean.class);
                        in.close();
                        mFlowBeanFragment = new FlowBeanFragment();
                        for (GDGroup g : bean.Groups) {
                            for (final GDControl control : g.Controls) {

                                // Controls are matched by DisplayName here, while the read-only
                                // branch and onSelectedChanged match by Name.
                                switch (control.DisplayName) {
                                    case "环卫考核大类":
                                        control.setOnSelectedChangedListener(EnvironmentReportActivity.this);
                                        // Collects distinct major classes in list order. An empty
                                        // type list makes l.get(0) throw, and the outer catch then
                                        // leaves the screen without a form.
                                        List<String> l = new ArrayList<>();
                                        for (Object o : list) {
                                            String str = String.valueOf(((Map) o).get("项目大类"));
                                            if (!l.contains(str))
                                                l.add(str);
                                        }
                                        bigClass = l.get(0);
                                        // ConfigInfo receives the comma-joined choices, for
                                        // example "A,B," for classes A and B.
                                        control.ConfigInfo = array2string(l, "");
                                        break;
                                    // Categories are filtered by bigClass as the major-class case
                                    // left it, so they match the first class only when that
                                    // control comes earlier in the groups; otherwise bigClass is
                                    // still "" and only entries whose major class is "" would
                                    // match.
                                    case "环卫考核类别":
                                        control.setOnSelectedChangedListener(EnvironmentReportActivity.this);
                                        l = new ArrayList<>();
                                        for (Object o : list) {
                                            if (!String.valueOf(((Map) o).get("项目大类")).equalsIgnoreCase(bigClass))
                                                continue;
                                            String str = String.valueOf(((Map) o).get("项目小类"));
                                            if (!l.contains(str))
                                                l.add(str);
                                        }
                                        control.ConfigInfo = array2string(l, "");
                                        break;
                                    // An "xy" extra wins; otherwise the last GPS fix fills both
                                    // the value and the default.
                                    case "坐标":
                                        if (getIntent().hasExtra("xy"))
                                            control.Value = getIntent().getStringExtra("xy");
                                        else
                                            control.Value = control.DefaultValues = GpsReceiver.getInstance().getLastLocalLocation().toXY();
                                        break;
                                    case "罚款金额":
                                        control.Unit = "元";
                                        break;
                                }
                            }
                        }
                        // The cache search parameter is a filter on user id and report type, the
                        // same pair that saveCacheData and deleteCacheData use for this form's
                        // draft.
                        if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("GDFormBean", bean);
                            bundle.putString("CacheSearchParam", "userId=" + userID + " and key='" + ReportInBackEntity.TYPE_HWKHSB + "'");
                            mFlowBeanFragment.setArguments(bundle);
                            mFlowBeanFragment.setCls(EnvironmentReportActivity.class);
                            mFlowBeanFragment.setAddEnable(true);
                            // Runs once the fragment has built its views, so findViewByName can
                            // resolve the controls here.
                            mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {
                                @Override
                                public void onCreated() {
                                    try {
                                        View v = mFlowBeanFragment.findViewByName("环卫考核大类");
                                        GDControl c = (GDControl) v.getTag();
                                        FeedBackView ibv = (FeedBackView) v;
                                        // Replays the current major class so that the category
                                        // list and the dependent fields match it; the category
                                        // replay then fills the requirement and fine-standard
                                        // fields.
                                        onSelectedChanged(c, ibv.getValue());

                                        v = mFlowBeanFragment.findViewByName("环卫考核类别");
                                        c = (GDControl) v.getTag();
                                        ibv = (FeedBackView) v;
                                        onSelectedChanged(c, ibv.getValue());

                                        final ImageDotView idv = (ImageDotView) mFlowBeanFragment.findViewByName("坐标");
                                        // The map button hands the current coordinate to the base
                                        // map through a SelectMapPointCallback so a point can be
                                        // picked there.
                                        idv.getButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    SelectMapPointCallback callback = new SelectMapPointCallback(EnvironmentReportActivity.this,
                                                            idv.getValue(), "");
                                                    MyApplication.getInstance().sendToBaseMapHandle(callback);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });

                                        String location = idv.getValue();
                                        // The coordinate in the form is treated as WGS84, so
                                        // identifyBgCode converts it before querying.
                                        identifyBgCode(location, true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Saved cases are shown by matching each control's Name against these
                            // items; every control becomes read-only, and a control with no
                            // matching item keeps the value from the asset definition.
                            caseInfo = getIntent().getParcelableExtra("caseItem");
                            List<FeedItem> l = new ArrayList<>();
                            l.add(new FeedItem("环卫违规标题", "", caseInfo.bt));
                            l.add(new FeedItem("环卫考核大类", "", caseInfo.wtdl));
                            l.add(new FeedItem("环卫考核类别", "", caseInfo.wtxl));
                            l.add(new FeedItem("考核内容及要求", "", caseInfo.khnrjyq));
                            l.add(new FeedItem("罚款标准", "", caseInfo.fkbz));
                            l.add(new FeedItem("罚款金额", "", String.valueOf(caseInfo.fkje)));
                            l.add(new FeedItem("现场描述", "", caseInfo.xcms));
                            l.add(new FeedItem("备注", "", caseInfo.bz));
                            l.add(new FeedItem("所在位置", "", caseInfo.szwz));
                            l.add(new FeedItem("现场多媒体", "", caseInfo.localMedia));

                            for (GDGroup g : bean.Groups) {
                                for (GDControl c : g.Controls) {
                                    c.IsRead = "true";
                                    for (FeedItem fi : l) {
                                        // The first item with an equal name is used and the search
                                        // stops.
                                        if (c.Name.equals(fi.Name)) {
                                            c.Value = fi.Value;
                                            break;
                                        }
                                    }
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("GDFormBean", bean);
                            mFlowBeanFragment.setArguments(bundle);
                            mFlowBeanFragment.setCls(EnvironmentReportActivity.class);
                            mFlowBeanFragment.setAddEnable(false);
                        }
                        // The fragment and bottom buttons are added in every mode once the form is
                        // ready, so the buttons never appear if the type fetch failed.
                        addFragment(mFlowBeanFragment);
                        createBottomView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.myExecute("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * VIEW_ONLY gets no buttons, CACHE_ONLY gets a delete button followed by the report button,
     * and NEW_REPORT gets only the report button.
     */
    protected void createBottomView() {
        if (getIntent().getIntExtra("what", NEW_REPORT) == VIEW_ONLY)
            return;
        if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
            BottomUnitView buv = new BottomUnitView(this);
            buv.setContent("删除");
            buv.setImageResource(R.drawable.handoverform_report);
            addBottomUnitView(buv, new OnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("是否确认删除？");
                    okCancelDialogFragment.setLeftBottonText("确定");
                    okCancelDialogFragment.setRightBottonText("取消");
                    okCancelDialogFragment
                            .setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                                @Override
                                public void onLeftButtonClick(View view) {
                                    // Deletes the queue row of the cached case by its key, which
                                    // is the row this screen was opened for.
                                    processResult(DELETE, caseInfo.key);
                                }
                            });
                    okCancelDialogFragment.show(getSupportFragmentManager(), "");
                }
            });
        }
        BottomUnitView bottomUnitView = new BottomUnitView(this);
        bottomUnitView.setContent("上报");
        bottomUnitView.setImageResource(R.drawable.handoverform_report);
        addBottomUnitView(bottomUnitView, new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("是否确认上报？");
                okCancelDialogFragment.setLeftBottonText("确定");
                okCancelDialogFragment.setRightBottonText("取消");
                okCancelDialogFragment
                        .setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                            @Override
                            public void onLeftButtonClick(View view) {
                                // The report button always runs the upload-and-post path rather
                                // than the save-only path.
                                doReport(false);
                            }
                        });
                okCancelDialogFragment.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * State codes passed to processResult; they choose what happens to the queue row and which
     * message is shown.
     */
    final int SUCCESS = 1;
    final int SAVE = 0;
    final int DELETE = -1;

    /**
     * Sets isSuccess first so onPause no longer saves a draft. SUCCESS sets the queue row's status
     * to 3, DELETE removes the row, and SAVE leaves it queued. A new report's cached draft is
     * cleared; a cached case leaves the user's new-report draft alone. The dialog cannot be
     * cancelled, so the screen closes only through its button.
     */
    private void processResult(int state, String key) {
        isSuccess = true;
        String msg = "处理成功";
        if (state == SUCCESS) {
            msg = "上报成功";
            ContentValues cv = new ContentValues();
            cv.put("status", 3);
            DatabaseHelper.getInstance().update(ReportInBackEntity.class, cv, "key='" + key + "'");
        } else if (state == DELETE) {
            msg = "删除成功";
            DatabaseHelper.getInstance().delete(ReportInBackEntity.class, "key='" + key + "'");
        } else if (state == SAVE) {
            msg = "保存成功";
        }
        if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT)
            mFlowBeanFragment.deleteCacheData(userID, ReportInBackEntity.TYPE_HWKHSB);
        OkDialogFragment okDialogFragment = new OkDialogFragment(msg);
        okDialogFragment.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view) {
                // Only a cached case returns RESULT_NEED_REFRESH before the screen closes; the
                // other modes close with no result set here.
                if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY)
                    setResult(RESULT_NEED_REFRESH);
                onBackPressed();
            }
        });
        okDialogFragment.setCancelable(false);
        okDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * 上报
     */
    private void doReport(boolean justSave) {
        try {
            // Does nothing before the type list has produced a form.
            if (mFlowBeanFragment == null)
                return;
            // Only a new report rebuilds caseInfo from the form; cached and viewed cases are sent
            // as they were loaded from the intent.
            if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
                List<FeedItem> fis = mFlowBeanFragment.getFeedbackItems(1);
                caseInfo = new EnvironmentCaseInfo();
                for (FeedItem fi : fis) {
                    switch (fi.Name) {
                        case "环卫违规标题":
                            caseInfo.bt = fi.Value;
                            break;
                        case "环卫考核大类":
                            caseInfo.wtdl = fi.Value;
                            break;
                        case "环卫考核类别":
                            caseInfo.wtxl = fi.Value;
                            break;
                        case "罚款金额":
                            // A fine that is not a whole number stops the report with a message.
                            if (!TextUtils.isDigitsOnly(fi.Value)) {
                                Toast.makeText(this, "罚款金额须为整数", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // TextUtils.isDigitsOnly is true for an empty string, so an empty
                            // fine, or one too large for an int, makes Integer.valueOf throw; the
                            // outer catch only prints it and no report is sent.
                            caseInfo.fkje = Integer.valueOf(fi.Value);
                            break;
                        case "考核内容及要求":
                            caseInfo.khnrjyq = fi.Value;
                            break;
                        case "罚款标准":
                            caseInfo.fkbz = fi.Value;
                            break;
                        case "现场描述":
                            caseInfo.xcms = fi.Value;
                            break;
                        case "备注":
                            caseInfo.bz = fi.Value;
                            break;
                        case "所在位置":
                            caseInfo.szwz = fi.Value;
                            break;
                        case "现场多媒体":
                            caseInfo.localMedia = fi.Value;
                            break;
                        // The coordinate is read as "x,y", so "120.1,30.2" sets lon 120.1 and lat
                        // 30.2, while an empty value becomes 0,0. A value without a comma throws,
                        // and the outer catch stops the report.
                        case "坐标":
                            String xy = fi.Value;
                            if (TextUtils.isEmpty(xy))
                                xy = "0,0";
                            caseInfo.lon = Double.parseDouble(xy.split(",")[0]);
                            caseInfo.lat = Double.parseDouble(xy.split(",")[1]);
                            break;
                        // This and the "现场多媒体" case write the same field, so whichever item comes
                        // later in the feedback list wins.
                        case "处理前多媒体":
                            caseInfo.localMedia = fi.Value;
                            break;
                    }
                }
                // These come from the latest identify call and can still be null if it has not
                // finished or failed before setting them.
                caseInfo.BGCode = bgCode;
                caseInfo.BGName = bgName;
                caseInfo.deptId = deptId;
                caseInfo.deptName = deptName;
                caseInfo.featureId = -1L;
                caseInfo.wtly = "网格员发现";
            }
            // The task keeps its own entity and justSave, so onSuccess can use the queue row that
            // doInBackground wrote or loaded.
            new MyBaseTask<Boolean, Intent, PostResult>(EnvironmentReportActivity.this) {
                ReportInBackEntity entity;
                boolean justSave;

                @Override
                protected PostResult doInBackground(Boolean... params) {
                    PostResult ret = new PostResult();
                    try {
                        justSave = params[0];
                        if (justSave) {
                            // Save-only stores the case: it inserts a row when the case has no key
                            // and otherwise just reloads the existing row without rewriting its
                            // data.
                            insertDB(false);
                            ret.transition = false;
                            ret.message = "环卫考核暂存";
                            return ret;
                        } else {
                            // The token is taken from the user bean, and a fresh timestamp is
                            // appended to this URL for each file.
                            String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case/upload?number=&field=&token=" + MyApplication.getInstance().getUserBean().Token + "&t=";
                            String path = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                            String fileUrl;
                            StringBuilder sb = new StringBuilder();
                            // Media names are relative to the media folder and are uploaded one at
                            // a time. The first failed upload throws. The rest are skipped, and
                            // the exception message becomes the result message with transition
                            // false. No media uploads nothing.
                            for (String p : BaseClassUtil.StringToList(caseInfo.localMedia, ",")) {
                                File file = new File(path + "/" + p);
                                String result = HttpRequestJsonParse.fromFile(url + new Date().getTime(), file, null);
                                Gson gson = new Gson();
                                FileUploadRtnInfo info = gson.fromJson(result, FileUploadRtnInfo.class);
                                // A response that Gson cannot turn into an object leaves info
                                // null, and the resulting exception also ends the loop in the
                                // catch below.
                                if (info.success)
                                    fileUrl = info.fileUrl;
                                else
                                    throw new Exception("多媒体上报失败");
                                sb.append(";").append(fileUrl);
                            }
                            // Strips the leading separator, so uploads returning a and b give
                            // ";a;b" and then "a;b".
                            sb = sb.length() > 0 ? new StringBuilder(sb.substring(1)) : sb;
                            caseInfo.sbxcdmt = sb.toString();
                            // After the media URLs are known, the case is written to the queue
                            // table: a new case gets a new row with a random UUID key and the
                            // fragment's media paths, and a keyed case has its data column
                            // replaced with the updated JSON.
                            insertDB(true);
                            // The post reuses the stored row's URI and data, and success is judged
                            // only by the response containing "featureId".
                            String strJson = NetUtil.executeHttpPost(entity.getUri(), entity.getData());
                            if (!TextUtils.isEmpty(strJson) && strJson.contains("featureId")) {
                                ret.transition = true;
                                ret.message = "上报成功";
                            } else {
                                ret.transition = false;
                                ret.message = "上报失败";
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ret.transition = false;
                        ret.message = ex.getMessage();
                        return ret;
                    } finally {
                        // If a failure happened before any row was written, for example a media
                        // upload error, the case is stored anyway, so the failure dialog always
                        // has a row key to delete or keep.
                        if (entity == null)
                            insertDB(true);
                    }
                    return ret;
                }

                // The insert flag matters only for a case that already has a key; for a case
                // without one, a new row is always created.
                private void insertDB(boolean insert) {
                    if (TextUtils.isEmpty(caseInfo.key)) {
                        String uri = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/environmentalSanitation/post?" + NetUtil.getToken();
                        String json = new Gson().toJson(caseInfo);
                        entity = new ReportInBackEntity(json, userID, 1, uri, UUID.randomUUID()
                                .toString(), ReportInBackEntity.TYPE_HWKHSB, mFlowBeanFragment
                                .getAbsolutePaths(), mFlowBeanFragment.getRelativePaths());
                        entity.insert();
                    } else {
                        String key = "key='" + caseInfo.key + "'";
                        if (insert) {
                            String json = new Gson().toJson(caseInfo);
                            ContentValues cv = new ContentValues();
                            cv.put("data", json);
                            DatabaseHelper.getInstance().update(ReportInBackEntity.class, cv, key);
                        }
                        // Reloading the row lets onSuccess pass its key to processResult whichever
                        // branch ran.
                        entity = DatabaseHelper.getInstance().queryScalar(ReportInBackEntity.class, key);
                    }
                }

                @Override
                protected void onSuccess(PostResult ret) {
                    try {
                        // A successful post marks the row done, save-only keeps it queued, and any
                        // other failure asks the user whether to discard the row or keep it for a
                        // later upload.
                        if (ret.transition) {
                            processResult(SUCCESS, entity.getKey());
                        } else if (justSave) {
                            processResult(SAVE, entity.getKey());
                        } else {
                            OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("上报失败，是否保存至后台等待上传？");
                            okCancelDialogFragment.setLeftBottonText("放弃");
                            okCancelDialogFragment.setRightBottonText("保存");
                            okCancelDialogFragment
                                    .setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                                        @Override
                                        public void onLeftButtonClick(View view) {
                                            processResult(DELETE, entity.getKey());
                                        }
                                    });
                            okCancelDialogFragment
                                    .setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                                        @Override
                                        public void onRightButtonClick(View v) {
                                            processResult(SAVE, entity.getKey());
                                        }
                                    });
                            okCancelDialogFragment.show(getSupportFragmentManager(), "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.myExecute(new Boolean[]{justSave});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The draft is cached on every pause until processResult sets isSuccess; cached and viewed
        // cases are never cached here, and nothing is cached if the form was never built.
        if (!isSuccess) {
            if (mFlowBeanFragment != null && getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT)
                mFlowBeanFragment.saveCacheData(userID, ReportInBackEntity.TYPE_HWKHSB);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "loc" extra is handled on every resume; without one this method does nothing more.
        String loc = getIntent().getStringExtra("loc");
        if (TextUtils.isEmpty(loc))
            return;
        new MyBaseTask<String, Integer, Point>(this) {
            @Override
            protected Point doInBackground(String... strings) {
                // Converts the given location into a WGS84 point off the main thread, for display
                // in the coordinate field.
                return WkidType.convertToWGS84(strings[0]);
            }

            @Override
            protected void onSuccess(Point point) {
                // A screen rebuilt with "loc" can get here before the type list has built its
                // form; that form keeps the coordinate it is built with until the next resume.
                String xy = Convert.FormatPoint(point);
                FeedBackView fb = mFlowBeanFragment == null ? null : (FeedBackView) mFlowBeanFragment.findViewByName("坐标");
                if (fb != null)
                    fb.setValue(xy);
            }
        }.myExecute(loc);
        // Runs alongside the conversion with the unconverted value, so the identify query uses loc
        // as it was passed and skips the WGS84 conversion.
        identifyBgCode(loc, false);
    }

    /**
     * Looks up the grid, department and place names for a point: the background part sets the grid
     * and department fields and returns the place names, and onSuccess writes the first name into
     * "所在位置".
     */
    private void identifyBgCode(String location, boolean isWGS84) {
        new MyBaseTask<String, Integer, List<String>>(EnvironmentReportActivity.this) {
            @Override
            protected List<String> doInBackground(String... params) {
                List<String> items = new ArrayList<>();
                try {
                    String location = params[0];
                    if (isWGS84) {
                        // A WGS84 input is converted first, so the query always sends a point in
                        // the reference given by WkidType.wkid.
                        Point point = WkidType.convertFromWGS84(location);
                        location = point.getX() + "," + point.getY();
                    }
                    String[] loc = location.split(",");
                    int wkid = WkidType.wkid.value();
                    // For the location "500,600" this builds
                    // {"x":500,"y":600,"spatialReference":{"wkid":W},"z":0} with W as the current
                    // wkid, then URL-encodes it for the query string.
                    String ptStr = "{\"x\":" + loc[0] + ",\"y\":" + loc[1] + ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}";
                    ptStr = Uri.encode(ptStr);
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/code/identify?geometry=" + ptStr + "&sr=" + wkid + "&" + NetUtil.getToken();
                    String result = NetUtil.executeHttpGet(url);
                    ObjectMapper mapper = new ObjectMapper();
                    Map map = mapper.readValue(result, Map.class);
                    // Reads the first entry of "grids". Any missing key or empty list throws, and
                    // because the place names are only collected at the end, such a failure
                    // returns an empty list even when some fields were already set.
                    bgCode = String.valueOf(((Map) ((Map) ((Map) ((List) map.get("grids")).get(0)).get("feature")).get("attributes")).get("BGCode"));
                    bgName = String.valueOf(((Map) ((Map) ((Map) ((List) map.get("grids")).get(0)).get("feature")).get("attributes")).get("BGName"));

                    // A first environmental grid with no feature clears the department fields
                    // instead of keeping values from an earlier lookup.
                    if (((Map) ((List) map.get("environmentalGrids")).get(0)).get("feature") != null) {
                        deptId = String.valueOf(((Map) ((Map) ((Map) ((List) map.get("environmentalGrids")).get(0)).get("feature")).get("attributes")).get("deptId"));
                        deptName = String.valueOf(((Map) ((Map) ((Map) ((List) map.get("environmentalGrids")).get(0)).get("feature")).get("attributes")).get("deptName"));
                    } else {
                        deptId = "";
                        deptName = "";
                    }
                    // Every geometry code name is collected in response order, and onSuccess uses
                    // only the first one.
                    List<Map> l = (List<Map>) map.get("geometryCodes");
                    for (Map m : l) {
                        items.add(String.valueOf(m.get("name")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return items;
            }

            @Override
            protected void onSuccess(List<String> result) {
                try {
                    FeedBackView fb = (FeedBackView) mFlowBeanFragment.findViewByName("所在位置");
                    // No names means the location text is cleared and a toast is shown; if the
                    // form does not exist yet, the cast or call fails and the exception is only
                    // printed.
                    if (result.size() == 0) {
                        Toast.makeText(context, "没有查询到相关位置信息", Toast.LENGTH_SHORT).show();
                        fb.setValue("");
                    } else
                        fb.setValue(result.get(0));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.myExecute(location);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSelectedChanged(GDControl control, String value) {
        try {
            // The placeholder choice is ignored, so the dependent fields keep their last values.
            if (value.equalsIgnoreCase("== 请选择 =="))
                return;
            if (control.Name.equals("环卫考核类别")) {
                // Uses the first entry whose major and minor class both match, compared
                // case-insensitively, to fill the requirement and fine standard; if none matches,
                // those fields are left as they were.
                for (Object o : caseHost) {
                    if (!String.valueOf(((Map) o).get("项目大类")).equalsIgnoreCase(bigClass))
                        continue;
                    if (!String.valueOf(((Map) o).get("项目小类")).equalsIgnoreCase(value))
                        continue;
                    String requirement = String.valueOf(((Map) o).get("考核内容及要求"));
                    String fineStandard = String.valueOf(((Map) o).get("罚款标准"));
                    FeedBackView fb = (FeedBackView) mFlowBeanFragment.findViewByName("考核内容及要求");
                    fb.setValue(requirement);
                    fb = (FeedBackView) mFlowBeanFragment.findViewByName("罚款标准");
                    fb.setValue(fineStandard);
                    break;
                }
            } else if (control.Name.equals("环卫考核大类")) {
                // Changing the major class rebuilds the category choices from caseHost, selects
                // the first one and calls this method again for the category control, which
                // refreshes the requirement and fine standard. An empty filtered list makes
                // l.get(0) throw, and that exception is only printed.
                bigClass = value;
                List<String> l = new ArrayList<>();
                for (Object o : caseHost) {
                    if (!String.valueOf(((Map) o).get("项目大类")).equalsIgnoreCase(bigClass))
                        continue;
                    String str = String.valueOf(((Map) o).get("项目小类"));
                    if (!l.contains(str))
                        l.add(str);
                }
                String category = l.get(0);
                ImageButtonView ibv = (ImageButtonView) mFlowBeanFragment.findViewByName("环卫考核类别");
                ibv.items = l;
                ibv.setValue(category);
                onSelectedChanged((GDControl) ibv.getTag(), category);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

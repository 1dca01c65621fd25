/*
 * Builds an illegal-building report form from the asset JSON definition at cfg/wzjz_report.json
 * and shows it either as an editable new report or read-only, filled from a case passed in the
 * intent. The "what" intent extra picks the mode, and init, createBottomView, processResult,
 * doReport and onPause each read it again. The bottom "上报" button leads to doReport, which builds
 * caseInfo from the form, uploads the media files, stores a ReportInBackEntity record in the local
 * database and posts it. processResult then marks, deletes or keeps that record and closes the
 * screen. identifyBgCode queries the server's identify endpoint to fill the "所在位置" field and the
 * shared bgCode.
 */
package com.ixderex.module.lq.illegalreport;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.ixderex.module.gps.trans.GpsXYZ;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 来源：违章建筑上报
 * 结果：储存数据至后台
 * 显示：历史已上报文件
 */
public class IllegalReportActivity extends BaseActivity {
    /**
     * Form fragment created in init. Later code finds its field views by display name, which only
     * works once the fragment has created them.
     */
    FlowBeanFragment mFlowBeanFragment;
    /**
     * Read once in onCreate. It scopes the new-report draft cache and is stored on each
     * ReportInBackEntity record.
     */
    long userID;
    /**
     * In the view-only and cached modes this comes from the "caseItem" extra; in new mode doReport
     * builds it from the form. An empty key makes insertDB insert a new record, and a set key
     * makes it update the existing one.
     */
    IllegalCaseInfo caseInfo;
    /**
     * Values of the "what" intent extra; every read passes NEW_REPORT as the default, so a missing
     * extra means a new report.
     */
    public final static int NEW_REPORT = 0;
    public final static int VIEW_ONLY = 1;

    public final static int CACHE_ONLY = 2;
    /**
     * Result code set only when a CACHE_ONLY screen is closed from processResult's final dialog.
     */
    public final static int RESULT_NEED_REFRESH = 1001;
    /**
     * Set by processResult, so that onPause stops saving the draft once a report has been sent,
     * saved or deleted.
     */
    boolean isSuccess = false;
    private String bigClass = "";

    private String array2string(List<String> array, String first) {
        return array2string(array.toArray(new String[array.size()]), first);
    }

    /**
     * Joins with commas, puts the optional first value at the front and keeps a trailing comma.
     * For example ["a","b"] with first "x" gives ",x,a,b," and then "x,a,b,", while with no first
     * value it gives "a,b,". An empty array with no first value gives "".
     */
    private String array2string(String[] array, String first) {
        String spliter = ",";
        String result = spliter;
        if (!TextUtils.isEmpty(first))
            result = spliter + first + spliter;
        for (String a : array) {
            result += a + spliter;
        }
        return result.substring(1);
    }

    /**
     * State codes passed to processResult to choose which database change and message follow.
     */
    private final int SUCCESS = 1;
    private final int SAVE = 0;
    private final int DELETE = -1;

    /**
     * Any exception during setup is only printed, so the screen stays open even if the form could
     * not be built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getBaseTextView().setText("违章建筑上报");
            userID = MyApplication.getInstance().getUserID();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the form definition, adjusts some controls by display name, then configures the
     * fragment for the mode before adding it and the bottom buttons.
     */
    private void init() {
        try {
            Gson gson = new Gson();
            InputStream inputStream = getAssets().open("cfg/wzjz_report.json");
            InputStreamReader reader = new InputStreamReader(inputStream);
            // The reader is not closed separately; closing the stream below releases the asset.
            GDFormBean fb = gson.fromJson(reader, GDFormBean.class);
            inputStream.close();

            mFlowBeanFragment = new FlowBeanFragment();
            // Each control is visited, and the switch only changes the coordinate control and the
            // units of the area and floor-count controls.
            for (GDGroup gg : fb.Groups) {
                for (GDControl gc : gg.Controls) {
                    switch (gc.DisplayName) {
                        case "坐标":
                            // A coordinate passed as the "xy" extra wins. Otherwise the last GPS
                            // fix fills both the value and the default value.
                            if (getIntent().hasExtra("xy")) {
                                gc.Value = getIntent().getStringExtra("xy");
                            } else {
                                GpsXYZ point = GpsReceiver.getInstance().getLastLocalLocation();
                                gc.DefaultValues = gc.Value = point.toXY();
                            }
                            break;
                        case "违章建筑面积":
                            gc.Unit = "m²";
                            break;
                        case "违章建筑层数":
                            gc.Unit = "层";
                            break;
                    }
                }
            }
            // Only a new report gets a draft cache query and can add entries. The query limits
            // cached drafts to this user and the report key.
            if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("GDFormBean", fb);
                bundle.putString("CacheSearchParam", "userId=" + userID + " and key='违章建筑上报'");
                mFlowBeanFragment.setArguments(bundle);
                mFlowBeanFragment.setCls(IllegalReportActivity.class);
                mFlowBeanFragment.setAddEnable(true);
                // This runs after the fragment has created its views, which the name lookups below
                // need.
                mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {
                    @Override
                    public void onCreated() {
                        final ImageDotView buttonPoint = (ImageDotView) mFlowBeanFragment.findViewByName("坐标");
                        buttonPoint.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Tapping the coordinate button hands the current value to the
                                    // base map so the user can pick a point there.
                                    SelectMapPointCallback callback = new SelectMapPointCallback(IllegalReportActivity.this,
                                            buttonPoint.getValue(), "");
                                    MyApplication.getInstance().sendToBaseMapHandle(callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Runs the first location lookup on the prefilled value. needConvert is
                        // true, so that value is converted from WGS84 before the query.
                        String xy = buttonPoint.getValue();
                        identifyBgCode(xy, true);
                    }
                });

            } else {
                // Both VIEW_ONLY and CACHE_ONLY show the passed case. Each FeedItem name must
                // match a control's Name to fill it.
                caseInfo = getIntent().getParcelableExtra("caseItem");
                ArrayList<FeedItem> feeds = new ArrayList<>();
                feeds.add(new FeedItem("违章类型", "", caseInfo.form.wzlx));
                feeds.add(new FeedItem("违章来源", "", caseInfo.form.wzly));
                feeds.add(new FeedItem("建筑时间", "", caseInfo.form.jzsj));
                feeds.add(new FeedItem("违章建筑面积", "", String.valueOf(caseInfo.form.wzjzmj)));
                feeds.add(new FeedItem("违章建筑结构", "", caseInfo.form.wzjzjg));
                feeds.add(new FeedItem("违章建筑层数", "", String.valueOf(caseInfo.form.wzjzcs)));
                feeds.add(new FeedItem("违章描述", "", caseInfo.form.wzms));
                feeds.add(new FeedItem("所属人姓名", "", caseInfo.form.ssrxm));
                feeds.add(new FeedItem("所属人身份证号", "", caseInfo.form.ssrsfzh));
                feeds.add(new FeedItem("所属人单位", "", caseInfo.form.ssrdw));
                feeds.add(new FeedItem("所属人联系电话", "", caseInfo.form.ssrlxdh));
                feeds.add(new FeedItem("所属人家庭情况", "", caseInfo.form.ssrjtqk));
                feeds.add(new FeedItem("备注", "", caseInfo.form.bz));
                feeds.add(new FeedItem("所在位置", "", caseInfo.form.szwz));
                feeds.add(new FeedItem("现场多媒体", "", caseInfo.localMedia));
                for (GDGroup gg : fb.Groups) {
                    for (GDControl gc : gg.Controls) {
                        // Every control becomes read-only, including those with no matching
                        // FeedItem, which keep their asset values.
                        gc.IsRead = "true";
                        for (FeedItem feed : feeds)
                            if (gc.Name.equals(feed.Name)) {
                                gc.Value = feed.Value;
                                break;
                            }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("GDFormBean", fb);
                mFlowBeanFragment.setArguments(bundle);
                mFlowBeanFragment.setCls(IllegalReportActivity.class);
                mFlowBeanFragment.setAddEnable(false);
            }
            // The fragment is added before the bottom view, so both configuration branches above
            // finish first.
            addFragment(mFlowBeanFragment);
            createBottomView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * VIEW_ONLY gets no buttons. CACHE_ONLY gets "删除" and "上报", and NEW_REPORT gets only "上报".
     */
    protected void createBottomView() {
        if (getIntent().getIntExtra("what", NEW_REPORT) == VIEW_ONLY) {
            return;
        }

        if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
            BottomUnitView bottomUnitView = new BottomUnitView(this);
            bottomUnitView.setContent("删除");
            bottomUnitView.setImageResource(R.drawable.handoverform_report);
            addBottomUnitView(bottomUnitView, new OnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    OkCancelDialogFragment dialog = new OkCancelDialogFragment("是否确认删除？");
                    dialog.setLeftBottonText("确定");
                    dialog.setRightBottonText("取消");
                    dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                        @Override
                        public void onLeftButtonClick(View v) {
                            // Deletes the stored background record whose key is that of the cached
                            // case.
                            processResult(DELETE, caseInfo.key);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                }
            });
        }

        //上报
        BottomUnitView bottomUnitView = new BottomUnitView(this);
        bottomUnitView.setContent("上报");
        bottomUnitView.setImageResource(R.drawable.handoverform_report);
        addBottomUnitView(bottomUnitView, new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                OkCancelDialogFragment dialog = new OkCancelDialogFragment("是否确认上报？");
                dialog.setLeftBottonText("确定");
                dialog.setRightBottonText("取消");
                dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        // A full report: it uploads media and posts, rather than only saving
                        // locally.
                        doReport(false);
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Applies the outcome to the stored record, clears the new-report draft and shows a final
     * dialog that closes the screen.
     */
    private void processResult(int state, String key) {
        // Set before anything else, so the onPause that follows leaving the screen does not save
        // the draft again.
        isSuccess = true;
        String message = "处理成功";
        if (state == SUCCESS) {
            message = "上报成功";
            ContentValues values = new ContentValues();
            // A successful post marks the record with status 3. The key is escaped with
            // sqlEscapeString because it is placed straight into the where clause.
            values.put("status", 3);
            DatabaseHelper.getInstance().update(ReportInBackEntity.class, values, "key=" + DatabaseUtils.sqlEscapeString(key));
        } else if (state == DELETE) {
            message = "删除成功";
            DatabaseHelper.getInstance().delete(ReportInBackEntity.class, "key=" + DatabaseUtils.sqlEscapeString(key));
        } else if (state == SAVE) {
            message = "保存成功";
        }

        // A new report's form cache is cleared for every outcome, so the next new report starts
        // empty; a cached record leaves the user's new-report draft alone.
        if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT)
            mFlowBeanFragment.deleteCacheData(userID, ReportInBackEntity.TYPE_WZJZSB);
        // SAVE only changes the message; the record written by insertDB stays as it is.
        OkDialogFragment dialog = new OkDialogFragment(message);
        dialog.setOnButtonClickListener(new OkDialogFragment.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (getIntent().getIntExtra("what", NEW_REPORT) == CACHE_ONLY) {
                    setResult(RESULT_NEED_REFRESH);
                }
                onBackPressed();
            }
        });
        // Not cancelable, so the button is the only way out, which ensures the refresh result is
        // set and the screen closes.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Grid code filled by identifyBgCode only while it is empty, cleared in onResume and copied
     * into form.sswg by doReport.
     */
    private String bgCode = "";

    /**
     * Builds or reuses caseInfo, then runs the upload and post in a MyBaseTask. justSave true only
     * stores the case locally.
     */
    private void doReport(final boolean justSave) {
        try {
            if (mFlowBeanFragment == null) {
                return;
            }

            // Only a new report reads the form. Other modes send the caseInfo that came with the
            // intent as it is.
            if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
                List<FeedItem> feeds = mFlowBeanFragment.getFeedbackItems(1);
                caseInfo = new IllegalCaseInfo();
                for (FeedItem item : feeds) {
                    switch (item.Name) {
                        case "所属人姓名":
                            caseInfo.form.ssrxm = item.Value;
                            break;
                        case "所属人身份证号":
                            caseInfo.form.ssrsfzh = item.Value;
                            break;
                        case "所属人单位":
                            caseInfo.form.ssrdw = item.Value;
                            break;
                        case "所属人联系电话":
                            caseInfo.form.ssrlxdh = item.Value;
                            break;
                        case "所属人家庭情况":
                            caseInfo.form.ssrjtqk = item.Value;
                            break;
                        case "违章类型":
                            caseInfo.form.wzlx = item.Value;
                            break;
                        case "违章来源":
                            caseInfo.form.wzly = item.Value;
                            break;
                        case "备注":
                            caseInfo.form.bz = item.Value;
                            break;
                        case "所在位置":
                            caseInfo.form.szwz = item.Value;
                            break;
                        case "建筑时间":
                            caseInfo.form.jzsj = item.Value;
                            break;
                        case "违章描述":
                            caseInfo.form.wzms = item.Value;
                            break;
                        case "违章建筑面积":
                            // Area and floor count must be whole numbers. Any other text stops the
                            // report with a message naming the field, before any upload starts.
                            if (!TextUtils.isDigitsOnly(item.Value)) {
                                Toast.makeText(this, "违章建筑面积须为整数", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            caseInfo.form.wzjzmj = Long.valueOf(item.Value);
                            break;
                        case "违章建筑结构":
                            caseInfo.form.wzjzjg = item.Value;
                            break;
                        case "违章建筑层数":
                            if (!TextUtils.isDigitsOnly(item.Value)) {
                                Toast.makeText(this, "违章建筑层数须为整数", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            caseInfo.form.wzjzcs = Long.valueOf(item.Value);
                            break;
                        case "现场多媒体":
                            caseInfo.localMedia = item.Value;
                            break;
                        case "坐标":
                            // An empty coordinate becomes "0,0". For example "113.2,23.1" splits
                            // into lon 113.2 and lat 23.1.
                            String xy = item.Value;
                            if(TextUtils.isEmpty(xy)){
                                xy="0,0";
                            }
                            caseInfo.form.lon = Double.parseDouble(xy.split(",")[0]);
                            caseInfo.form.lat = Double.parseDouble(xy.split(",")[1]);
                            break;
                    }
                }
                // The opinion is the prefix "违章" followed by the chosen violation type.
                caseInfo.opinion = "违章" + caseInfo.form.wzlx;
                // Uses whatever grid code the last lookup found; it is "" if no lookup has filled
                // it yet.
                caseInfo.form.sswg = bgCode;
            }

            // entity is set by insertDB and later gives onSuccess the key of the stored record.
            new MyBaseTask<Boolean, Intent, PostResult>(this) {
                ReportInBackEntity entity;
                boolean justSave;

                @Override
                protected PostResult doInBackground(Boolean... params) {
                    PostResult result = new PostResult();
                    try {
                        // The task uses the value passed to myExecute, which is the same justSave
                        // flag doReport received.
                        justSave = params[0];
                        if (justSave) {
                            // Save only: the record is written without refreshing data, and
                            // transition false leads onSuccess to the SAVE outcome.
                            insertDB(false);
                            result.transition = false;
                            result.message = "违章建筑上报暂存";
                            return result;
                        }
                        // The upload URL ends in "&" so that the token string can be appended for
                        // each file.
                        String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case/upload?number=&field=&";
                        String localBasePath = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each comma-separated name is resolved under the media directory and
                        // uploaded on its own. The first failure throws, and the case is still
                        // kept by the finally block. The returned URLs are joined with ';', so
                        // "a.jpg,b.jpg" becomes "url1;url2" once the leading ';' is cut below. No
                        // media uploads nothing.
                        for (String path : BaseClassUtil.StringToList(caseInfo.localMedia, ",")) {
                            File file = new File(localBasePath + "/" + path);
                            String rtn = HttpRequestJsonParse.fromFile(url + NetUtil.getToken(), file, null);
                            FileUploadRtnInfo rtnInfo = new Gson().fromJson(rtn, FileUploadRtnInfo.class);
                            if (!rtnInfo.success) {
                                throw new Exception("多媒体上报失败");
                            }
                            stringBuilder.append(";").append(rtnInfo.fileUrl);
                        }
                        // Drops the leading ';' added before the first URL.
                        if (stringBuilder.length() > 0) {
                            stringBuilder = new StringBuilder(stringBuilder.substring(1));
                        }
                        caseInfo.form.sbxcdmt = stringBuilder.toString();
                        // The record is written before the post, because the post reads its URI
                        // and data from entity.
                        insertDB(true);
                        String jsonResult = NetUtil.executeHttpPost(entity.getUri(), entity.getData());
                        // Gson gives null for an empty reply, which counts as a failed report.
                        PostResult posted = new Gson().fromJson(jsonResult, PostResult.class);
                        return posted != null ? posted : result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.transition = false;
                        result.message = e.getMessage();
                        return result;
                    } finally {
                        // entity is still null only if insertDB never ran, for example when a
                        // media upload threw first. Storing it here keeps the case for a later
                        // upload.
                        if (entity == null) {
                            insertDB(true);
                        }
                    }
                }

                // With no key, inserts a new record with a random UUID key, value 1 as the third
                // argument, the report type and the fragment's media paths. With a key, it
                // optionally rewrites the stored data and reloads the record.
                private void insertDB(boolean refresh) {
                    if (TextUtils.isEmpty(caseInfo.key)) {
                        // The token string is appended once here, and the URL is stored with the
                        // record that the post later uses.
                        String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/illegal/launch?jump=false&" + NetUtil.getToken();
                        String data = new Gson().toJson(caseInfo);
                        entity = new ReportInBackEntity(data,
                                userID,
                                1,
                                url, UUID.randomUUID().toString(),
                                ReportInBackEntity.TYPE_WZJZSB,
                                mFlowBeanFragment.getAbsolutePaths(),
                                mFlowBeanFragment.getRelativePaths());
                        entity.insert();
                    } else {
                        String where = "key=" + DatabaseUtils.sqlEscapeString(caseInfo.key);
                        if (refresh) {
                            String data = new Gson().toJson(caseInfo);
                            ContentValues values = new ContentValues();
                            values.put("data", data);
                            DatabaseHelper.getInstance().update(ReportInBackEntity.class, values, where);
                        }
                        // Reloading the row gives entity the stored URI and data, so the post
                        // sends the refreshed JSON.
                        entity = DatabaseHelper.getInstance().queryScalar(ReportInBackEntity.class, where);
                    }
                }

                @Override
                protected void onSuccess(PostResult result) {
                    // transition true means success. Otherwise a plain save ends as SAVE, and a
                    // failed report lets the user discard the record or keep it for a later
                    // upload.
                    try {
                        if (result.transition) {
                            processResult(SUCCESS, entity.getKey());
                        } else {
                            if (justSave) {
                                processResult(SAVE, entity.getKey());
                            } else {
                                OkCancelDialogFragment dialog = new OkCancelDialogFragment("上报失败，是否保存至后台等待上传？");
                                dialog.setLeftBottonText("放弃");
                                dialog.setRightBottonText("保存");
                                dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                                    @Override
                                    public void onLeftButtonClick(View v) {
                                        // Discarding deletes the record that insertDB had just
                                        // written.
                                        processResult(DELETE, entity.getKey());
                                    }
                                });
                                dialog.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                                    @Override
                                    public void onRightButtonClick(View v) {
                                        processResult(SAVE, entity.getKey());
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "");
                            }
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

    /**
     * While no outcome has been reached, leaving a new report saves its form as a draft under this
     * user and the report type.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isSuccess && mFlowBeanFragment != null) {
            if (getIntent().getIntExtra("what", NEW_REPORT) == NEW_REPORT) {
                mFlowBeanFragment.saveCacheData(userID, ReportInBackEntity.TYPE_WZJZSB);
            }

        }
    }

    /**
     * Runs only when the intent carries a "loc" value: it shows that point converted to WGS84 and
     * looks up its location.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String loc = getIntent().getStringExtra("loc");
        if (TextUtils.isEmpty(loc)) return;
        // Cleared so the lookup below replaces the grid code of the earlier location.
        bgCode = "";
        new MyBaseTask<String, Integer, Point>(this) {
            @Override
            protected Point doInBackground(String... params) {
                // Only the conversion runs off the main thread; the coordinate view is set in
                // onSuccess.
                return WkidType.convertToWGS84(params[0]);
            }

            @Override
            protected void onSuccess(Point point) {
                String xy = Convert.FormatPoint(point);
                FeedBackView view = (FeedBackView) mFlowBeanFragment.findViewByName("坐标");
                view.setValue(xy);
            }
        }.myExecute(loc);
        // needConvert is false because loc is queried as it stands, while the WGS84 form of it is
        // only for display.
        identifyBgCode(loc, false);
    }

    /**
     * Queries the identify endpoint for a point and puts the first returned place name into the
     * "所在位置" field. It also fills bgCode if it is still empty.
     */
    private void identifyBgCode(final String xy, final boolean needConvert) {
        new MyBaseTask<String, Integer, List<String>>(this) {
            @Override
            protected List<String> doInBackground(String... params) {
                List<String> addrs = new ArrayList<>();
                try {
                    String location = params[0];
                    if (needConvert) {
                        Point point = WkidType.convertFromWGS84(location);
                        location = point.getX() + "," + point.getY();
                    }
                    String[] xyPoints = location.split(",");
                    int wkid = WkidType.wkid.value();
                    // For location "100,200" and wkid W this gives
                    // {"x":100,"y":200,"spatialReference":{"wkid":W},"z":0}, which is then
                    // URL-encoded into the query.
                    String geometry = "{\"x\":" + xyPoints[0] + ",\"y\":" + xyPoints[1] + ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}";
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/code/identify?"
                            + "geometry=" + Uri.encode(geometry) + "&sr=" + wkid + "&" + NetUtil.getToken();
                    String jsonStr = NetUtil.executeHttpGet(url);
                    Map json = new ObjectMapper().readValue(jsonStr, Map.class);
                    // Only the first grid's BGCode attribute is used, and only if no code is set
                    // yet.
                    if (TextUtils.isEmpty(bgCode)) {
                        List<Map> grid = (List<Map>) json.get("grids");
                        Map attributes = (Map) ((Map) grid.get(0).get("feature")).get("attributes");
                        bgCode = String.valueOf(attributes.get("BGCode"));
                    }

                    // Collects every geometry code name in reply order; onSuccess shows only the
                    // first.
                    List<Map> bgList = (List<Map>) json.get("geometryCodes");
                    for (Map item : bgList) {
                        addrs.add(String.valueOf(item.get("name")));
                    }
                } catch (Exception e) {
                    // Any failure is only printed, and the names gathered so far, possibly none,
                    // are returned.
                    e.printStackTrace();
                }
                return addrs;
            }

            @Override
            protected void onSuccess(List<String> results) {
                try {
                    FeedBackView view = (FeedBackView) mFlowBeanFragment.findViewByName("所在位置");
                    // No names gives a toast and "-" in the field rather than leaving its old
                    // value.
                    if (results.size() == 0) {
                        Toast.makeText(context, "没有查询到相关位置信息", Toast.LENGTH_SHORT).show();
                        view.setValue("-");
                    } else {
                        view.setValue(results.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.myExecute(xy);
    }

}

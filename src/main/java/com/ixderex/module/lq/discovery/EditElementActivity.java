/*
 * Loads the attributes of an identified map part into a generated form, lets the user edit them
 * and submits them as a modification case. onCreate fetches the case configuration, and initForm
 * then builds the form fragment; once the fragment is created, its callback fills controls from
 * the identify result. That callback also starts lookups for the department list and layer id and,
 * for a moved part, projects and identifies the new position. The report button runs doReport,
 * which uploads new media, merges the form into a server template, launches the flow and stores an
 * offline record on success. State is shared across these steps through fields, chiefly geometry,
 * layerId and deptMap.
 */
package com.ixderex.module.lq.discovery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.identify.IdentifyResult;
import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.GisUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.CaseHost;
import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.casereport.ComponentDetails;
import com.ixderex.module.lq.casereport.ComponentItem;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.discoveryhistory.GisPropertyInfo;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public class EditElementActivity extends BaseActivity {

    /**
     * The point passed in the "xy" extra, split into its two coordinates; for a moved part the
     * projection task overwrites both entries with projected values.
     */
    String[] xy;
    FlowBeanFragment mFlowBeanFragment;
    /**
     * The identify result passed in by the caller; its attributes seed the form and fill any
     * template keys the form does not set.
     */
    IdentifyResult result;
    String bigClass;
    String baseCode;
    /**
     * Point JSON later sent as component_geometry; it stays null until set in onCreated, so
     * doReport refuses to run while it is empty.
     */
    String geometry;
    CaseHost caseHost;
    /**
     * Set only by the type-info lookup; doReport requires it to be non-empty.
     */
    String layerId;
    /**
     * Maps each department name shown in the pickers to its code, so the chosen name can be turned
     * back into DeptCode1..3.
     */
    ArrayMap<String, String> deptMap = new ArrayMap<>();
    List<FeedItem> feedbackItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBaseTextView().setText("部件修改");

        result = (IdentifyResult) getIntent().getSerializableExtra("result");

        // Any failure in the request or the parsing is swallowed here and leaves caseHost null,
        // which onSuccess reports as a toast.
        new MyBaseTask<String, Integer, String>(this) {
            @Override
            protected String doInBackground(String... params) {
                try {
                    String url = ServerConnectConfig.getInstance().getBaseServerPath()
                            + "/professions/urban/case?" + NetUtil.getToken();
                    String response = NetUtil.executeHttpGet(url);
                    caseHost = new Gson().fromJson(response, CaseHost.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(String result) {

                // initForm reads caseHost.components, so the form is built only after this
                // lookup's callback, and only when it succeeded.
                if (caseHost == null) {
                    Toast.makeText(EditElementActivity.this, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                initForm();

            }
        }.myExecute();

    }

    private void initForm() {

        // Throws if the attributes hold no ObjCode; this code is matched against caseHost to find
        // the part's category and name.
        baseCode = result.getAttributes().get("ObjCode").toString();
        String baseName = "";

        //判断部件大类和部件小类
        for (ComponentItem group : caseHost.components) {
            for (ComponentDetails component : group.Value) {
                if (component.code.equals(baseCode)) {
                    bigClass = group.Key;
                    baseName = component.name;
                    break;
                }
            }
        }


        GDFormBean bean = new GDFormBean();
        GDGroup gDGroup = new GDGroup();
        List<GDControl> gDControls = new ArrayList<>();

        // Several later lines address controls by position (9 is the grid, 12 the state, 15 the
        // data source), so inserting or reordering controls here shifts those indices.
        gDControls.add(new GDControl("部件大类", "标签"));
        gDControls.get(0).Value = bigClass;
        gDControls.add(new GDControl("部件小类", "标签"));
        gDControls.get(1).Value = baseName;

        gDControls.add(new GDControl("部件类型编码", "标签"));
        gDControls.add(new GDControl("部件标准名称", "标签"));
        gDControls.add(new GDControl("主管部门名称", "值选择器"));
        gDControls.add(new GDControl("权属部门名称", "值选择器"));
        gDControls.add(new GDControl("养护部门名称", "值选择器"));
        gDControls.add(new GDControl("所属道路", "短文本"));
        gDControls.add(new GDControl("所在位置", "短文本"));
        gDControls.add(new GDControl("所在单元网格", "短文本"));
        gDControls.get(9).IsRead = "true";
        gDControls.get(9).Validate = "1";

        // The stored Files attribute is separated by semicolons and is turned into a comma list
        // for the image control, e.g. "a.jpg;b.jpg" becomes "a.jpg,b.jpg".
        GDControl historyMedia = new GDControl("历史多媒体", "图片", result.getAttributes().get("Files").toString().replace
                (";", ","), true);
        historyMedia.isComponentImage = true;
        gDControls.add(historyMedia);
        gDControls.add(new GDControl("新增多媒体", "图片"));

        gDControls.add(new GDControl("部件状态", "值选择器"));
        gDControls.get(12).ConfigInfo = "完好,破损,丢失,占用";
        gDControls.get(12).Validate = "1";

        gDControls.add(new GDControl("初始日期", "仅日期"));
        gDControls.add(new GDControl("变更日期", "仅日期"));
        gDControls.add(new GDControl("数据来源", "值选择器"));
        gDControls.get(15).ConfigInfo = "实测,地形图,其他";
        gDControls.add(new GDControl("备注信息", "短文本"));

        gDGroup.Controls = gDControls.toArray(new GDControl[gDControls.size()]);

        bean.Groups = new GDGroup[]{gDGroup};
        mFlowBeanFragment = new FlowBeanFragment();

        Bundle arg = new Bundle();
        arg.putParcelable("GDFormBean", bean);
        // Search condition passed to the fragment, built from the current user id and a fixed key.
        arg.putString("CacheSearchParam", "userId=" + MyApplication.getInstance().getUserID() + " and key='部件发现'");

        mFlowBeanFragment.setArguments(arg);
        mFlowBeanFragment.setCls(CaseReportActivity.class);
        mFlowBeanFragment.setAddEnable(true);
        // Filling is deferred to this callback, which the fragment calls on creation, so that
        // findViewByName can look up the named controls.
        mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {
            @Override
            public void onCreated() {

                try {

                    // A missing "xy" extra throws here and is caught below, which skips every
                    // value assignment in this callback.
                    xy = getIntent().getStringExtra("xy").split(",");

                    final int wkid = WkidType.wkid.value();

                    //如果“位置修改”
                    if (getIntent().getBooleanExtra("isMovePosition", false)) {

                        // Moved part: the new point is projected on the geometry server, and the
                        // projected point is then sent to the identify service to get street,
                        // position and grid.
                        new MyBaseTask<String, Integer, Map>(EditElementActivity.this) {
                            @Override
                            protected Map doInBackground(String... params) {

                                try {

                                    // Geometry-server input: a single MapPoint in the current wkid
                                    // with z fixed at 0.
                                    String g = "{\"geometryType\":\"MapPoint\",\"geometries\":[{\"x\":" + xy[0] + ",\"y\":" + xy[1] + ",\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":0}]}";

                                    String url = ServerConnectConfig.getInstance().getBaseServerPath()
                                            + "/UrbanManagement/GeometryServer/project?geometries="
                                            + Uri.encode(g) + "&inSR=" + wkid + "&outSR=3957&clientType=esri&"
                                            + NetUtil.getToken();

                                    String response = NetUtil.executeHttpGet(url);

                                    ObjectMapper objectMapper = new ObjectMapper();

                                    Map map = objectMapper.readValue(response, Map.class);

                                    // Takes the first projected geometry and overwrites xy in
                                    // place, so geometry below uses the projected coordinates.
                                    xy[0] = ((Map) ((List) map.get("geometries")).get(0)).get("x").toString();
                                    xy[1] = ((Map) ((List) map.get("geometries")).get(0)).get("y").toString();

                                    // Assigned on the background thread; until this line runs,
                                    // geometry is null and doReport rejects the report.
                                    geometry = "{\"x\":" + xy[0] + ",\"y\":" + xy[1] + ",\"z\":0,\"spatialReference\":{\"wkid\":" + 0 + ",\"latestWkid\":" + 0 + "}}";

                                    url = ServerConnectConfig.getInstance().getBaseServerPath()
                                            + "/professions/urban/code/identify?geometry="
                                            + Uri.encode(geometry) + "&sr=" + 0 + "&"
                                            + NetUtil.getToken();

                                    response = NetUtil.executeHttpGet(url);
                                    return objectMapper.readValue(response, Map.class);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onSuccess(Map result) {

                                // A failed lookup leaves the road, position and grid at the values
                                // copied from the original attributes below.
                                if (result == null) {
                                    return;
                                }

                                try {
                                    // Each value comes from the first entry of its list; a missing
                                    // or empty list throws and is only logged, so none of the
                                    // three controls change.
                                    String Street = String.valueOf(((Map) ((Map) ((Map) ((List) result.get("addresss"))
                                            .get(0)).get("feature")).get("attributes")).get("Street"));
                                    String ObjPosition = String.valueOf(((Map) ((List) result.get("geometryCodes"))
                                            .get(0)).get("name"));
                                    String BGCode = String.valueOf(((Map) ((Map) ((Map) ((List) result.get("grids"))
                                            .get(0)).get("feature")).get("attributes")).get("BGCode"));


                                    ((FeedBackView) mFlowBeanFragment.findViewByName("所属道路")).setValue(Street);
                                    ((FeedBackView) mFlowBeanFragment.findViewByName("所在位置")).setValue(ObjPosition);
                                    ((FeedBackView) mFlowBeanFragment.findViewByName("所在单元网格")).setValue(BGCode);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }.myExecute();

                    } else {
                        // Unmoved part: geometry is built at once from the given point and the
                        // current wkid.
                        geometry = "{\"x\":" + xy[0] + ",\"y\":" + xy[1] + ",\"z\":0,\"spatialReference\":{\"wkid\":" + wkid + ",\"latestWkid\":" + 0 + "}}";
                    }

                    // Runs in both cases and fetches the part type's layer id and the list of
                    // departments that may own it.
                    new MyBaseTask<String, Integer, Map>(EditElementActivity.this) {
                        @Override
                        protected Map doInBackground(String... params) {

                            try {

                                String url;
                                String response;
                                ObjectMapper objectMapper;

                                url = ServerConnectConfig.getInstance().getBaseServerPath()
                                        + "/professions/urban/component/typeInfo?code="
                                        + baseCode + "&" + NetUtil.getToken();
                                response = NetUtil.executeHttpGet(url);
                                objectMapper = new ObjectMapper();
                                return objectMapper.readValue(response, Map.class);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onSuccess(Map map) {

                            if (map == null) {
                                return;
                            }

                            try {

                                layerId = map.get("layerId").toString();

                                // Cleared before refilling; if two departments share a name, the
                                // later code overwrites the earlier one.
                                deptMap.clear();
                                List<String> list = new ArrayList<>();
                                for (Object dept : (List) map.get("allDepts")) {
                                    String code = ((Map) dept).get("code").toString();
                                    String name = ((Map) dept).get("name").toString();

                                    deptMap.put(name, code);

                                    list.add(name);
                                }

                                // All three department pickers get the same name list.
                                String[] depts = {"主管部门名称", "权属部门名称", "养护部门名称"};
                                for (String dept : depts) {
                                    ImageButtonView picker = (ImageButtonView) mFlowBeanFragment.findViewByName(dept);
                                    picker.items = list;
                                }


                                ((FeedBackView) mFlowBeanFragment.findViewByName("主管部门名称")).setValue(result.getAttributes().get("DeptName1").toString());
                                ((FeedBackView) mFlowBeanFragment.findViewByName("权属部门名称")).setValue(result.getAttributes().get("DeptName2").toString());
                                ((FeedBackView) mFlowBeanFragment.findViewByName("养护部门名称")).setValue(result.getAttributes().get("DeptName3").toString());


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }.myExecute();


                    ((FeedBackView) mFlowBeanFragment.findViewByName("所在单元网格")).setValue(result.getAttributes().get("BGCode").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("初始日期")).setValue(result.getAttributes().get("CHDate").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("数据来源")).setValue(result.getAttributes().get("DataSource").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("备注信息")).setValue(result.getAttributes().get("Note").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("变更日期")).setValue(result.getAttributes().get("ORDate").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("部件类型编码")).setValue(baseCode);
                    ((FeedBackView) mFlowBeanFragment.findViewByName("部件标准名称")).setValue(result.getAttributes().get("ObjName").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("所在位置")).setValue(result.getAttributes().get("ObjPosition").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("部件状态")).setValue(result.getAttributes().get("ObjState").toString());
                    ((FeedBackView) mFlowBeanFragment.findViewByName("所属道路")).setValue(result.getAttributes().get("Street").toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addFragment(mFlowBeanFragment);

        createBottomView();

    }

    protected void createBottomView() {
        addBottomUnitView("上报", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OkCancelDialogFragment dialog = new OkCancelDialogFragment("是否确认上报？");
                dialog.setLeftBottonText("确定");
                dialog.setRightBottonText("取消");
                // The report starts only from the confirm button; cancel just closes the dialog.
                dialog.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View view) {
                        doReport();
                    }
                });
                dialog.show(getSupportFragmentManager(), "");

            }
        });
    }

    private void doReport() {

        // A null list from the fragment ends the report here without any message from this method.
        feedbackItems = mFlowBeanFragment.getFeedbackItems(1);
        if (feedbackItems == null) return;

        // layerId is empty while the type info lookup has not finished or has failed; geometry,
        // for a moved part, while the projection of its new place has not finished or has failed.
        if (TextUtils.isEmpty(layerId) || TextUtils.isEmpty(geometry)) {
            Toast.makeText(this, "请先信息补充完整", Toast.LENGTH_SHORT).show();
            return;
        }

        new MyBaseTask<String, Integer, PostResult>(this) {
            @Override
            protected PostResult doInBackground(String... params) {

                // This local shadows the result field, which is why the identify result is reached
                // as EditElementActivity.this.result below.
                PostResult result = new PostResult();

                try {

                    // The new media control holds comma-separated file names relative to the media
                    // folder, as the split below expects.
                    String newFiles = findFeedValue(feedbackItems, "新增多媒体");
                    String files = "";
                    String ObjCode = ((FeedBackView) mFlowBeanFragment.findViewByName("部件类型编码")).getValue();

                    if (!TextUtils.isEmpty(newFiles)) {
                        //上传多媒体
                        String uploadUrl = baseURL + "/professions/urban/components/upload?code=" + ObjCode + "&";
                        String path = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);

                        // Files are uploaded one at a time; the first failed upload throws and
                        // aborts the whole report, including files already uploaded.
                        for (String fileName : newFiles.split(",")) {
                            File file = new File(path + "/" + fileName);
                            String uploadResponse = HttpRequestJsonParse.fromFile(uploadUrl + NetUtil.getToken(), file, null);
                            FileUploadRtnInfo fileUploadRtnInfo = new Gson().fromJson(uploadResponse, FileUploadRtnInfo.class);
                            if (!fileUploadRtnInfo.success) {
                                throw new Exception("多媒体上报失败");
                            } else {
                                files += ";" + fileUploadRtnInfo.fileUrl;
                            }
                        }

                        // Drops the leading separator, e.g. ";u1;u2" becomes "u1;u2", which
                        // matches the semicolon format of the stored Files attribute.
                        if (files.length() > 0) {
                            files = files.substring(1);
                        }

                    }

                    // Fetches the server's empty form for this flow; its keys decide which fields
                    // are submitted.
                    String url = baseURL + "/Case/FlowServer/" + 41030000 + "/createEmptyForm?" + NetUtil.getToken();
                    String response = NetUtil.executeHttpGet(url);
                    ObjectMapper objectMapper = new ObjectMapper();
                    Map formMap = objectMapper.readValue(response, Map.class);

                    Map map = new HashMap();

                    map.put("BGCode", findFeedValue(feedbackItems, "所在单元网格"));
                    map.put("CHDate", findFeedValue(feedbackItems, "初始日期"));
                    map.put("DataSource", findFeedValue(feedbackItems, "数据来源"));
                    String[] depts = {"主管部门名称", "权属部门名称", "养护部门名称"};
                    // Counts 1 to 3 so each department becomes DeptCode1/DeptName1,
                    // DeptCode2/DeptName2 and so on; a name missing from deptMap gives a null
                    // code.
                    int deptNumber = 0;
                    for (String dept : depts) {
                        String deptName = findFeedValue(feedbackItems, dept);
                        deptNumber++;
                        map.put("DeptCode" + deptNumber, deptMap.get(deptName));
                        map.put("DeptName" + deptNumber, deptName);
                    }

                    // Files is set only when new uploads exist; otherwise the merge below falls
                    // back to the original Files attribute, so new uploads replace the old list
                    // instead of being added to it.
                    if (!TextUtils.isEmpty(files)) {
                        map.put("Files", files);
                    }
                    map.put("Note", findFeedValue(feedbackItems, "备注信息"));
                    map.put("ORDate", findFeedValue(feedbackItems, "变更日期"));
                    map.put("ObjCode", ObjCode);
                    map.put("ObjName", findFeedValue(feedbackItems, "部件标准名称"));
                    map.put("ObjPosition", findFeedValue(feedbackItems, "所在位置"));
                    map.put("ObjState", findFeedValue(feedbackItems, "部件状态"));
                    map.put("Street", findFeedValue(feedbackItems, "所属道路"));


                    // Only keys already in the template are kept: edited values win, then original
                    // attributes; edited fields the template lacks are dropped. Only existing keys
                    // are replaced, so the iteration is not disturbed.
                    for (String key : (Set<String>) formMap.keySet()) {
                        if (map.containsKey(key)) {
                            formMap.put(key, map.get(key));
                        } else {
                            if (EditElementActivity.this.result.getAttributes().containsKey(key)) {
                                formMap.put(key, EditElementActivity.this.result.getAttributes().get(key));
                            }
                        }
                    }

                    // These four entries are added whether or not the template had them.
                    formMap.put("变更类型", "修改");
                    formMap.put("flow_definition_id", 41030000);
                    formMap.put("component_feature_id", EditElementActivity.this.result.getAttributes().get("featureId").toString());
                    formMap.put("component_geometry", EditElementActivity.this.geometry);

                    Map valueMap = new HashMap();
                    valueMap.put("caption", "修改");
                    valueMap.put("form", formMap);

                    String data = objectMapper.writeValueAsString(valueMap);

                    url = baseURL + "/Case/FlowServer/" + 41030000 + "/launchThenApply?"
                            + NetUtil.getToken();

                    // Sends caption and form together; an empty reply is treated as a failure.
                    String rtnStr = NetUtil.executeHttpPost(url, data);

                    if (TextUtils.isEmpty(rtnStr)) {
                        throw new Exception("上报失败");
                    }

                    result = new Gson().fromJson(rtnStr, PostResult.class);

                    //将数据插入离线数据表
                    if (result.transition) {

                        // The new point comes from the raw "xy" extra, not the projected xy array;
                        // the old point is the centre of the original geometry, and both are
                        // converted to WGS84.
                        Point p = WkidType.convertToWGS84(getIntent().getStringExtra("xy"));
                        Point oldP = GisUtil.getCenter(EditElementActivity.this.result.getGeometry());
                        oldP = WkidType.convertToWGS84(oldP.getX() + "," + oldP.getY());
                        GisPropertyInfo info = GisPropertyInfo.convertForEdit(formMap, p.getX() + "," + p.getY(), EditElementActivity.this.result.getAttributes(), oldP.getX() + "," + oldP.getY
                                ());
                        String infoJson = new Gson().toJson(info);

                        // The record stores the launch URL, a random id and the fragment's media
                        // paths next to the serialized property info.
                        new ReportInBackEntity(infoJson, userID, 1, url, UUID.randomUUID().toString(),
                                "部件修改", mFlowBeanFragment.getAbsolutePaths(), mFlowBeanFragment.getRelativePaths()).insert();

                    }


                } catch (Exception e) {
                    // Every failure above ends here: transition is set false and the exception
                    // message is kept.
                    e.printStackTrace();
                    result.transition = false;
                    result.message = e.getMessage();
                }

                return result;
            }

            @Override
            protected void onSuccess(PostResult result) {

                // On success the screen is closed; on failure it stays open so the report can be
                // retried.
                if (result.transition) {
                    Toast.makeText(context, "上报成功", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } else {
                    Toast.makeText(context, "上报失败", Toast.LENGTH_SHORT).show();
                }

            }
        }.myExecute();

    }

    /**
     * Returns the value of the first item whose name matches, or an empty string when none does,
     * so absent fields are sent as empty strings.
     */
    private String findFeedValue(List<FeedItem> items, String findName) {

        for (FeedItem item : items) {
            if (item.Name.equals(findName)) {
                return item.Value;
            }
        }

        return "";

    }

}

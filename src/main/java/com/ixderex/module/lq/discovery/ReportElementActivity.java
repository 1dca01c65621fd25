/*
 * Lets a user report a new urban component: it loads the component categories, builds a dynamic
 * form and posts the result to a workflow server. Once the category config arrives, initForm
 * assembles the form controls and hosts them in a FlowBeanFragment. Choosing a major class refills
 * the minor-class choices. Choosing a minor class fetches type info that fills the code, standard
 * name and department fields and sets layerId. When the fragment is created, the intent's geometry
 * is projected and identified on the server to fill road, location and grid. The report button
 * confirms, then doReport uploads media, fills an empty flow form, launches it and stores a local
 * record on success. State is shared through fields, so doReport only works after the type-info
 * request has set layerId.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.Convert;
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
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads two intent extras: "geometry", a serialized Esri Geometry used for projection and lookup,
 * and "xy", a coordinate string converted to WGS84 when the background record is saved.
 */
public class ReportElementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseTextView().setText("部件发现");

        //加载部件大类部件小类
        new MyBaseTask<String, Integer, String>(this) {

            // Always returns null; the parsed config reaches onSuccess through the caseHost field,
            // not through the return value.
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The token from NetUtil.getToken is appended as the query, so every request
                    // URL here ends with it.
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case?" + NetUtil.getToken();
                    String json = NetUtil.executeHttpGet(url);
                    // If this fails, caseHost stays null and onSuccess builds no form.
                    caseHost = new Gson().fromJson(json, CaseHost.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(String result) {
                // onSuccess runs on the UI thread after the background step, so this null check
                // decides whether the form is built at all.
                if (caseHost == null) {
                    Toast.makeText(ReportElementActivity.this, "获取案件配置信息失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // initForm walks caseHost.components directly, so it must only run once caseHost
                // is non-null.
                initForm();
            }
        }.myExecute();
    }

    /**
     * 根据获取的部件大类小类，初始化表单
     */
    private void initForm() {
        // Controls are later addressed by list index (2, 3, 9, 11, 14), so the insertion order
        // fixes those indices: 0 major class, 1 minor class, 2 type code, 3 standard name, 4 to 6
        // the departments, 7 road, 8 location, 9 grid, 10 media, 11 state, 12 and 13 dates, 14
        // data source, 15 note. Inserting a control earlier shifts them all.
        GDFormBean bean = new GDFormBean();
        GDGroup group = new GDGroup();

        List<GDControl> controls = new ArrayList<>();
        controls.add(new GDControl("部件大类", "值选择器"));
        controls.get(0).setOnSelectedChangedListener(new GDControl.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(GDControl gdControl, String value) {
                // Stores the new major class, takes the first ComponentItem whose Key matches, and
                // swaps its detail names in as the minor-class choices. If nothing matches, the
                // list is empty.
                List<String> listItem = new ArrayList<String>();
                //改变小类
                bigClass = value;
                for (ComponentItem item : caseHost.components) {
                    if (item.Key.equals(bigClass)) {
                        for (ComponentDetails detail : item.Value) {
                            listItem.add(detail.name);
                        }
                        break;
                    }
                }
                // Views are found by their control label, so the string must match the GDControl
                // name exactly.
                ImageButtonView imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName("部件小类");
                imageButtonView.items = listItem;
                // The old minor-class value is cleared because it may not exist in the new major
                // class.
                imageButtonView.setValue("");
            }
        });
        // Major-class choices keep the order of caseHost.components. get(0) throws
        // IndexOutOfBoundsException if the list is empty, and the catch-free initForm would then
        // abort.
        List<String> bigClasses = new ArrayList<>();
        for (ComponentItem componentItem : caseHost.components) {
            bigClasses.add(componentItem.Key);
        }
        // The first major class is the default, so the minor-class list below is prefilled from it
        // before the user picks anything.
        bigClass = bigClasses.get(0);
        controls.get(0).ConfigInfo = Convert.array2string(bigClasses, "");
        controls.add(new GDControl("部件小类", "值选择器"));
        List<String> subClasses = new ArrayList<>();
        for (ComponentItem item : caseHost.components) {
            if (item.Key.equals(bigClass)) {
                for (ComponentDetails detail : item.Value) {
                    subClasses.add(detail.name);
                }
                break;
            }
        }
        controls.get(1).ConfigInfo = Convert.array2string(subClasses, "");
        controls.get(1).Value = "";
        // Maps the chosen minor-class name to its detail code within the current bigClass and
        // writes it to the type-code field. If no name matches, code stays "" and the type-info
        // request is still sent with an empty code.
        controls.get(1).setOnSelectedChangedListener(new GDControl.OnSelectedChangedListener() {
            @Override
            public void onSelectedChanged(GDControl gdControl, String value) {
                BaseClassUtil.logd(this, value);
                //设置部件表编号接口信息
                String code = "";
                for (ComponentItem item : caseHost.components) {
                    if (item.Key.equals(bigClass)) {
                        for (ComponentDetails detail : item.Value) {
                            if (detail.name.equals(value)) {
                                code = detail.code;
                                FeedBackView feedBackView = (FeedBackView) mFlowBeanFragment.findViewByName("部件类型编码");
                                feedBackView.setValue(code);
                                break;
                            }
                        }
                        // This outer break means only the first ComponentItem with a matching Key
                        // is searched, even when a later one has the same key.
                        break;
                    }
                }

                //用代码请求数据
                new MyBaseTask<String, Integer, Map>(ReportElementActivity.this) {

                    @Override
                    protected Map doInBackground(String... params) {
                        try {
                            String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/component/typeInfo?code=";
                            String json = NetUtil.executeHttpGet(url + params[0] + "&" + NetUtil.getToken());
                            // Jackson's untyped binding turns nested objects into Maps and arrays
                            // into Lists, which the casts in onSuccess depend on.
                            return new ObjectMapper().readValue(json, Map.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(Map result) {
                        // On a failed request the name, layerId and department fields keep
                        // whatever values they had before.
                        if (result == null) {
                            return;
                        }
                        try {
                            //部件标准名称
                            FeedBackView feedBackView = (FeedBackView) mFlowBeanFragment.findViewByName("部件标准名称");
                            feedBackView.setValue(result.get("name").toString());
                            // This is the only place layerId is set; doReport refuses to submit
                            // until it is non-empty.
                            layerId = result.get("layerId").toString();
                            //所有部门
                            deptMap.clear();
                            List<String> deptNames = new ArrayList<>();
                            for (Object o : (List) result.get("allDepts")) {
                                String code = ((Map) o).get("code").toString();
                                String name = ((Map) o).get("name").toString();
                                deptMap.put(name, code);
                                deptNames.add(name);
                            }
                            //默认选择部门
                            Map map = ((List<Map>) result.get("availableDepts")).get(0);
                            int index = 1;
                            for (String cname : new String[]{"主管部门名称", "权属部门名称", "养护部门名称"}) {
                                ImageButtonView imageButtonView = (ImageButtonView) mFlowBeanFragment.findViewByName(cname);
                                imageButtonView.items = deptNames;
                                imageButtonView.setValue(map.get("DeptName" + index).toString());
                                index++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.myExecute(code);
            }
        });
        controls.add(new GDControl("部件类型编码", "短文本"));
        controls.add(new GDControl("部件标准名称", "短文本"));
        // The type code and standard name are only written by the minor-class listener, so these
        // controls are given IsRead "true" and Validate "1".
        controls.get(2).IsRead = "true";
        controls.get(2).Validate = "1";
        controls.get(3).IsRead = "true";
        controls.get(3).Validate = "1";

        controls.add(new GDControl("主管部门名称", "值选择器"));
        controls.add(new GDControl("权属部门名称", "值选择器"));
        controls.add(new GDControl("养护部门名称", "值选择器"));
        controls.add(new GDControl("所属道路", "短文本"));
        controls.add(new GDControl("所在位置", "短文本"));
        controls.add(new GDControl("所在单元网格", "短文本"));
        // Index 9 is the grid field, which the identify request in onCreated fills.
        controls.get(9).IsRead = "true";
        controls.get(9).Validate = "1";
        controls.add(new GDControl("多媒体", "图片"));
        controls.add(new GDControl("部件状态", "值选择器"));
        // Index 11 (component state) gets a fixed comma-separated choice list; index 14 gets the
        // same treatment below.
        controls.get(11).ConfigInfo = "完好,破损,丢失,占用";
        controls.get(11).Validate = "1";
        controls.add(new GDControl("初始日期", "仅日期"));
        controls.add(new GDControl("变更日期", "仅日期"));
        controls.add(new GDControl("数据来源", "值选择器"));
        controls.get(14).ConfigInfo = "实测,地形图,其他";
        controls.add(new GDControl("备注信息", "短文本"));

        // All controls go into one group, and the form holds just that group.
        group.Controls = controls.toArray(new GDControl[controls.size()]);
        bean.Groups = new GDGroup[]{group};

        mFlowBeanFragment = new FlowBeanFragment();
        Bundle args = new Bundle();
        args.putParcelable("GDFormBean", bean);
        // The cache filter combines the current user ID with the same key used as the page title.
        args.putString("CacheSearchParam", "userId=" + MyApplication.getInstance().getUserID() + " and key='部件发现'");
        mFlowBeanFragment.setArguments(args);
        mFlowBeanFragment.setCls(CaseReportActivity.class);
        mFlowBeanFragment.setAddEnable(true);
        // The GIS lookup is deferred to this callback because findViewByName needs the fragment's
        // views to exist.
        mFlowBeanFragment.setBeanFragmentOnCreate(new FlowBeanFragment.BeanFragmentOnCreate() {
            @Override
            public void onCreated() {
                //清空部件小类
                ((FeedBackView) mFlowBeanFragment.findViewByName("部件小类")).setValue("");
                //根据GIS信息更改所属信息
                new MyBaseTask<String, Integer, Map>(ReportElementActivity.this) {
                    @Override
                    protected Map doInBackground(String... params) {
                        try {
                            // If the "geometry" extra is absent, geo is null, getType throws, the
                            // catch returns null and the address fields stay empty. The geo field
                            // is written on the background thread.
                            geo = (Geometry) getIntent().getSerializableExtra("geometry");
                            int wkid = WkidType.wkid.value();
                            Geometry.Type type = geo.getType();
                            // isMarker true wraps the geometry in the geometryType/geometries
                            // envelope with the source wkid, which is the shape sent to the
                            // project service.
                            String json = getGeoJson(geo, wkid, true);
                            //请求参数
                            String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/UrbanManagement/GeometryServer/project?geometries=";
                            // The encoded geometry is sent with inSR set to the app wkid and outSR
                            // 3957. The trailing '&' lets the token be appended directly.
                            url += Uri.encode(json) + "&inSR=" + wkid + "&outSR=3957&clientType=esri&";
                            String regurl = url + NetUtil.getToken();
                            String resultJson = NetUtil.executeHttpGet(regurl);
                            ObjectMapper objectMapper = new ObjectMapper();
                            Map results = objectMapper.readValue(resultJson, Map.class);
                            //获取请求结果Json中的第一个点
                            Point point = getFirstPointFromJson(results, type);
                            //获取请求结果Json中的图形
                            Geometry geoResult = null;
                            // Only point, polyline and polygon geometries are rebuilt; any other
                            // type leaves geoResult null.
                            if (type.equals(Geometry.Type.Point)) {
                                geoResult = getPointFromJsons(results);
                            } else if (type.equals(Geometry.Type.Polyline)) {
                                geoResult = getPolylineFromJson(results);
                            } else if (type.equals(Geometry.Type.Polygon)) {
                                geoResult = getPolygonFromJson(results);
                            }
                            // The projected shape, written bare with wkid 0, is kept in the
                            // geometry field and later sent as component_geometry by doReport.
                            geometry = getGeoJson(geoResult, 0, false);
                            //点集数据转换json
                            String pointJson = getGeoJson(point, 0, false);
                            //进行地址查询
                            String url1 = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/code/identify?geometry=";
                            String urlreg = url1 + Uri.encode(pointJson) + "&sr=0&" + NetUtil.getToken();
                            String result = NetUtil.executeHttpGet(urlreg);
                            return objectMapper.readValue(result, Map.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(Map result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            // Each value is taken from the first entry of its list ("addresss",
                            // "geometryCodes", "grids"). String.valueOf turns a missing attribute
                            // into the text "null" rather than failing.
                            String street = String.valueOf(((Map<String, Map>) ((List<Map>) result.get("addresss")).get(0).get("feature")).get("attributes").get("Street"));
                            String location = String.valueOf(((List<Map>) result.get("geometryCodes")).get(0).get("name"));
                            String bgcode = String.valueOf(((Map<String, Map>) ((List<Map>) result.get("grids")).get(0).get("feature")).get("attributes").get("BGCode"));
                            ((FeedBackView) mFlowBeanFragment.findViewByName("所属道路")).setValue(street);
                            ((FeedBackView) mFlowBeanFragment.findViewByName("所在位置")).setValue(location);
                            ((FeedBackView) mFlowBeanFragment.findViewByName("所在单元网格")).setValue(bgcode);
                        } catch (Exception e) {
                            // Any missing list or key aborts all three updates only if it happens
                            // before them, since the three values are read first and the fields
                            // are set afterwards.
                            e.printStackTrace();
                        }
                    }
                }.myExecute();
            }
        });

        // The bottom bar is created after the fragment is added, so the report button only exists
        // once the form is built.
        addFragment(mFlowBeanFragment);
        createBottomView();
    }

    /**
     * Adds a single 上报 button that opens a confirmation dialog. Only the left (确定) button is
     * wired, and it starts doReport.
     */
    protected void createBottomView() {
        addBottomUnitView("上报", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkCancelDialogFragment okCancelDialogFragment = new OkCancelDialogFragment("是否确认上报？");
                okCancelDialogFragment.setLeftBottonText("确定");
                okCancelDialogFragment.setRightBottonText("取消");
                okCancelDialogFragment.setOnLeftButtonClickListener(new OkCancelDialogFragment.OnLeftButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        doReport();
                    }
                });
                okCancelDialogFragment.show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * Stays null until a type-info request succeeds, and doReport uses it as the "form complete"
     * gate.
     */
    String layerId;

    CaseHost caseHost;
    ArrayMap<String, String> deptMap = new ArrayMap<>();
    /**
     * The current major class; the minor-class listener searches only this class for the chosen
     * name.
     */
    String bigClass;

    /**
     * A snapshot of the form values taken at the start of doReport and read later on the
     * background thread.
     */
    List<FeedItem> feedbackItems;

    private void doReport() {
        //获取反馈项
        feedbackItems = mFlowBeanFragment.getFeedbackItems(1);
        if (feedbackItems == null) {
            return;
        }
        // An empty layerId means no minor class was resolved through the type-info request, so the
        // user is asked to complete the form.
        if (TextUtils.isEmpty(layerId)) {
            Toast.makeText(this, "请先信息补充完整", Toast.LENGTH_SHORT).show();
            return;
        }

        new MyBaseTask<String, Integer, PostResult>(this) {

            @Override
            protected PostResult doInBackground(String... params) {
                PostResult postResult = new PostResult();
                try {
                    //上传部件图片
                    String multi = "";
                    // The media value is a comma-separated list of file names, each resolved under
                    // the fixed media directory.
                    String value = findFeedValue(feedbackItems, "多媒体");
                    String objCode = ((FeedBackView) mFlowBeanFragment.findViewByName("部件类型编码")).getValue();
                    if (!TextUtils.isEmpty(value)) {
                        String files = "";
                        String uploadUrl = baseURL + "/professions/urban/components/upload?code=" + objCode + "&";
                        String path = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                        for (String fileName : value.split(",")) {
                            File file = new File(path + "/" + fileName);
                            String rtnJson = HttpRequestJsonParse.fromFile(uploadUrl + NetUtil.getToken(), file, null);
                            FileUploadRtnInfo uploadRtnInfo = new Gson().fromJson(rtnJson, FileUploadRtnInfo.class);
                            // One failed upload throws and aborts the whole report before the form
                            // is fetched or posted.
                            if (uploadRtnInfo.success) {
                                //成功
                                files += ";" + uploadRtnInfo.fileUrl;
                            } else {
                                throw new Exception("多媒体上报失败");
                            }
                        }
                        // The uploaded URLs are joined with ';' and the leading separator is
                        // dropped; for example, two uploads give ";u1;u2", which becomes "u1;u2".
                        if (files.length() > 0) {
                            files = files.substring(1);
                        }
                        multi = files;
                    }

                    //获取空表单
                    String formJson = NetUtil.executeHttpGet(baseURL + "/Case/FlowServer/41030000/createEmptyForm?" + NetUtil.getToken());
                    ObjectMapper objectMapper = new ObjectMapper();
                    Map form = objectMapper.readValue(formJson, Map.class);
                    // Keys are copied into an array before form.put runs, so the loop never
                    // iterates the map it modifies. A value whose key is missing from the
                    // template, such as "Note", is silently not sent.
                    String[] keys = (String[]) form.keySet().toArray(new String[]{});
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("BGCode", findFeedValue(feedbackItems, "所在单元网格"));
                    maps.put("CHDate", findFeedValue(feedbackItems, "初始日期"));
                    maps.put("DataSource", findFeedValue(feedbackItems, "数据来源"));
                    int index = 0;
                    // Builds the DeptCode1..3 and DeptName1..3 pairs in selector order. A name not
                    // found in deptMap gives a null code.
                    for (String name : new String[]{"主管部门名称", "权属部门名称", "养护部门名称"}) {
                        String deptName = findFeedValue(feedbackItems, name);
                        maps.put("DeptCode" + (++index), deptMap.get(deptName));
                        maps.put("DeptName" + (index), deptName);
                    }
                    maps.put("Files", multi);
                    maps.put("Note", findFeedValue(feedbackItems, "备注信息"));
                    maps.put("ORDate", findFeedValue(feedbackItems, "变更日期"));
                    maps.put("ObjCode", objCode);
                    maps.put("ObjName", findFeedValue(feedbackItems, "部件标准名称"));
                    maps.put("ObjPosition", findFeedValue(feedbackItems, "所在位置"));
                    maps.put("ObjState", findFeedValue(feedbackItems, "部件状态"));
                    maps.put("Street", findFeedValue(feedbackItems, "所属道路"));
                    for (String key : keys) {
                        if (maps.containsKey(key)) {
                            form.put(key, maps.get(key));
                        }
                    }
                    // These entries are written whether or not the template contains them.
                    form.put("变更类型", "新增");
                    form.put("flow_definition_id", 41030000);
                    form.put("component_geometry", geometry);
                    Map<String, Object> body = new HashMap<>();
                    body.put("caption", "新增");
                    body.put("form", form);
                    String bodyJson = objectMapper.writeValueAsString(body);

                    String url = baseURL + "/Case/FlowServer/" + 41030000 + "/launchThenApply?" + NetUtil.getToken();
                    String rtnJson = NetUtil.executeHttpPost(url, bodyJson);
                    // An empty response is treated as failure by throwing, which the catch turns
                    // into a failed PostResult.
                    if (!TextUtils.isEmpty(rtnJson)) {
                        postResult = new Gson().fromJson(rtnJson, PostResult.class);
                        // Only a true transition counts as success, and only then is the local
                        // background record built from the form and the converted intent "xy"
                        // point, then inserted.
                        if (postResult.transition) {
                            //上报成功
                            //保存后台上报记录
                            Intent intent = getIntent();
                            Point point = WkidType.convertToWGS84(intent.getStringExtra("xy"));
                            GisPropertyInfo info = GisPropertyInfo.convertForAddOrDel(form, point.getX() + "," + point.getY());
                            String infoJson = new Gson().toJson(info);
                            ReportInBackEntity reportElementEntity = new ReportInBackEntity(infoJson, userID, 1, url, UUID.randomUUID().toString(), "部件新增", mFlowBeanFragment.getAbsolutePaths(), mFlowBeanFragment.getRelativePaths());
                            reportElementEntity.insert();
                        }
                    } else {
                        throw new Exception("上报失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult.transition = false;
                    postResult.message = e.getMessage();
                }
                return postResult;
            }

            @Override
            protected void onSuccess(PostResult result) {
                // On success the activity closes via onBackPressed. On failure the form stays open
                // for another attempt, and the stored message is not shown.
                if (result.transition) {
                    Toast.makeText(context, "上报成功", Toast.LENGTH_SHORT).show();
                    //完成上报，返回
                    onBackPressed();
                } else {
                    Toast.makeText(context, "上报失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.myExecute();
    }

    /**
     * Returns the value of the first feedback item whose Name equals key, or "" when none matches,
     * so missing fields are sent as empty strings.
     */
    private String findFeedValue(List<FeedItem> feedItems, String key) {
        String value = "";
        for (FeedItem item : feedItems) {
            if (item.Name.equals(key)) {
                value = item.Value;
                break;
            }
        }
        return value;
    }

    /**
     * Created in initForm. The listeners that dereference it only fire after the fragment exists.
     */
    FlowBeanFragment mFlowBeanFragment;

    Geometry geo;
    String[] xy;
    String geometry;//部件上传参数
    /**
     * Builds Esri-style JSON by string concatenation. isMarker true gives the
     * geometryType/geometries envelope with the given wkid; false gives a bare geometry.
     * Multipaths are iterated over getPointCount, so the vertices of every part land in one path
     * or ring. For example, a polyline (1,2),(3,4) with false and wkid 0 gives
     * {"paths":[[[1.0,2.0],[3.0,4.0]]],"spatialReference":{"wkid":0}}. Other geometry types return
     * "".
     */
    private String getGeoJson(Geometry geo, int wkid, boolean isMarker) {
        if (geo.equals(null)) {
            return "";
        }
        String json = "";
        Geometry.Type type = geo.getType();
        if (type.equals(Geometry.Type.Point)) {
            Point point = (Point) geo;
            if (isMarker) {
                json = "{\"geometryType\":\"MapPoint\",";
                json += "\"geometries\":[{\"x\":" + point.getX()
                        + ",\"y\":" + point.getY() + ",";
                json += "\"spatialReference\":{\"wkid\":" + wkid + "},\"z\":"
                        + 0 + "}]}";
            } else {
                // The bare point form always writes wkid 0 and ignores the wkid argument.
                json = "{\"x\":" + point.getX() + ",\"y\":" + point.getY() + ",\"z\":0,\"spatialReference\":{\"wkid\":0,\"latestWkid\":0}}";
            }
        } else if (type.equals(Geometry.Type.Polyline)) {
            Polyline polyline = (Polyline) geo;
            if (isMarker) {
                json = "{\"geometryType\":\"Polyline\",";
                json += "\"geometries\":[{\"paths\":[[";
            } else {
                json = "{\"paths\":[[";
            }
            for (int i = 0; i < polyline.getPointCount(); i++) {
                Point point = polyline.getPoint(i);
                json += "[" + point.getX() + "," + point.getY() + "]";
                if (i < polyline.getPointCount() - 1) {
                    json += ",";
                }
            }
            if (isMarker) {
                json += "]],\"spatialReference\":{\"wkid\":" + wkid + "}}]}";
            } else {
                json += "]],\"spatialReference\":{\"wkid\":" + wkid + "}}";
            }
        } else if (type.equals(Geometry.Type.Polygon)) {
            Polygon polygon = (Polygon) geo;
            if (isMarker) {
                json = "{\"geometryType\":\"Polygon\",";
                json += "\"geometries\":[{\"rings\":[[";
            } else {
                json = "{\"rings\":[[";
            }
            for (int i = 0; i < polygon.getPointCount(); i++) {
                Point point = polygon.getPoint(i);
                // Polygon vertices get a third coordinate of 0, while polyline vertices are
                // written as x,y pairs only.
                json += "[" + point.getX() + "," + point.getY() + ",0]";
                if (i < polygon.getPointCount() - 1) {
                    json += ",";
                }
            }
            if (isMarker) {
                json += "]],\"spatialReference\":{\"wkid\":" + wkid + "}}]}";
            } else {
                json += "]],\"spatialReference\":{\"wkid\":" + wkid + "}}";
            }
        }
        return json;
    }

    // 输入json数据，查找其中第一个点的坐标
    private Point getFirstPointFromJson(Map json, Geometry.Type type) {
        // Reads geometries[0] as a point, or the first vertex of the first path or ring, and casts
        // each coordinate to Double. For any other type it returns the Point as constructed.
        Point pt = new Point();
        if (type == Geometry.Type.Point) {
            // 获取第一个点的坐标
            pt.setX((Double) ((List<Map>) json.get("geometries")).get(0).get("x"));
            pt.setY((Double) ((List<Map>) json.get("geometries")).get(0).get("y"));
        } else if (type == Geometry.Type.Polyline) {
            pt.setX((Double) ((List<List<List>>) ((List<Map>) json
                    .get("geometries")).get(0).get("paths")).get(0).get(0)
                    .get(0));
            pt.setY((Double) ((List<List<List>>) ((List<Map>) json
                    .get("geometries")).get(0).get("paths")).get(0).get(0)
                    .get(1));
        } else if (type == Geometry.Type.Polygon) {
            pt.setX((Double) ((List<List<List>>) ((List<Map>) json
                    .get("geometries")).get(0).get("rings")).get(0).get(0).get(0));
            pt.setY((Double) ((List<List<List>>) ((List<Map>) json
                    .get("geometries")).get(0).get("rings")).get(0).get(0).get(1));

        }
        return pt;
    }

    // 输入请求得到的json字符数组，解析成点
    private Point getPointFromJsons(Map json) {
        // Takes the x and y of the first entry in geometries; any further entries are ignored.
        Point point = new Point();
        Map map = ((List<Map>) json.get("geometries")).get(0);
        point.setX((Double) map.get("x"));
        point.setY((Double) map.get("y"));
        return point;
    }

    // 输入请求得到的json字符数组，解析成线
    private Polyline getPolylineFromJson(Map json) {
        Polyline polyline = new Polyline();
        // Only the first path of the first geometry is rebuilt. The first vertex starts the path
        // and each later one extends it with lineTo, so [[0,0],[5,0],[5,5]] gives two segments.
        List<List<Double>> jsonary = ((List<List<List<Double>>>) ((List<Map>) json.get("geometries")).get(0).get("paths")).get(0);
        for (int i = 0; i < jsonary.size(); i++) {
            Point pt = new Point();
            // 获取点坐标x,y
            pt.setX(jsonary.get(i).get(0));
            pt.setY(jsonary.get(i).get(1));
            if (i == 0) {
                // 如果是第一个点，则开始
                polyline.startPath(pt);
            } else {
                polyline.lineTo(pt);
            }
        }
        return polyline;
    }

    // 输入请求得到的json字符数组，解析成多边形
    private Polygon getPolygonFromJson(Map json) {
        Polygon polygon = new Polygon();
        // As with polylines, only the first ring is rebuilt, so any further rings of a multi-ring
        // polygon are dropped.
        List<List<Double>> jsonary = ((List<List<List<Double>>>) ((List<Map>) json.get("geometries")).get(0).get("rings")).get(0);
        for (int i = 0; i < jsonary.size(); i++) {
            Point pt = new Point();
            // 获取点坐标x,y
            pt.setX(jsonary.get(i).get(0));
            pt.setY(jsonary.get(i).get(1));
            if (i == 0) {
                // 如果是第一个点，则开始
                polygon.startPath(pt);
            } else {
                polygon.lineTo(pt);
            }
        }
        return polygon;
    }
}

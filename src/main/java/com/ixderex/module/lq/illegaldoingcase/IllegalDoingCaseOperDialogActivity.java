/*
 * Handles the OK button of a step dialog for a case, for the steps 违章取证, 违章核查 and 违章处置.
 * handleOkEvent first copies the form values into caseInfo, chooses the next node name and
 * assignees, and resolves the node id from toNodeMap. A background task then uploads the listed
 * media files and stores their URLs in the step's field. It builds a background-report entity
 * (saved locally when isSaveDB is set) and posts the transition. On a successful transition the
 * saved row is updated by key and the activity's onSuccess is called; otherwise the server or
 * exception message is shown.
 */
package com.ixderex.module.lq.illegaldoingcase;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.module.BaseDialogActivity;
import com.ixderex.module.lq.casereport.FileUploadRtnInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.illegalmodel.IllegalCaseInfo;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 多流程处理的对话框
 */
public class IllegalDoingCaseOperDialogActivity extends BaseDialogActivity {
    private IllegalCaseInfo caseInfo;
    private String title;
    private boolean isSaveDB;
    /**
     * Maps the names of possible next nodes to their ids; it is filled from the intent in onCreate
     * and read in handleOkEvent.
     */
    ArrayMap<String, Long> toNodeMap = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the three steps sets this to true, so its background entity is stored.
        isSaveDB = false;
        // Both extras must be present: caseInfo is changed in place, and toNodeMap decides the
        // target node.
        caseInfo = getIntent().getParcelableExtra("caseInfo");
        toNodeMap.putAll((Map<? extends String, ? extends Long>) getIntent().getSerializableExtra("toNodeMap"));
    }

    @Override
    protected void handleOkEvent(String title, List<FeedItem> list) {
        this.title = title;
        String nodeName = "";
        // A title outside the three cases leaves nodeName empty and isSaveDB false, yet the case
        // is still posted further below.
        switch (title) {
            case "违章取证":
                isSaveDB = true;
                caseInfo.form.qrxcqz = true;
                for (FeedItem item : list)      // 遍历所有的表单控件
                {
                    // The answer to 是否属实 picks the route: 是 goes to 违章立案 and assigns qzfprid, any
                    // other value goes to 结案反馈 with no assignees.
                    switch (item.Name) {
                        case "是否属实":
                            if (item.Value.equals("是")) {
                                caseInfo.form.sfwzjz0 = true;
                                nodeName = "违章立案";
                                caseInfo.assignUsers = new long[]{caseInfo.form.qzfprid};
                            } else {
                                caseInfo.form.sfwzjz0 = false;
                                nodeName = "结案反馈";
                                caseInfo.assignUsers = null;
                            }
                            break;
                        case "处理意见":
                            caseInfo.form.xcqzyj = item.Value;
                            break;
                        case "现场图片":
                            caseInfo.localMedia = item.Value;
                            break;
                    }
                }
                break;
            case "违章核查":
                isSaveDB = true;
                caseInfo.form.qryhc = true;
                for (FeedItem item : list)      // 遍历所有的表单控件
                {
                    // Here the answer works the other way round: 是 ends at 结案反馈 with no assignees,
                    // anything else returns to 处置派遣 assigned to larid.
                    switch (item.Name) {
                        case "核查通过":
                            if (item.Value.equals("是")) {
                                caseInfo.form.sfycz = true;
                                nodeName = "结案反馈";
                                caseInfo.assignUsers = null;
                            } else {
                                caseInfo.form.sfycz = false;
                                nodeName = "处置派遣";
                                caseInfo.assignUsers = new long[]{caseInfo.form.larid};
                            }
                            break;
                        case "处理意见":
                            caseInfo.form.xchcyj = item.Value;
                            break;
                        case "现场图片":
                            caseInfo.localMedia = item.Value;
                            break;
                    }
                }
                break;
            case "违章处置":
                isSaveDB = true;
                nodeName = "核查分派";
                caseInfo.form.qrczwb = true;
                // This step reads by position, so the form list must have the opinion first and
                // the pictures second, with at least two entries.
                caseInfo.form.czyj = list.get(0).Value;
                caseInfo.localMedia = list.get(1).Value;
                caseInfo.assignUsers = new long[]{caseInfo.form.larid};
                break;
        }

        // Example: with {违章立案→a, 结案反馈→b} and nodeName 结案反馈, nodeId becomes b. A map with one entry
        // supplies its id whatever nodeName is. With no match or an empty nodeName, nodeId keeps
        // the value it already had.
        if (toNodeMap.size() != 1) {
            for (Map.Entry<String, Long> entry : toNodeMap.entrySet()) {
                if (TextUtils.isEmpty(nodeName)) {
                    break;
                }
                if (entry.getKey().equals(nodeName)) {
                    caseInfo.nodeId = entry.getValue();
                    break;
                }
            }
        } else {
            caseInfo.nodeId = toNodeMap.valueAt(0);
        }


        // entity is shared by doInBackground, insertDB and onSuccess; insertDB assigns it before
        // the post, and onSuccess reads it only after a successful transition.
        new MyBaseTask<IllegalCaseInfo, Integer, PostResult>(this) {
            ReportInBackEntity entity;

            @Override
            protected PostResult doInBackground(IllegalCaseInfo... params) {
                PostResult rst = new PostResult();
                try {
                    IllegalCaseInfo item = params[0];
                    //上传图片
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/professions/urban/case/upload?number=&field=&token=" + MyApplication.getInstance().getUserBean().Token + "&t=";
                    String dir = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                    // localMedia holds comma-separated file names under the media directory. They
                    // are uploaded in order, and the returned URLs are joined with ';'. For
                    // example, "a.jpg,b.jpg" becomes "u1;u2". A step without pictures uploads
                    // nothing and posts an empty media field.
                    List<String> mediaNames = BaseClassUtil.StringToList(item.localMedia, ",");
                    String mediaUrls = "";
                    for (String mediaName : mediaNames) {
                        File file = new File(dir + "/" + mediaName);
                        String uploadResult = HttpRequestJsonParse.fromFile(url + new Date().getTime(), file, null);
                        Gson gson = new Gson();
                        FileUploadRtnInfo rtnInfo = gson.fromJson(uploadResult, FileUploadRtnInfo.class);
                        // A rejected file aborts the whole step before anything is stored or
                        // posted. An empty reply parses to null, and the resulting exception lands
                        // in the catch below as well.
                        if (!rtnInfo.success)
                            throw new Exception("多媒体上报失败");
                        mediaUrls = mediaUrls + ";" + rtnInfo.fileUrl;
                    }
                    // Drops the leading ';' left by the joining loop; an empty result stays empty.
                    if (mediaUrls.length() > 0) {
                        mediaUrls = mediaUrls.substring(1);
                    }

                    // The same URL string goes to a different form field for each step, chosen by
                    // the dialog title.
                    switch (title) {
                        case "违章取证":
                            item.form.qzxcdmt = mediaUrls;
                            break;
                        case "违章核查":
                            item.form.hcxcdmt = mediaUrls;
                            break;
                        case "违章处置":
                            item.form.czxcdmt = mediaUrls;
                            break;
                    }
                    // Must run before the post, because it creates the entity whose URI and data
                    // are sent next.
                    insertDB(item);
                    String json = NetUtil.executeHttpPost(entity.getUri(), entity.getData());
                    Gson gson = new Gson();
                    // Gson gives null for an empty reply, which counts as a failed post.
                    PostResult posted = gson.fromJson(json, PostResult.class);
                    if (posted == null)
                        throw new Exception("提交失败");
                    rst = posted;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception, whether from uploads, storage or the post, becomes a
                    // non-transition result carrying its message for the toast in onSuccess.
                    rst.transition = false;
                    rst.message = e.getMessage();
                }
                return rst;
            }

            private void insertDB(IllegalCaseInfo info) {
                // 插入数据库
                String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/Case/FlowServer/instances/" + caseInfo.instanceId + "/transition?token=" + MyApplication.getInstance().getUserBean().Token + "&t=" + new Date().getTime();
                Gson gson = new Gson();
                String json = gson.toJson(info);

                // The entity also records the dialog's absolute and relative file paths and a
                // random UUID used as its key.
                entity = new ReportInBackEntity(json,
                        MyApplication.getInstance().getUserID(), 1, url,
                        UUID.randomUUID().toString(), title, mFlowBeanFragment.getAbsolutePaths(),
                        mFlowBeanFragment.getRelativePaths());
                // Only stored for steps that set isSaveDB.
                if (isSaveDB)
                    entity.insert();
            }


            @Override
            protected void onSuccess(PostResult rst) {
                if (rst.transition) {

                    ContentValues values = new ContentValues();
                    // Sets status to 3 on the stored row whose key matches this entity; a step
                    // that did not store the row updates nothing.
                    values.put("status", 3);

                    DatabaseHelper
                            .getInstance().update(ReportInBackEntity.class,
                            values, "key='" + entity.getKey() + "'");

                    IllegalDoingCaseOperDialogActivity.this.onSuccess();
                } else {
                    Toast.makeText(IllegalDoingCaseOperDialogActivity.this, rst.message, Toast.LENGTH_SHORT).show();
                }
            }
        }.myExecute(caseInfo);

    }
}

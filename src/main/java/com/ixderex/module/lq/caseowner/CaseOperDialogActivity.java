/*
 * Turns the fields entered in a case-workflow dialog into an update of the case form and a
 * FeedbackInfo, then sends it as a flow transition. onCreate reads the case and the map of target
 * nodes from the intent, and handleOkEvent branches on the dialog title to fill form fields, photo
 * slots, assignees and opinion. "督办案件" posts its opinion directly and stops there. The other
 * branches resolve the target nodeId and start a background task that uploads each photo slot,
 * builds a ReportInBackEntity (stored locally only when isSaveDB is set), and posts it; on success
 * the stored row is marked done. handleOkEvent sets title and isSaveDB, and the task reads them
 * later, so they are shared state.
 */
package com.ixderex.module.lq.caseowner;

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
import com.ixderex.module.lq.common.CaseForm;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lq.common.FeedbackInfo;
import com.ixderex.module.lq.common.PostResult;
import com.ixderex.module.lq.common.TransitionInfo;
import com.ixderex.net.HttpRequestJsonParse;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CaseOperDialogActivity extends BaseDialogActivity {

    /**
     * Case passed in through the intent; its form is changed in place and sent as
     * FeedbackInfo.Form.
     */
    private CaseInfo caseInfo;

    /**
     * Kept so the background task can test it for "反馈" and pass it to the stored entity.
     */
    private String title;
    /**
     * Set true only by the "核实反馈" and "核查反馈" branches; insertDB stores the entity locally only
     * when it is true.
     */
    private boolean isSaveDB;
    /**
     * Maps target node names to transition items. It resolves nodeId, and "核查反馈" also reads the
     * users of the first assign path.
     */
    ArrayMap<String, TransitionInfo.TransitionItem> toNodeMap = new ArrayMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation, so only a later feedback branch can turn local storing on.
        this.isSaveDB = false;
        caseInfo = getIntent().getParcelableExtra("caseInfo");
        // Entries are copied into the ArrayMap so the single-entry case can later read them by
        // index with valueAt(0).
        toNodeMap.putAll((Map<String, TransitionInfo.TransitionItem>) getIntent().getSerializableExtra("toNodeMap"));
    }

    /**
     * Branches on the dialog title, writes the entered values into the shared case form, then
     * resolves the target node and runs the upload-and-post task. Branches set isSaveDB,
     * nextNodeName, assignUsers and Opinion in their own ways.
     */
    @Override
    protected void handleOkEvent(String title, List<FeedItem> feedItems) {
        this.title = title;
        FeedbackInfo mCaseFeedbackInfo = new FeedbackInfo();
        // Form is the same object as caseForm, so every caseForm write below is carried in the
        // posted feedback.
        CaseForm caseForm = caseInfo.form;
        mCaseFeedbackInfo.Form = caseForm;
        // Stays empty for a title that matches no case; the node lookup below then leaves nodeId
        // unset.
        String nextNodeName = "";
        switch (title) {
            case "核实反馈": {
                this.isSaveDB = true;
                nextNodeName = "案卷建立";
                for (FeedItem feedItem : feedItems) {
                    switch (feedItem.Name) {
                        case "是否属实":
                            // sureOk is true only when the value is exactly "是"; any other answer
                            // gives false.
                            caseForm.sureOk = feedItem.Value.equals("是");
                            break;
                        case "处理意见":
                            caseForm.sureRemark = feedItem.Value;
                            break;
                        case "现场图片":
                            // Slot 1 of LocalMedias is uploaded later into MiddleMedia.
                            mCaseFeedbackInfo.LocalMedias[1] = feedItem.Value;
                            break;
                    }
                }
                caseForm.sureUserID = MyApplication.getInstance().getUserBean().UserID;
                caseForm.sureUserName = MyApplication.getInstance().getUserBean().TrueName;
                caseForm.sureTime = BaseClassUtil.getSystemTime();
                // The verified case goes to its holder as the only assignee.
                mCaseFeedbackInfo.assignUsers = new long[]{mCaseFeedbackInfo.Form.holderUserID};
                mCaseFeedbackInfo.Opinion = caseForm.sureRemark;
                break;
            }
            case "核查反馈": {
                this.isSaveDB = true;
                nextNodeName = "结案反馈";
                for (FeedItem feedItem : feedItems) {
                    switch (feedItem.Name) {
                        case "核查通过":
                            caseForm.checkOk = feedItem.Value.equals("是");
                            break;
                        case "处理意见":
                            caseForm.checkRemark = feedItem.Value;
                            break;
                        case "现场图片":
                            // Slot 2 becomes AfterMedia after upload.
                            mCaseFeedbackInfo.LocalMedias[2] = feedItem.Value;
                            break;
                    }
                }
                // When this check fails and returns, nothing is posted, but checkOk and
                // checkRemark have already been written to the form.
                String[] mediaClass = mCaseFeedbackInfo.LocalMedias;
                // at least one on-site photo is required
                if (mediaClass == null || mediaClass.length < 3 || TextUtils.isEmpty(mediaClass[2])) {
                    Toast.makeText(CaseOperDialogActivity.this, "至少需要拍摄一张照片，请检查后再上报", Toast.LENGTH_SHORT).show();
                    return;
                }
                caseForm.checkUserID = MyApplication.getInstance().getUserBean().UserID;
                caseForm.checkUserName = MyApplication.getInstance().getUserBean().TrueName;
                caseForm.checkTime = BaseClassUtil.getSystemTime();
                caseForm.checkFinish = true;
                // Outside the LinQuan app, the "结案反馈" transition decides the assignee. The case
                // creator is assigned only when listed among that transition's users; otherwise
                // nobody is assigned. In the LinQuan app nobody is assigned.
                if (!MyApplication.isLinQuanApp(this)) {
                    String toName = "结案反馈";
                    TransitionInfo.User[] copyToArrays = null;
                    for (Map.Entry<String, TransitionInfo.TransitionItem> entry : this.toNodeMap.entrySet()) {
                        if (TextUtils.isEmpty(toName)) {
                            break;
                        }
                        if (entry.getKey().equals(toName)) {
                            // Only the first assign path's users are considered.
                            copyToArrays = entry.getValue().assignPaths[0].users;
                            break;
                        }
                    }
                    if (copyToArrays != null && copyToArrays.length > 0) {
                        for (TransitionInfo.User user : copyToArrays) {
                            // Example: users with ids 5 and 9 and createCaseUserID 9 give
                            // assignUsers {9} and end the scan.
                            if (user.userId == mCaseFeedbackInfo.Form.createCaseUserID) {
                                mCaseFeedbackInfo.assignUsers = new long[]{mCaseFeedbackInfo.Form.createCaseUserID};
                                break;
                            } else {
                                if (mCaseFeedbackInfo.assignUsers.length == 0) {
                                    mCaseFeedbackInfo.assignUsers = new long[0];
                                }
                            }
                        }
                    } else {
                        mCaseFeedbackInfo.assignUsers = new long[0];
                    }
                } else {
                    mCaseFeedbackInfo.assignUsers = new long[0];
                }
                mCaseFeedbackInfo.Opinion = caseForm.checkRemark;
                break;
            }
            // Items are read by position, so at least two are required: item 0 fills czfk and item
            // 1 fills photo slot 3, which becomes CzxcMedia.
            case "任务反馈": {
                nextNodeName = "核查分派";
                caseForm.qrczwb = true;
                caseForm.czfk = feedItems.get(0).Value;
                mCaseFeedbackInfo.LocalMedias[3] = feedItems.get(1).Value;
                // The task result goes back to the case creator.
                mCaseFeedbackInfo.assignUsers = new long[]{mCaseFeedbackInfo.Form.createCaseUserID};
                break;
            }

            // The reason becomes the opinion and the requested finish time becomes limitTime. The
            // title holds no "反馈", so the task keeps this limitTime instead of recomputing it.
            case "申请延期": {
                nextNodeName = "处置延期申诉审批";
                caseForm.qrczwb = false;
                caseForm.fqczyqss = true;
                for (FeedItem feedItem : feedItems) {
                    switch (feedItem.Name) {
                        case "延期原因":
                            caseForm.czyqss = feedItem.Value;
                            break;
                        case "延期完成时间":
                            caseForm.yqczsx = feedItem.Value;
                            break;
                    }
                }
                mCaseFeedbackInfo.Opinion = caseForm.czyqss;
                mCaseFeedbackInfo.limitTime = caseForm.yqczsx;
                mCaseFeedbackInfo.assignUsers = new long[0];

                break;
            }
            case "申请退回": {
                nextNodeName = "派遣退回申诉审批";
                caseForm.qrczwb = false;
                caseForm.fqpqthss = true;
                // The first item's value is stored both as pqthss and as the opinion through a
                // chained assignment.
                mCaseFeedbackInfo.Opinion = caseForm.pqthss = feedItems.get(0).Value;
                mCaseFeedbackInfo.assignUsers = new long[0];
                break;
            }
            // Supervision bypasses node resolution, media upload and local storage: it posts only
            // the opinion and returns.
            case "督办案件": {
                final String itemValue = feedItems.get(0).Value;
                new MyBaseTask<String, Integer, String>(CaseOperDialogActivity.this) {
                    @Override
                    protected String doInBackground(String... params) {
                        String result = "";
                        try {
                            String url = ServerConnectConfig.getInstance().getBaseServerPath()
                                    + "/professions/urban/case/" + caseInfo.instanceId + "/supervise?"
                                    + NetUtil.getToken();
                            // Gson quotes and escapes the text, so a"b becomes "a\"b" and the body
                            // stays valid JSON.
                            String jsonParam = "{\"opinion\":" + new Gson().toJson(itemValue) + "}";
                            result = NetUtil.executeHttpPost(url, jsonParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An exception leaves the result empty, which onSuccess reports as a
                        // failed supervision.
                        return result;
                    }

                    @Override
                    protected void onSuccess(String result) {
                        try {
                            // A reply counts as success only when it is non-empty and contains
                            // "instanceId".
                            if (!TextUtils.isEmpty(result) && result.contains("instanceId")) {
                                Toast.makeText(CaseOperDialogActivity.this, "已督办", Toast.LENGTH_SHORT).show();
                                CaseOperDialogActivity.this.onSuccess();
                            } else {
                                Toast.makeText(CaseOperDialogActivity.this, "督办失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.myExecute();
                return;
            }
        }
        // With several targets, the one named nextNodeName is chosen; if none matches, nodeId is
        // left unchanged.
        if (this.toNodeMap.size() != 1) {
            for (Map.Entry<String, TransitionInfo.TransitionItem> entry : this.toNodeMap.entrySet()) {
                if (TextUtils.isEmpty(nextNodeName)) {
                    break;
                }
                if (entry.getKey().equals(nextNodeName)) {
                    mCaseFeedbackInfo.nodeId = entry.getValue().toNodeId;
                    break;
                }
            }
        } else {
            // With exactly one target, its node is used whatever nextNodeName is.
            mCaseFeedbackInfo.nodeId = this.toNodeMap.valueAt(0).toNodeId;
        }

        new MyBaseTask<FeedbackInfo, Integer, PostResult>(CaseOperDialogActivity.this) {
            // Set by insertDB during doInBackground and read in onSuccess to find the stored row.
            // An exception before insertDB sets transition false, so onSuccess does not read
            // entity in that case.
            ReportInBackEntity entity;

            @Override
            protected PostResult doInBackground(FeedbackInfo... params) {
                PostResult postResult = new PostResult();
                try {
                    FeedbackInfo info = params[0];
                    // Only titles containing "反馈" (核实, 核查 and 任务 feedback) recompute limitTime and
                    // copy it into jasx.
                    if (title.contains("反馈")) {
                        info.calcLimitTime(context);
                        info.Form.jasx = info.limitTime;
                    }
                    // The URL ends with "&t=", and the current time is appended for each file, so
                    // every upload request has a distinct URL.
                    String url = ServerConnectConfig.getInstance().getBaseServerPath()
                            + "/professions/urban/case/upload?number=&field=&token="
                            + MyApplication.getInstance().getUserBean().Token
                            + "&t=";
                    String filePath = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
                    String uploadedUrls = "";
                    // i is incremented before any continue, so it always equals the slot index of
                    // media.
                    int i = -1;
                    for (String media : info.LocalMedias) {
                        ++i;
                        // Cleared per slot so one slot's URLs never carry into the next.
                        uploadedUrls = "";
                        if (!TextUtils.isEmpty(media)) {
                            // skip media groups that were already uploaded
                            if (!MyApplication.isXinTanApp(context)) {
                                // In the XinTan app this skip does not apply, so filled slots are
                                // uploaded again and their form field overwritten.
                                if ((i == 0 && !TextUtils.isEmpty(info.Form.BeforeMedia)) ||
                                        (i == 1 && !TextUtils.isEmpty(info.Form.MiddleMedia)) ||
                                        (i == 2 && !TextUtils.isEmpty(info.Form.AfterMedia)) ||
                                        (i == 3 && !TextUtils.isEmpty(info.Form.CzxcMedia))) {
                                    continue;
                                }
                            }
                            // Example: "a.jpg,b.jpg" uploads both files from the media folder,
                            // building ";u1;u2", which the substring below trims to "u1;u2".
                            for (String imgRelativePath : media.split(",")) {
                                File f = new File(filePath + "/" + imgRelativePath);
                                String uploadResult = HttpRequestJsonParse.fromFile(url + new Date().getTime(), f, null);
                                FileUploadRtnInfo fileUploadRtnInfo = new Gson().fromJson(uploadResult, FileUploadRtnInfo.class);
                                // Any failed file aborts the whole task with a failure message,
                                // and nothing is posted.
                                if (fileUploadRtnInfo.success) {
                                    uploadedUrls += ";" + fileUploadRtnInfo.fileUrl;
                                } else {
                                    throw new Exception("多媒体上报失败");
                                }
                            }
                            if (uploadedUrls.length() > 0) {
                                uploadedUrls = uploadedUrls.substring(1);
                            }
                        }
                        // Slots 0 to 2 map to Before, Middle and After media; any other index
                        // falls to CzxcMedia.
                        if (!TextUtils.isEmpty(uploadedUrls)) {
                            if (i == 0) {
                                info.Form.BeforeMedia = uploadedUrls;
                            } else if (i == 1) {
                                info.Form.MiddleMedia = uploadedUrls;
                            } else if (i == 2) {
                                info.Form.AfterMedia = uploadedUrls;
                            } else {
                                info.Form.CzxcMedia = uploadedUrls;
                            }
                        }
                    }
                    // Must run after the upload loop so the serialized form holds the uploaded
                    // URLs, and before the post, which reads entity.
                    insertDB(info);
                    String result = NetUtil.executeHttpPost(entity.getUri(), entity.getData());
                    // Gson gives null for an empty reply, which counts as a failed post.
                    PostResult posted = new Gson().fromJson(result, PostResult.class);
                    if (posted == null) {
                        throw new Exception("提交失败");
                    }
                    postResult = posted;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure result carries the exception message, which onSuccess shows as a
                    // toast.
                    postResult.transition = false;
                    postResult.message = e.getMessage();
                }
                return postResult;
            }

            // Builds the transition request as a ReportInBackEntity holding the instance's
            // transition URI, the JSON of the whole feedback and a fresh random key. The row is
            // written locally only for the two check titles.
            private void insertDB(FeedbackInfo info) {
                String uri = ServerConnectConfig.getInstance().getBaseServerPath()
                        + "/Case/FlowServer/instances/" + caseInfo.instanceId + "/transition?token="
                        + MyApplication.getInstance().getUserBean().Token
                        + "&t=" + new Date().getTime();
                String data = new Gson().toJson(info);
                // The random UUID is the key onSuccess later uses to find this row;
                // mFlowBeanFragment supplies the local file paths.
                entity = new ReportInBackEntity(data, MyApplication.getInstance().getUserID(),
                        1, uri, UUID.randomUUID().toString(), title,
                        mFlowBeanFragment.getAbsolutePaths(),
                        mFlowBeanFragment.getRelativePaths()
                );
                if (isSaveDB) {
                    entity.insert();
                }
            }

            @Override
            protected void onSuccess(PostResult postResult) {
                // Marks the stored row as status 3 by key. For titles that were not stored
                // locally, the random key matches no row. Then the base onSuccess runs.
                if (postResult.transition) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", 3);
                    DatabaseHelper.getInstance().update(ReportInBackEntity.class, contentValues, "key='" + entity.getKey() + "'");
                    CaseOperDialogActivity.this.onSuccess();
                } else {
                    Toast.makeText(CaseOperDialogActivity.this, postResult.message, Toast.LENGTH_SHORT).show();
                }
            }
        }.myExecute(mCaseFeedbackInfo);
    }
}

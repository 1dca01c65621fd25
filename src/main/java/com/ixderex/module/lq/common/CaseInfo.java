/*
 * Carries one workflow task of a case, with its flow, node, timing flags and the case form, and
 * passes it between screens as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, ending with the form. toFeedbackInfo turns the task into the
 * FeedbackInfo shown in the lists. It chooses the first media file of the stage that matches
 * nodeName and fetches it from the server when it is an image not yet on disk.
 */
package com.ixderex.module.lq.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.io.File;

public class CaseInfo implements Parcelable {
    public long taskId = 0L;
    public long flowId = 0L;
    public String flowName = "";
    public long instanceId = 0L;
    public long nodeId = 0L;
    public String nodeName = "";
    public long taskDefinitionId = 0L;

    public long userId = 0L;
    public String type = "";
    public String status = "";
    public boolean completed = false;
    public String triggerTime = "";
    public String completeTime = "";
    public boolean flowIsEnd = false;
    public String caption = "";
    public String opinion = "";

    public long tableId = 0L;
    public long formId = 0L;
    public boolean isReceive = false;
    public boolean isRead = false;
    public boolean isCollect = false;

    public String receiveTime = "";
    public String readTime = "";
    public String limitTime = "";
    public boolean timeout = false;
    public String position = "";

    /**
     * Starts non-null; the Parcel constructor replaces it with whatever was written, and
     * toFeedbackInfo reads it with no null check.
     */
    public CaseForm form = new CaseForm();

    public CaseInfo() {
    }

    /**
     * Each read must match the type and position of its write in writeToParcel; adding a field on
     * one side only shifts every later value. Booleans travel as one byte, where nonzero means
     * true.
     */
    protected CaseInfo(Parcel in) {
        taskId = in.readLong();
        flowId = in.readLong();
        flowName = in.readString();
        instanceId = in.readLong();
        nodeId = in.readLong();
        nodeName = in.readString();
        taskDefinitionId = in.readLong();
        userId = in.readLong();
        type = in.readString();
        status = in.readString();
        completed = in.readByte() != 0;
        triggerTime = in.readString();
        completeTime = in.readString();
        flowIsEnd = in.readByte() != 0;
        caption = in.readString();
        opinion = in.readString();
        tableId = in.readLong();
        formId = in.readLong();
        isReceive = in.readByte() != 0;
        isRead = in.readByte() != 0;
        isCollect = in.readByte() != 0;
        receiveTime = in.readString();
        readTime = in.readString();
        limitTime = in.readString();
        timeout = in.readByte() != 0;
        position = in.readString();
        form = in.readParcelable(CaseForm.class.getClassLoader());
    }

    public final static Creator<CaseInfo> CREATOR = new Creator<CaseInfo>() {
        @Override
        public CaseInfo createFromParcel(Parcel in) {
            return new CaseInfo(in);
        }

        @Override
        public CaseInfo[] newArray(int size) {
            return new CaseInfo[size];
        }
    };

    public FeedbackInfo toFeedbackInfo() {
        // Indices 0, 1 and 2 are copied as the big class, small class and case class in that
        // order.
        String[] classInfo = form.getClassInfo();

        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.Form = form;
        feedbackInfo.BigClass = classInfo[0];
        feedbackInfo.SmallClass = classInfo[1];
        feedbackInfo.CaseClass = classInfo[2];

        feedbackInfo.Opinion = this.opinion;

        // Only the three listed node names select a media field; any other node leaves media
        // empty, so Picture keeps its default. From a list such as "a.jpg;b.jpg" only "a.jpg" is
        // used.
        String media = "";
        if (nodeName.equalsIgnoreCase("上报案件")) {
            if (!TextUtils.isEmpty(form.BeforeMedia))
                media = form.BeforeMedia.split(";")[0];
        } else if (nodeName.equalsIgnoreCase("投诉核实")) {
            if (!TextUtils.isEmpty(form.MiddleMedia))
                media = form.MiddleMedia.split(";")[0];
        } else if (nodeName.equalsIgnoreCase("处置核查")) {
            if (!TextUtils.isEmpty(form.AfterMedia))
                media = form.AfterMedia.split(";")[0];
        }

        // The local path is media appended to the app's media directory; parent folders are
        // created first so a download has somewhere to write.
        if (!TextUtils.isEmpty(media)) {
            String path = MyApplication.getInstance().getMediaPathString() + media;
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Only image paths are fetched, and only when the file is absent or zero length, so a
            // file already on disk is reused; the media name is URI-encoded into the fileUrl query
            // and the token is appended.
            if (BaseClassUtil.isImg(path)) {
                if (!file.exists() || file.length() <= 0) {
                    String url = ServerConnectConfig.getInstance().getBaseServerPath() +
                            "/professions/urban/case/download?fileUrl=" + Uri.encode(media) + "&" + NetUtil.getToken();
                    NetUtil.downloadFileV2(url, file);
                }
            }

            // Picture gets the local path even when the file is not an image or was not fetched.
            feedbackInfo.Picture = path;
        }

        feedbackInfo.limitTime = limitTime;
        feedbackInfo.nodeId = nodeId;

        return feedbackInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeLong(flowId);
        dest.writeString(flowName);
        dest.writeLong(instanceId);
        dest.writeLong(nodeId);
        dest.writeString(nodeName);
        dest.writeLong(taskDefinitionId);
        dest.writeLong(userId);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(triggerTime);
        dest.writeString(completeTime);
        dest.writeByte((byte) (flowIsEnd ? 1 : 0));
        dest.writeString(caption);
        dest.writeString(opinion);
        dest.writeLong(tableId);
        dest.writeLong(formId);
        dest.writeByte((byte) (isReceive ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeByte((byte) (isCollect ? 1 : 0));
        dest.writeString(receiveTime);
        dest.writeString(readTime);
        dest.writeString(limitTime);
        dest.writeByte((byte) (timeout ? 1 : 0));
        dest.writeString(position);
        dest.writeParcelable(form, flags);
    }
}

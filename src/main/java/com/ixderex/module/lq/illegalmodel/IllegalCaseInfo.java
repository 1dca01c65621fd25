/*
 * Holds one task record and its nested IllegalCaseForm, and copies them into and out of an Android
 * Parcel so instances can be passed between components. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a Parcel stores bare values with no
 * names. CREATOR is the entry point Android uses to rebuild an instance from a Parcel.
 */
package com.ixderex.module.lq.illegalmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class IllegalCaseInfo implements Parcelable {
    public long taskId;
    public long flowId;
    public String flowName;
    public long instanceId;
    public long nodeId;
    public String nodeName;
    public long taskDefinitionId;
    public long userId;
    public String type;
    public String status;
    public boolean completed;
    public String triggerTime;
    public String completeTime;
    public boolean flowIsEnd;
    public String caption;
    public String opinion;
    public long tableId;
    public long formId;
    public boolean isReceive;
    public boolean isRead;
    public boolean isCollect;
    public String receiveTime;
    public String readTime;
    public String limitTime;
    public String endTime;
    public String urgentTime;
    public boolean timeout;
    /**
     * Starts as an empty array, so code that reads a newly built instance sees length 0 instead of
     * null.
     */
    public long[] assignUsers = new long[]{};
    public String localMedia;
    public String key;
    public String createTime;

    public IllegalCaseForm form;

    public IllegalCaseInfo() {
        // A new instance gets an empty form, so form is non-null here. The Parcel constructor
        // instead takes whatever form was written, which is null if null was written.
        form = new IllegalCaseForm();
    }

    /**
     * Reads each value in exactly the order writeToParcel writes it. If a field is added, removed
     * or moved in only one of the two methods, every value after it shifts into the wrong field.
     */
    protected IllegalCaseInfo(Parcel in) {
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
        // Booleans travel as a single byte, and any nonzero byte reads as true. The writer emits
        // only 1 or 0.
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
        endTime = in.readString();
        urgentTime = in.readString();
        timeout = in.readByte() != 0;
        // Reads a length and then that many longs, matching the writeLongArray call on the write
        // side.
        assignUsers = in.createLongArray();
        localMedia = in.readString();
        key = in.readString();
        createTime = in.readString();
        // Uses the class loader of IllegalCaseForm so the nested Parcelable's class can be found
        // when it is rebuilt.
        form = in.readParcelable(IllegalCaseForm.class.getClassLoader());
    }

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
        dest.writeString(endTime);
        dest.writeString(urgentTime);
        dest.writeByte((byte) (timeout ? 1 : 0));
        dest.writeLongArray(assignUsers);
        dest.writeString(localMedia);
        dest.writeString(key);
        dest.writeString(createTime);
        // Passes the caller's flags on unchanged to the nested form.
        dest.writeParcelable(form, flags);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android requires this static field on every Parcelable. createFromParcel delegates to the
     * Parcel constructor, and newArray returns a typed array whose slots are all null.
     */
    public static final Creator<IllegalCaseInfo> CREATOR = new Creator<IllegalCaseInfo>() {
        @Override
        public IllegalCaseInfo createFromParcel(Parcel in) {
            return new IllegalCaseInfo(in);
        }

        @Override
        public IllegalCaseInfo[] newArray(int size) {
            return new IllegalCaseInfo[size];
        }
    };
}

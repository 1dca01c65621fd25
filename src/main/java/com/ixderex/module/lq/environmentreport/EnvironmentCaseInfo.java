/*
 * A Parcelable data holder for one case record, filled either by Gson from JSON or rebuilt from a
 * Parcel. Fields with @SerializedName are read from the JSON key given in the annotation. The
 * other fields are matched by their Java names. writeToParcel and the Parcel constructor handle
 * the same fields in the same order and with the same types. CREATOR is the hook Android uses to
 * rebuild an instance through that constructor.
 */
package com.ixderex.module.lq.environmentreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EnvironmentCaseInfo implements Parcelable {
    public String key, createTime, localMedia;
    public String BGCode, BGName, deptId, deptName;
    public long featureId;
    public double lat, lon;
    @SerializedName("上报现场多媒体")
    public String sbxcdmt;
    @SerializedName("备注")
    public String bz;
    @SerializedName("审批意见")
    public String spyj;
    @SerializedName("标题")
    public String bt;

    @SerializedName("现场描述")
    public String xcms;
    @SerializedName("罚款金额")
    public int fkje;
    @SerializedName("问题大类")
    public String wtdl;
    @SerializedName("问题小类")
    public String wtxl;
    @SerializedName("所属位置")
    public String szwz = "";
    @SerializedName("考核内容及要求")
    public String khnrjyq = "";
    @SerializedName("罚款标准")
    public String fkbz = "";
    @SerializedName("问题来源")
    public String wtly = "网格员发现";

    public EnvironmentCaseInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added, removed or moved on one side
     * only shifts every later value and corrupts the rebuilt object.
     */
    protected EnvironmentCaseInfo(Parcel in) {
        key = in.readString();
        createTime = in.readString();
        localMedia = in.readString();
        BGCode = in.readString();
        BGName = in.readString();
        deptId = in.readString();
        deptName = in.readString();
        featureId = in.readLong();
        lat = in.readDouble();
        lon = in.readDouble();
        sbxcdmt = in.readString();
        bz = in.readString();
        spyj = in.readString();
        bt = in.readString();
        xcms = in.readString();
        // fkje is read with readInt to match writeInt. Reading it with another width would
        // misalign all the strings after it.
        fkje = in.readInt();
        wtdl = in.readString();
        wtxl = in.readString();
        szwz = in.readString();
        khnrjyq = in.readString();
        fkbz = in.readString();
        wtly = in.readString();
    }

    public static final Creator<EnvironmentCaseInfo> CREATOR = new Creator<EnvironmentCaseInfo>() {
        @Override
        public EnvironmentCaseInfo createFromParcel(Parcel in) {
            return new EnvironmentCaseInfo(in);
        }

        @Override
        public EnvironmentCaseInfo[] newArray(int size) {
            return new EnvironmentCaseInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout the Parcel constructor expects, so change both together.
        dest.writeString(key);
        dest.writeString(createTime);
        dest.writeString(localMedia);
        dest.writeString(BGCode);
        dest.writeString(BGName);
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeLong(featureId);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(sbxcdmt);
        dest.writeString(bz);
        dest.writeString(spyj);
        dest.writeString(bt);
        dest.writeString(xcms);
        dest.writeInt(fkje);
        dest.writeString(wtdl);
        dest.writeString(wtxl);
        dest.writeString(szwz);
        dest.writeString(khnrjyq);
        dest.writeString(fkbz);
        dest.writeString(wtly);
    }
}

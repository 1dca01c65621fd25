/*
 * Holds one case entry for the feedback lists: the case form, opinion, class names, picture path
 * and deadline, passed between screens as a Parcelable. Form, Opinion and limitTime bind to JSON
 * keys through their Gson names. calcLimitTime asks the server for a disposal deadline based on
 * the form's level. getColorByLevel and getPosition derive display values from the same form.
 */
package com.ixderex.module.lq.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.util.Date;

public class FeedbackInfo implements Parcelable {
    @SerializedName("form")
    public CaseForm Form = new CaseForm();

    @SerializedName("opinion")
    public String Opinion = "";
    public String CaseClass = "";
    public String BigClass = "";
    public String SmallClass = "";
    public String Picture = "";
    public String CreateTime = "";
    public String Position = "";

    public String Key = "";
    public long[] assignUsers = new long[0];
    public long nodeId = 0L;
    /**
     * Four slots, each null until filled.
     */
    public String[] LocalMedias = new String[4];

    /**
     * Unlike the other strings this starts null until calcLimitTime or a caller sets it.
     */
    @SerializedName("limitTime")
    public String limitTime;

    public FeedbackInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes, Form first; the arrays are rebuilt at the
     * length they were written with.
     */
    protected FeedbackInfo(Parcel in) {
        Form = in.readParcelable(CaseForm.class.getClassLoader());

        Opinion = in.readString();
        CaseClass = in.readString();
        BigClass = in.readString();
        SmallClass = in.readString();
        Picture = in.readString();
        CreateTime = in.readString();
        Position = in.readString();

        Key = in.readString();
        assignUsers = in.createLongArray();
        nodeId = in.readLong();
        LocalMedias = in.createStringArray();
        limitTime = in.readString();
    }

    public final static Creator<FeedbackInfo> CREATOR = new Creator<FeedbackInfo>() {
        @Override
        public FeedbackInfo createFromParcel(Parcel in) {
            return new FeedbackInfo(in);
        }

        @Override
        public FeedbackInfo[] newArray(int size) {
            return new FeedbackInfo[size];
        }
    };


    /**
     * Level falls back to "一般案件" when Form or its Level is empty. A limit under 1 is sent as whole
     * minutes, anything else as whole hours: 0.5 gives minute=30, 2.5 gives hour=2, and 0.01
     * truncates to 0 minutes and so goes out as hour=0.
     */
    public void calcLimitTime(Context context) {
        try {
            float time = MyApplication.getLimitTime(context, Form != null && !TextUtils.isEmpty(Form.Level) ? Form.Level : "一般案件");
            int minute = 0;
            if (time < 1)
                minute = Float.valueOf(time * 60.0f).intValue();

            ServerConnectConfig serverConfig = ServerConnectConfig.getInstance();
            String url = serverConfig.getBaseServerPath();
            if (minute > 0) {
                url += "/professions/urban/code/getDisposeTime?day=0&hour=0&minute=" + minute + "&urgent=false&" + NetUtil.getToken();
            } else {
                url += "/professions/urban/code/getDisposeTime?day=0&hour=" + Float.valueOf(time).intValue() + "&urgent=false&" + NetUtil.getToken();
            }

            // Quotes are stripped from the reply. Any exception, from the lookup or the request,
            // instead sets limitTime to the current time plus 28800000 ms (eight hours), formatted
            // by getSystemTime.
            String result = NetUtil.executeHttpGet(url);
            this.limitTime = result.replace("\"", "");
        } catch (Exception e) {
            this.limitTime = BaseClassUtil.getSystemTime(new Date(System.currentTimeMillis() + 28800000));
        }
    }

    /**
     * Returns a color resource id: red and nav_yellow for the two named levels, and black for
     * every other level, the default included.
     */
    public int getColorByLevel() {
        String level = Form != null && !TextUtils.isEmpty(Form.Level) ? Form.Level : "一般案件";

        int color = R.color.black;
        switch (level) {
            case "特急案件":
                color = R.color.red;
                break;
            case "紧急案件":
                color = R.color.nav_yellow;
                break;
        }
        return color;
    }

    /**
     * Whenever Form is set this returns "Lon,Lat" from the form and ignores the Position field.
     */
    public String getPosition() {
        if (Form != null)
            return Form.Lon + "," + Form.Lat;
        return Position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(Form, flags);
        dest.writeString(Opinion);
        dest.writeString(CaseClass);
        dest.writeString(BigClass);
        dest.writeString(SmallClass);
        dest.writeString(Picture);
        dest.writeString(CreateTime);
        dest.writeString(Position);

        dest.writeString(Key);
        dest.writeLongArray(assignUsers);
        dest.writeLong(nodeId);
        dest.writeStringArray(LocalMedias);
        dest.writeString(limitTime);
    }
}

/*
 * Carries one feedback entry across a Parcel: its key, creation time, local media string, a
 * latitude/longitude pair, the attached SimpleLawAddInfo records and the goods list. The
 * constructor reads in the same order writeToParcel writes, with adds as a typed array and goods
 * as a typed list, each rebuilt through its own CREATOR. getFirstWpmc gives the wpmc of the first
 * goods entry.
 */
package com.ixderex.module.lq.simplelaw;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SimpleLawFeedbackInfo implements Parcelable {

    public SimpleLawFeedbackInfo() {
    }

    protected SimpleLawFeedbackInfo(Parcel in) {
        key = in.readString();
        createTime = in.readString();
        localMedia = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        // createTypedArray and createTypedArrayList return null when null was written, so adds and
        // goods can come back null.
        adds = in.createTypedArray(SimpleLawAddInfo.CREATOR);
        goods = in.createTypedArrayList(LawGoodsInfo.CREATOR);
    }

    public static final Creator<SimpleLawFeedbackInfo> CREATOR = new Creator<SimpleLawFeedbackInfo>() {
        @Override
        public SimpleLawFeedbackInfo createFromParcel(Parcel in) {
            return new SimpleLawFeedbackInfo(in);
        }

        @Override
        public SimpleLawFeedbackInfo[] newArray(int size) {
            return new SimpleLawFeedbackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(createTime);
        dest.writeString(localMedia);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeTypedArray(adds, flags);
        dest.writeTypedList(goods);
    }

    public String key;

    public String createTime;

    public String localMedia;

    public double lat;

    public double lon;

    public SimpleLawAddInfo[] adds;

    public List<LawGoodsInfo> goods;

    /**
     * Returns an empty string instead of null when goods is null or empty, so callers can show the
     * result directly.
     */
    public String getFirstWpmc(){
        if(goods != null && goods.size() >0){
            return goods.get(0).wpmc;
        }
        return "";
    }
}

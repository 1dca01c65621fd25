/*
 * Parcelable record of one goods row with five string fields, so it can travel in an Intent
 * between the edit dialog and the list fragment. writeToParcel and the Parcel constructor must use
 * the same field order, because a Parcel carries no field names. CREATOR is the factory Android
 * uses to rebuild the object.
 */
package com.ixderex.module.lq.simplelaw;

import android.os.Parcel;
import android.os.Parcelable;

public class LawGoodsInfo implements Parcelable {

    public LawGoodsInfo() {
    }

    protected LawGoodsInfo(Parcel in) {
        wpmc = in.readString();
        gg = in.readString();
        xh = in.readString();
        sl = in.readString();
        wpms = in.readString();
    }

    public static final Creator<LawGoodsInfo> CREATOR = new Creator<LawGoodsInfo>() {
        @Override
        public LawGoodsInfo createFromParcel(Parcel in) {
            return new LawGoodsInfo(in);
        }

        @Override
        public LawGoodsInfo[] newArray(int size) {
            return new LawGoodsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wpmc);
        dest.writeString(gg);
        dest.writeString(xh);
        dest.writeString(sl);
        dest.writeString(wpms);
    }

    @Override
    public String toString() {
        // The order here is wpmc, sl, gg, xh, wpms, which differs from the parcel order; null
        // fields print as null.
        return wpmc + "," + sl + "," + gg + "," + xh + "," + wpms;
    }

    public String wpmc;// 物品名称
    public String gg;// 物品规格
    public String xh;// 物品型号
    public String sl;// 物品数量
    public String wpms;// 物品描述
}

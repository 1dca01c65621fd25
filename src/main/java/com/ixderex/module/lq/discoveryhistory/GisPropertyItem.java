/*
 * One attribute row of an inspection record, holding a name with its value before and after
 * checking. It is parcelled field by field in the fixed order name, oldValue, newValue, which the
 * Parcel constructor reads back in the same order.
 */
package com.ixderex.module.lq.discoveryhistory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 事件属性具体明细项
 */
public class GisPropertyItem implements Parcelable {
    public String name;                             // 属性项名称
    public String oldValue;                         // 核查前属性值
    public String newValue;                         // 核查后属性值

    public GisPropertyItem() {
    }

    protected GisPropertyItem(Parcel in) {
        name = in.readString();
        oldValue = in.readString();
        newValue = in.readString();
    }

    public static final Creator<GisPropertyItem> CREATOR = new Creator<GisPropertyItem>() {
        @Override
        public GisPropertyItem createFromParcel(Parcel in) {
            return new GisPropertyItem(in);
        }

        @Override
        public GisPropertyItem[] newArray(int size) {
            return new GisPropertyItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(oldValue);
        dest.writeString(newValue);
    }

    @Override
    public String toString() {
        // Renders name a, old 1, new 2 as "a:1-->2"; null values print as "null".
        return name + ":" + oldValue + "-->" + newValue;
    }


    public boolean isImage() {
        // Matches the same two names that GisPropertyInfo.findImages looks up.
        return name.equalsIgnoreCase("多媒体") || name.equalsIgnoreCase("Files");
    }
}

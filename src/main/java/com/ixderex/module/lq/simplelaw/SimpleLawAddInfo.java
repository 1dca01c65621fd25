/*
 * Parcelable holder for one SimpleLawCaseInfo in attributes, so that a case can travel through a
 * Parcel, as in SimpleLawFeedbackInfo's adds array.
 */
package com.ixderex.module.lq.simplelaw;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleLawAddInfo implements Parcelable {

    public SimpleLawAddInfo() {
    }

    public SimpleLawAddInfo(SimpleLawCaseInfo attributes) {
        this.attributes = attributes;
    }

    protected SimpleLawAddInfo(Parcel in) {
        // Needs SimpleLawCaseInfo's class loader to find its CREATOR; a null attributes written by
        // writeParcelable reads back as null.
        attributes = in.readParcelable(SimpleLawCaseInfo.class.getClassLoader());
    }

    public static final Creator<SimpleLawAddInfo> CREATOR = new Creator<SimpleLawAddInfo>() {
        @Override
        public SimpleLawAddInfo createFromParcel(Parcel in) {
            return new SimpleLawAddInfo(in);
        }

        @Override
        public SimpleLawAddInfo[] newArray(int size) {
            return new SimpleLawAddInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(attributes, flags);
    }
    public SimpleLawCaseInfo attributes;
}

/*
 * Holds one notice record: title, HTML body, author name, creation time and attachment file names.
 * It is Parcelable, so the list can pass a whole record to the detail screen through an Intent
 * extra.
 */
package com.ixderex.module.lq.notice;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeItem implements Parcelable {
    public String title;
    public String text;
    public String userName;
    public String createTime;
    public String[] files;

    public NoticeItem() {

    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them, otherwise the values
     * land in the wrong fields.
     */
    protected NoticeItem(Parcel in) {
        title = in.readString();
        text = in.readString();
        userName = in.readString();
        createTime = in.readString();
        files = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(userName);
        dest.writeString(createTime);
        dest.writeStringArray(files);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, for example when
     * getParcelableExtra runs in NoticeDetailActivity.
     */
    public static final Creator<NoticeItem> CREATOR = new Creator<NoticeItem>() {
        @Override
        public NoticeItem createFromParcel(Parcel in) {
            return new NoticeItem(in);
        }

        @Override
        public NoticeItem[] newArray(int size) {
            return new NoticeItem[size];
        }
    };
}

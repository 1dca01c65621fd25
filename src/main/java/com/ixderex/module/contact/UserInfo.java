package com.ixderex.module.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One person of the department tree that /AuthenticationServer/depart/1 returns (Gson fills the
 * fields by name). dept is set locally: the name of the department that holds the person.
 */
public class UserInfo implements Parcelable {
	public long userId;
	public String cname;
	public String loginName;
	public String mobileNo;
	public String homeTel;
	public String email;
	public String remark;
	public String birthday;
	public String dept;

	public UserInfo() {
	}

	protected UserInfo(Parcel in) {
		userId = in.readLong();
		cname = in.readString();
		loginName = in.readString();
		mobileNo = in.readString();
		homeTel = in.readString();
		email = in.readString();
		remark = in.readString();
		birthday = in.readString();
		dept = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeString(cname);
		dest.writeString(loginName);
		dest.writeString(mobileNo);
		dest.writeString(homeTel);
		dest.writeString(email);
		dest.writeString(remark);
		dest.writeString(birthday);
		dest.writeString(dept);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}

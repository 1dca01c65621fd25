package com.ixderex.module.customform.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A form: its groups of controls. Read by Gson from the form assets (cfg/*.json, keys "Groups",
 * "Name", "Controls" and GDControl's field names) or built in code.
 */
public class GDFormBean implements Parcelable {
	public static final Parcelable.Creator<GDFormBean> CREATOR = new Parcelable.Creator<GDFormBean>() {
		public GDFormBean createFromParcel(Parcel source) {
			return new GDFormBean(source);
		}

		public GDFormBean[] newArray(int size) {
			return new GDFormBean[size];
		}
	};

	public GDGroup[] Groups;

	public GDFormBean() {
	}

	private GDFormBean(Parcel source) {
		Groups = source.createTypedArray(GDGroup.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(Groups, flags);
	}
}

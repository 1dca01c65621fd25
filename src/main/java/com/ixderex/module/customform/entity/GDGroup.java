/*
 * Parcelable group of a form, holding its name and its controls, so that a form bean can travel
 * inside an Intent extra.
 */
package com.ixderex.module.customform.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named group of controls in a form. Controls may be null for an empty group.
 */
public class GDGroup implements Parcelable {
	public static final Parcelable.Creator<GDGroup> CREATOR = new Parcelable.Creator<GDGroup>() {
		public GDGroup createFromParcel(Parcel source) {
			return new GDGroup(source);
		}

		public GDGroup[] newArray(int size) {
			return new GDGroup[size];
		}
	};

	public String Name;
	public GDControl[] Controls;

	public GDGroup() {
	}

	/**
	 * Reads in the order writeToParcel writes (Name, then Controls); changing one order without
	 * the other misreads the parcel.
	 */
	private GDGroup(Parcel source) {
		Name = source.readString();
		Controls = source.createTypedArray(GDControl.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Name);
		dest.writeTypedArray(Controls, flags);
	}
}

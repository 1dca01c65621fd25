/*
 * A mutable x,y pair that converts to an Esri Point and is passed between Android components as a
 * Parcelable, written x first and then y.
 */
package com.ixderex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.core.geometry.Point;

/**
 * A plain x,y coordinate pair. toString() gives "x,y".
 */
public class Dot implements Parcelable {
    public double x;
    public double y;

    public Dot() {
    }

    public Dot(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point toPoint() {
        return new Point(x, y);
    }

    @Override
    public String toString() {
        // Example: x 1.5 and y 2.0 give "1.5,2.0".
        return x + "," + y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    /**
     * Android finds the Parcelable factory by the field name CREATOR.
     */
    public static final Creator<Dot> CREATOR = new Creator<Dot>() {
        @Override
        public Dot createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the first double read becomes x,
            // matching writeToParcel.
            return new Dot(source.readDouble(), source.readDouble());
        }

        @Override
        public Dot[] newArray(int size) {
            return new Dot[size];
        }
    };
}

/*
 * Builds a named grid area from a map Graphic. fromGraphic takes the name from the BelongName
 * attribute and the centre from the geometry envelope, and converts each vertex from CGCS2000 to
 * WGS84 into points. toLocalCoord then fills one projected list, chosen by the static
 * WkidType.wkid, and getLocalCoord returns the list for that same setting. Only name, center and
 * points go into a Parcel.
 */
package com.ixderex.module.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.ixderex.entity.Dot;
import com.ixderex.entity.WkidType;

import java.util.ArrayList;
import java.util.List;

public class GridInfo implements Parcelable {
    public String name;
    public Dot center;
    public List<Dot> points;
    public GridInfo() {
        name = "";
        center = new Dot();
        points = new ArrayList<>();
    }
    /**
     * Both lists are null until toCGCS2000 or toWebMercator fills them, and they are not written
     * to a Parcel.
     */
    public List<Dot> pointsCGCS2000;
    public List<Dot> pointsWebMercator;
    public static GridInfo fromGraphic(Graphic graphic) {
        GridInfo gridInfo = new GridInfo();
        gridInfo.name = graphic.getAttributeValue("BelongName").toString();
        // The centre stays in the geometry's own coordinates and is not converted to WGS84 the way
        // the vertices are.
        Envelope env = new Envelope();
        graphic.getGeometry().queryEnvelope(env);
        Point p = env.getCenter();
        gridInfo.center = new Dot(p.getX(), p.getY());
        // A geometry that is not a MultiPath throws ClassCastException here.
        MultiPath multiPath = (MultiPath) graphic.getGeometry();
        for (int i = 0; i < multiPath.getPointCount(); i++) {
            p = multiPath.getPoint(i);
            // Each vertex goes in as "x,y" text, so (500000.0, 3000000.0) is passed as
            // "500000.0,3000000.0".
            Point np = WkidType.convertToWGS84(p.getX() + "," + p.getY(), WkidType.CGCS2000);
            gridInfo.points.add(new Dot(np.getX(), np.getY()));
        }
        return gridInfo;
    }
    public void toLocalCoord() {
        // getLocalCoord reads wkid again, so it returns null if wkid has changed since this call
        // or if this was never called.
        if (WkidType.wkid == WkidType.CGCS2000)
            toCGCS2000();
        else
            toWebMercator();
    }
    public List<Dot> getLocalCoord() {
        if (WkidType.wkid == WkidType.CGCS2000)
            return pointsCGCS2000;
        return pointsWebMercator;
    }
    public void toCGCS2000() {
        // A non-empty list is kept as is, so later edits to points are not picked up. An empty or
        // null list is rebuilt.
        if (pointsCGCS2000 != null && pointsCGCS2000.size() > 0) return;
        pointsCGCS2000 = new ArrayList<>();
        for (Dot dot : points) {
            Point point = WkidType.convertFromWGS84(dot.toString());
            pointsCGCS2000.add(new Dot(point.getX(), point.getY()));
        }
    }
    public void toWebMercator() {
        if (pointsWebMercator != null && pointsWebMercator.size() > 0) return;
        pointsWebMercator = new ArrayList<>();
        for (Dot dot : points) {
            Point point = WkidType.convertFromWGS84(dot.toString());
            pointsWebMercator.add(new Dot(point.getX(), point.getY()));
        }
    }
    /**
     * Reads fields in the same order writeToParcel writes them, so the two must change together.
     */
    protected GridInfo(Parcel in) {
        name = in.readString();
        center = in.readParcelable(Dot.class.getClassLoader());
        points = in.createTypedArrayList(Dot.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(center, flags);
        dest.writeTypedList(points);
    }
    public static final Creator<GridInfo> CREATOR = new Creator<GridInfo>() {
        @Override
        public GridInfo createFromParcel(Parcel in) {
            return new GridInfo(in);
        }
        @Override
        public GridInfo[] newArray(int size) {
            return new GridInfo[size];
        }
    };
}

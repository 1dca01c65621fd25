package com.ixderex.common.util;

import com.esri.core.geometry.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Number and text conversions.
 */
public class Convert {

    /** Rounds to 6 decimal places (half up). */
    public static double FormatDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /** "x,y" of the point, each rounded by FormatDouble. */
    public static String FormatPoint(Point point) {
        return FormatDouble(point.getX()) + "," + FormatDouble(point.getY());
    }

    /**
     * Joins the items with commas, keeping a trailing comma and an optional leading entry:
     * ["A","B"] with first "X" gives "X,A,B,", with an empty first "A,B,".
     */
    public static String array2string(List<String> items, String first) {
        StringBuilder sb = new StringBuilder();
        if (first != null && first.length() > 0) {
            sb.append(first).append(',');
        }
        for (String item : items) {
            sb.append(item).append(',');
        }
        return sb.toString();
    }
}

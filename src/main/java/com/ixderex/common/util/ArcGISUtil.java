package com.ixderex.common.util;

import com.esri.core.map.Graphic;

/**
 * Helpers for ArcGIS features.
 */
public class ArcGISUtil {

    /**
     * The attribute as text; "" when the graphic lacks it.
     */
    public static String getAttributeValue(Graphic graphic, String name) {
        Object value = graphic.getAttributeValue(name);
        return value == null ? "" : String.valueOf(value);
    }
}

/*
 * Maps the spatial reference IDs the app handles to enum constants and converts an "x,y" point
 * string between them through the server. The three public conversions fix one side to WGS84 and
 * the other to the shared wkid field or a given type. All of them call convertSR, which builds a
 * GET request, parses the JSON reply and returns a Point.
 */
package com.ixderex.entity;

import android.net.Uri;

import com.esri.core.geometry.Point;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public enum WkidType {

    CGCS2000(4490), WebMercator(102100), WGS84(4326), UNKNOWN(0);

    /**
     * Current map projection, shared process-wide; convertFromWGS84 and convertToWGS84 convert to
     * and from it.
     */
    public static WkidType wkid = WkidType.UNKNOWN;

    WkidType(int v) {
        this.value = v;
    }

    private int value = 0;

    /**
     * Unlike the built-in valueOf(String), an unlisted ID yields UNKNOWN instead of throwing.
     */
    public static WkidType valueOf(int value) {
        switch (value) {
            case 4326:
                return WGS84;
            case 4490:
                return CGCS2000;
            case 102100:
                return WebMercator;
            default:
                return UNKNOWN;
        }
    }

    public int value() {
        return this.value;
    }

    /*
    将WGS84系通过服务转为当前投影
     */
    public static Point convertFromWGS84(String srLoc) {
        // With wkid UNKNOWN or WebMercator, neither side is CGCS2000, so only the raw string is
        // sent, and the request is the same one convertToWGS84 sends.
        return convertSR(srLoc, WkidType.WGS84, wkid);
    }

    /*
    将当前投影通过服务转为WGS84系
     */
    public static Point convertToWGS84(String srLoc) {
        return convertSR(srLoc, wkid, WkidType.WGS84);
    }

    /*
    将指定投影通过服务转为WGS84系
     */
    public static Point convertToWGS84(String srLoc, WkidType type) {
        return convertSR(srLoc, type, WkidType.WGS84);
    }

    /*
    通过服务转换坐标系
     */
    private static Point convertSR(String srLoc, WkidType inType, WkidType outType) {
        try {
            String url;
            // A conversion from or to CGCS2000 goes to the project endpoint with inType and
            // outType. Any other (WGS84 and the satellite map's projection) sends the raw string to
            // the coordinate endpoint.
            boolean project = inType == WkidType.CGCS2000 || outType == WkidType.CGCS2000;
            if (project) {
                // srLoc must be "x,y". For example, "120.1,30.2" going from WGS84 to CGCS2000
                // gives inSR=4326&outSR=4490; a string without a comma throws and ends in (0,0).
                String locs[] = srLoc.split(",");
                String jsonObj = "{\"geometryType\":\"MapPoint\",\"geometries\":[{\"x\":" + locs[0] + ",\"y\":" + locs[1] + ",\"spatialReference\":{\"wkid\":"+ inType.value() +"},\"z\":0}]}";
                url = ServerConnectConfig.getInstance().getBaseServerPath() + "/UrbanManagement/GeometryServer/project?geometries=" + Uri.encode(jsonObj) + "&inSR=" + inType.value() + "&outSR=" + outType.value() + "&clientType=esri&" + NetUtil.getToken();
            }else {
                url = ServerConnectConfig.getInstance().getBaseServerPath() + "/google/MapServer/googleCoordinate?coordinate=" + Uri.encode(srLoc) + "&" + NetUtil.getToken();
            }
            String res = NetUtil.executeHttpGet(url);
            ObjectMapper objectMapper = new ObjectMapper();
            Map loc = objectMapper.readValue(res, Map.class);
            if (project) {
                // The project reply wraps its results in a geometries list, and only the first
                // entry is read.
                List locList = (List) loc.get("geometries");
                loc = (Map) locList.get(0);
            }
            // Going through String.valueOf accepts x and y as either JSON numbers or strings; a
            // missing key becomes "null" and fails to parse.
            return new Point(Double.valueOf(String.valueOf(loc.get("x"))), Double.valueOf(String.valueOf(loc.get("y"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in the request or in parsing ends here with (0,0) as the result.
        return new Point(0, 0);
    }
}

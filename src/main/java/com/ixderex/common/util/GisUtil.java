package com.ixderex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.identify.IdentifyResult;
import com.ixderex.MyApplication;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.Dot;
import com.ixderex.module.gis.ElementDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Map helpers: centres, distances, visible layers, and the attribute callout and detail screen of
 * a feature.
 */
public class GisUtil {

    /**
     * The component (部件) layer of the business map service.
     */
    public static final int COMPONENT_LAYER_ID = 41000100;

    private static LinkedHashMap<String, String> gisFields;

    /**
     * Field name to display name (alias) of the component layer, in the layer's field order, read
     * once from the map service's layer resource. Null when it can't be read. Blocks: call it off
     * the UI thread.
     */
    public static synchronized LinkedHashMap<String, String> getGISFields() {
        if (gisFields == null) {
            try {
                String json = NetUtil.executeHttpGet(ServerConnectConfig.getInstance().getBaseServerPath()
                        + "/UrbanManagement/MapServer/" + COMPONENT_LAYER_ID + "?f=json&" + NetUtil.getToken());
                Map layer = new ObjectMapper().readValue(json, Map.class);
                LinkedHashMap<String, String> fields = new LinkedHashMap<>();
                for (Object o : (List) layer.get("fields")) {
                    Map field = (Map) o;
                    Object alias = field.get("alias");
                    fields.put(String.valueOf(field.get("name")), String.valueOf(alias != null ? alias : field.get("name")));
                }
                gisFields = fields;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gisFields;
    }

    /**
     * Ids of the visible sublayers of the map's dynamic (business) layer, for identify.
     */
    public static int[] getVisibilityLayerIds(MapView mapView) {
        List<Integer> ids = new ArrayList<>();
        for (Layer layer : mapView.getLayers()) {
            if (layer instanceof ArcGISDynamicMapServiceLayer && ((ArcGISDynamicMapServiceLayer) layer).getAllLayers() != null) {
                for (ArcGISLayerInfo info : ((ArcGISDynamicMapServiceLayer) layer).getAllLayers()) {
                    if (info.isVisible()) {
                        ids.add(info.getId());
                    }
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * A point is its own centre; other geometries give the centre of their envelope. Null for no
     * or an empty geometry.
     */
    public static Point getCenter(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return null;
        }
        if (geometry instanceof Point) {
            return (Point) geometry;
        }
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        return envelope.getCenter();
    }

    /**
     * Distance in metres between two lon/lat points (WGS84 ellipsoid).
     */
    public static double calcDistance(Dot from, Dot to) {
        return GeometryEngine.geodesicDistanceOnWGS84(new Point(from.x, from.y), new Point(to.x, to.y));
    }

    /**
     * "x,y" to a Dot.
     */
    public static Dot convertDot(String xy) {
        String[] parts = xy.split(",");
        return new Dot(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }

    /**
     * Shows an identified feature's callout; the layer's id and name go into the attributes as
     * "$layerId$" and "$图层名称$".
     */
    public static void showGisAttrCallout(MapView mapView, IdentifyResult result) {
        Map<String, Object> attributes = new LinkedHashMap<>(result.getAttributes());
        attributes.put("$layerId$", result.getLayerId());
        attributes.put("$图层名称$", result.getLayerName());
        showGisAttrCallout(mapView, new Graphic(result.getGeometry(), null, attributes));
    }

    /**
     * Shows a callout at the feature's centre with its layer name and name (ObjName), and a link
     * to the detail screen of all its attributes.
     */
    public static void showGisAttrCallout(final MapView mapView, final Graphic graphic) {
        Point point = getCenter(graphic.getGeometry());
        if (point == null) {
            return;
        }
        final Context context = mapView.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 8, 16, 8);

        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(String.valueOf(graphic.getAttributeValue("$图层名称$")));
        content.addView(title);

        TextView name = new TextView(context);
        name.setText(String.valueOf(graphic.getAttributeValue("ObjName")));
        content.addView(name);

        TextView detail = new TextView(context);
        detail.setTextColor(Color.BLUE);
        detail.setText("查看详情");
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeatureDetail((Activity) context, graphic.getGeometry(), graphic.getAttributes());
            }
        });
        content.addView(detail);

        mapView.getCallout().show(point, content);
    }

    /**
     * Opens the detail screen of a feature. The attributes travel as text ("graphicMap"); the
     * screen takes its title from "$图层名称$".
     */
    public static void showFeatureDetail(Activity activity, Geometry geometry, Map<String, Object> attributes) {
        HashMap<String, String> graphicMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            graphicMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Intent intent = new Intent(activity, ElementDetailActivity.class);
        intent.putExtra("graphicMap", graphicMap);
        activity.startActivity(intent);
        MyApplication.getInstance().startActivityAnimation(activity);
    }
}

/*
 * Lets the user tap a map to draw a point, line or polygon, chosen by the "drawType" extra, then
 * sends the shape and its centre to ReportElementActivity. Taps are handled only after the map
 * layers load, when showCrossOnMap clears the graphics layer, adds crossLayer and installs the tap
 * listener. The listener builds geometry, points and crossID, and the "添加" button does nothing
 * until geometry exists. A return from the report screen closes this one, and onDestroy detaches
 * the listener and the layer.
 */
package com.ixderex.module.lq.discovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.ixderex.R;
import com.ixderex.common.util.GisUtil;
import com.ixderex.module.gis.BaseArcGISActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindGISActivity extends BaseArcGISActivity implements View.OnClickListener {
    TextView tvAddress1, tvAddress2;
    /**
     * -1 means nothing drawn yet; otherwise it is the id of the one graphic updated in place: the
     * marker for points, or the line or area shape.
     */
    int crossID = -1;
    GraphicsLayer crossLayer = new GraphicsLayer();
    /**
     * Every tapped vertex for lines and areas; its size decides whether a tap starts the path or
     * extends it.
     */
    List<Point> points=new ArrayList<>();
    Geometry geometry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
        tvAddress1 = (TextView) findViewById(R.id.tvAddr1);
        tvAddress2 = (TextView) findViewById(R.id.tvAddr2);
        ((TextView)findViewById(R.id.tvOk)).setText("添加");
        findViewById(R.id.tvOk).setOnClickListener(this);
    }

    @Override
    protected void onLayerLoaded() {
        super.onLayerLoaded();
        final String drawType=getIntent().getStringExtra("drawType");
        showCrossOnMap(drawType);
    }

    private void showCrossOnMap(final String drawType) {
        graphicsLayer.removeAll();
        mapView.addLayer(crossLayer);
        findViewById(R.id.mapviewLocate).performClick();

        mapView.setOnSingleTapListener(new OnSingleTapListener() {
            PictureMarkerSymbol crossSymbol = new PictureMarkerSymbol(FindGISActivity.this, getResources().getDrawable(R.drawable.cross_h));
            SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(Color.BLUE, 3);
            SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol(0xa00000ff);
            @Override
            public void onSingleTap(float x, float y) {
                // drawType is compared with fixed labels; any other value leaves taps with no
                // effect.
                if (drawType.equals("点类型")){
                    Point mapPoint = mapView.toMapPoint(x, y);
                    // The first tap adds the marker and tags it with "who" = "cross"; later taps
                    // only move that same marker.
                    if (crossID > 0) {
                        crossLayer.updateGraphic(crossID, mapPoint);
                    } else {
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("who", "cross");
                        Graphic graphic = new Graphic(mapPoint, crossSymbol);
                        crossID = crossLayer.addGraphic(graphic);
                        crossLayer.updateGraphic(crossID, map);
                    }
                    geometry=mapPoint;
                } else if (drawType.equals("线类型")){
                    // Each tap adds a vertex marker. The first tap only starts the polyline path,
                    // and later taps extend it and add or replace one line graphic. For taps A, B
                    // and C, the line appears at B and becomes A-B-C at C.
                    Point mapPoint = mapView.toMapPoint(x, y);
                    points.add(mapPoint);
                    Graphic graphic = new Graphic(mapPoint, crossSymbol);
                    crossLayer.addGraphic(graphic);
                    if (points.size() ==1){
                        geometry=new Polyline();
                        ((Polyline)geometry).startPath(mapPoint);
                    } else {
                        ((Polyline)geometry).lineTo(mapPoint);
                        Graphic lineGraphic=new Graphic(geometry,simpleLineSymbol);
                        if (crossID > 0) {
                            crossLayer.updateGraphic(crossID,lineGraphic);
                        } else {
                            crossID = crossLayer.addGraphic(lineGraphic);
                        }
                    }
                } else if (drawType.equals("区类型")){
                    // Same vertex handling as the line case, but the path is a polygon drawn with
                    // the fill symbol.
                    Point mapPoint = mapView.toMapPoint(x, y);
                    points.add(mapPoint);
                    Graphic graphic = new Graphic(mapPoint, crossSymbol);
                    crossLayer.addGraphic(graphic);
                    if (points.size() ==1){
                        geometry=new Polygon();
                        ((Polygon)geometry).startPath(mapPoint);
                    } else {
                        ((Polygon)geometry).lineTo(mapPoint);
                        Graphic areaGraphic=new Graphic(geometry,simpleFillSymbol);
                        if (crossID > 0) {
                            crossLayer.updateGraphic(crossID,areaGraphic);
                        } else {
                            crossID = crossLayer.addGraphic(areaGraphic);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no tap yet there is no shape to report, so the button is ignored.
        if (geometry==null){
            return;
        }
        Intent intent=new Intent(FindGISActivity.this,ReportElementActivity.class);
        intent.putExtra("geometry",geometry);
        Point center=GisUtil.getCenter(geometry);
        // Sent as "x,y" text; a centre at (120.5, 30.2) becomes "120.5,30.2".
        intent.putExtra("xy",center.getX()+","+center.getY());
        startActivityForResult(intent,888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return from the report screen with this request code closes the map, whatever the
        // result code.
        if (requestCode==888){
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener, graphics, vertices and layer keeps nothing from this drawing on
        // the shared map view.
        mapView.setOnSingleTapListener(null);
        crossLayer.removeAll();
        points.clear();
        mapView.removeLayer(crossLayer);
    }
}

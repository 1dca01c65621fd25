/*
 * Shows grid areas, passed in through the launching intent, as labelled polygons on the map.
 * onCreate reads the grids and reveals the bottom bar. Once the base class reports the layer
 * loaded, showPointOnMap converts each grid's coordinates in a background task and then redraws
 * the graphics layer. The bottom bar shows the "names" extra and a button that acts as back.
 */
package com.ixderex.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.TextSymbol;
import com.ixderex.R;
import com.ixderex.entity.Dot;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.BaseArcGISActivity;
import com.ixderex.module.gis.MyTextSymbol;

import java.util.List;

public class ShowGridGISActivity extends BaseArcGISActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPointOnMap iterates this list in both the background step and the drawing step.
        grids=getIntent().getParcelableArrayListExtra("grids");
        findViewById(R.id.layoutBottomBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayerLoaded() {
        super.onLayerLoaded();
        // Drawing starts here rather than in onCreate, so it runs only after the base class
        // reports the layer loaded.
        showPointOnMap();
    }

    private List<GridInfo> grids;


    public void showPointOnMap() {
        try {

            new MyBaseTask<String, Integer, String>(this, true,"正在绘制区域,请稍候...") {

                @Override
                protected String doInBackground(String... params) {
                    for (GridInfo grid : grids) {
                        // Conversion happens in the background step; getLocalCoord in the drawing
                        // step reads its result.
                        grid.toLocalCoord();
                    }
                    return "";
                }

                @Override
                protected void onSuccess(String s) {
                    try {

                        // Resets the view and clears any callout and earlier graphics, so repeated
                        // calls do not stack duplicate shapes.
                        mapView.setExtent(getFullExtent());
                        mapView.getCallout().hide();
                        graphicsLayer.removeAll();

                        for (GridInfo grid : grids) {
                            List<Dot> vertices = grid.getLocalCoord();
                            Polygon polygon = new Polygon();
                            // The first vertex starts the path and each later one adds a segment;
                            // a grid with no vertices gives an empty polygon.
                            for (int i = 0; i < vertices.size(); i++) {
                                if (i == 0)
                                    polygon.startPath(vertices.get(i).toPoint());
                                else
                                    polygon.lineTo(vertices.get(i).toPoint());
                            }
                            // An alpha of 100 out of 255 makes the blue fill partly transparent,
                            // so the base map shows through.
                            Graphic grx = new Graphic(polygon, new SimpleFillSymbol(Color.argb(100, 0, 0, 255), SimpleFillSymbol.STYLE.SOLID));
                            graphicsLayer.addGraphic(grx);

                            Envelope envelope=new Envelope();
                            // The label sits at the centre of the polygon's bounding box, which
                            // may fall outside a concave shape.
                            polygon.queryEnvelope(envelope);
                            MyTextSymbol textSymbol = new MyTextSymbol(12, grid.name, Color.RED);
                            textSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER);
                            textSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.TOP);
                            Graphic graphic = new Graphic(envelope.getCenter(), textSymbol);
                            graphicsLayer.addGraphic(graphic);
                        }

                    } catch (Exception e) {
                        // An exception stops the loop, so later grids are left undrawn.
                        e.printStackTrace();
                    }
                }
            }.myExecute();

            ((TextView) findViewById(R.id.tvAddr1)).setText(getIntent().getStringExtra("names"));
            ((TextView) findViewById(R.id.tvAddr2)).setText("");
            ((TextView) findViewById(R.id.tvOk)).setText("返回");
            findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Clearing the tap listener leaves the map view-only on this screen.
            mapView.setOnSingleTapListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

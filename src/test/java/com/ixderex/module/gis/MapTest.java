package com.ixderex.module.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Point;
import com.ixderex.AppTestBase;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.entity.WkidType;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The field worker's map home: browsing, its toolbar (今日轨迹, 范围查询, 责任网格), and the map
 * menus that other screens put it into (地图定位, 地图选点).
 */
public class MapTest extends AppTestBase {

    /** Logs the worker in; the map home (under the menu grid) with its layers loaded. */
    private ArcGISFrame frameUnder(NavigationActivity nav) {
        final ArcGISFrame frame = MyApplication.getInstance().arcGISFrame;
        assertNotNull("the map home registers itself", frame);
        waitUntil("the map layers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getMapView().isLoaded() && frame.getMapView().getMaxScale() > 0;
            }
        });
        return frame;
    }

    @Test
    public void mapBrowsing() {
        NavigationActivity nav = menuGrid("worker");
        final ArcGISFrame frame = frameUnder(nav);
        tapTile(nav, "地图浏览");
        Intent toMap = shadowOf(nav).getNextStartedActivity();
        assertEquals(ArcGISFrame.class.getName(), toMap.getComponent().getClassName());
        assertTrue(toMap.getBooleanExtra("fromMapScan", false));
        assertTrue(nav.isFinishing());

        MapView map = frame.getMapView();
        Layer[] layers = map.getLayers();
        assertTrue(layers[0] instanceof ArcGISTiledMapServiceLayer);
        assertTrue(layers[0].getUrl().endsWith("/Substrate/MapServer"));
        assertTrue(layers[1] instanceof ArcGISDynamicMapServiceLayer);
        assertTrue(layers[1].getUrl().endsWith("/UrbanManagement/MapServer"));
        assertEquals(WkidType.CGCS2000, WkidType.wkid);

        double full = map.getResolution();
        frame.findViewById(R.id.imageview_main_zoomin).performClick();
        assertEquals(full / 2, map.getResolution(), full / 1000);
        frame.findViewById(R.id.imageview_main_zoomfull).performClick();
        assertEquals(full, map.getResolution(), full / 1000);

        frame.findViewById(R.id.mapviewLocate).performClick();
        waitUntil("the own position marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.graphicsLayer.getGraphicIDs().length == 1;
            }
        });
        Point own = (Point) frame.graphicsLayer.getGraphic(frame.graphicsLayer.getGraphicIDs()[0]).getGeometry();
        assertEquals(own.getX(), map.getCenter().getX(), 1e-9);
        frame.findViewById(R.id.mapviewClear).performClick();
        assertEquals(0, frame.graphicsLayer.getGraphicIDs().length);

        frame.findViewById(R.id.mapViewMode).performClick();
        assertEquals("底图已切换至卫星地图", ShadowToast.getTextOfLatestToast());
        assertTrue(frame.getMapView().getLayers()[0] instanceof GoogleSatelliteMapLayer);
        frameUnder(nav);
        assertEquals(WkidType.WebMercator, WkidType.wkid);
        frame.findViewById(R.id.mapViewMode).performClick();
        assertEquals("底图已切换至标准地图", ShadowToast.getTextOfLatestToast());
        frameUnder(nav);
        assertEquals(WkidType.CGCS2000, WkidType.wkid);
    }
}

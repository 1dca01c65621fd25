/*
 * Robolectric tests that drive the worker's map home (ArcGISFrame) and the screens it opens or is
 * opened from, checking layers, zoom, markers, toasts, started intents and result extras. Each
 * test first opens the menu grid as "worker", which creates the map home, and then calls frame(),
 * which waits until the map has its layers and full extent. A tap that starts another screen is
 * only recorded by the shadow, so the test reads the next started intent and then starts that
 * screen itself or, when the map home is brought back to the front, calls its onResume by hand.
 * Map state is reached through the frame's fields, the static WkidType.wkid and the callout, and
 * is polled with waitUntil wherever it changes later than the tap. Where a test needs a phone
 * position, fixSentFrom runs before the trace or report is opened.
 */
package com.ixderex.module.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.ixderex.AppTestBase;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.entity.WkidType;
import com.ixderex.global.MyMainService;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.gis.spatialquery.SpatialSearchResultList;
import com.ixderex.module.gis.toolbar.EmptyDefinedMapMenu;
import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.login.ShowGridGISActivity;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The field worker's map home: browsing, its toolbar (今日轨迹, 范围查询, 责任网格), and the map
 * menus other screens put it into (地图定位, 地图选点); the map screens the leader's lists open.
 */
public class MapTest extends AppTestBase {
    /** A part of the seed: 交通信号灯, feature 7 of layer 41000100, in lon/lat (the map's own reference). */
    public static final double SIGNAL_X = 120.1650, SIGNAL_Y = 30.2850;

    /** The map home of the logged-in worker, once its layers and full extent are in. */
    public static ArcGISFrame frame() {
        // The frame is read from the application object rather than found on screen, so menuGrid
        // must already have run; before that the field is null and the assert fails.
        final ArcGISFrame frame = MyApplication.getInstance().arcGISFrame;
        assertNotNull("the map home registers itself", frame);
        // Callers can then rely on mapView being loaded and fullExtent being set, which the
        // resolution and zoom-full checks in mapBrowsing depend on.
        waitForMap(frame);
        return frame;
    }

    /** Waits until the screen's map has loaded its layers and been fitted to the full extent. */
    public static void waitForMap(final BaseArcGISActivity screen) {
        waitUntil("the map layers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A loaded map alone is not enough: the poll only passes once the screen has also
                // set fullExtent.
                return screen.mapView.isLoaded() && screen.fullExtent != null;
            }
        });
    }

    public static MapView mapOf(BaseArcGISActivity screen) {
        return screen.mapView;
    }

    /** Taps the map at a map point, as a finger does: down and up there. */
    public static void tapMap(MapView map, double x, double y) {
        // Map coordinates go through the map's current extent and resolution to pixels, so the tap
        // lands on the same map point at any zoom.
        Point s = map.toScreenPoint(new Point(x, y));
        long t = SystemClock.uptimeMillis();
        // Down and up use the same pixel with no move events in between, 50 ms apart, so the map
        // gets a tap and not a drag.
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) s.getX(), (float) s.getY(), 0));
        map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) s.getX(), (float) s.getY(), 0));
        // Work that the tap posted runs before the caller asserts on markers or dialogs.
        idle();
    }

    /** Picks the item starting with this text in the list dialog that the screen shows, once it is there. */
    public static void pick(final FragmentActivity screen, final String item) {
        // The dialog may appear only after work the screen posts, so the test polls instead of
        // looking once.
        waitUntil("a list to pick " + item + " from", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listDialog(screen) != null;
            }
        });
        // The cast assumes the list dialog's dialog is an AlertDialog; its list view holds the
        // items.
        ListView list = ((AlertDialog) listDialog(screen).getDialog()).getListView();
        for (int p = 0; p < list.getCount(); p++) {
            // The match is on the item's toString, by prefix, and the first matching position
            // wins, so "事件案件" also picks an item that only starts with that text.
            if (String.valueOf(list.getItemAtPosition(p)).startsWith(item)) {
                // A fresh row view is built with a null convertView, and the item click goes to
                // the list's listener with p as both position and id.
                list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
                idle();
                return;
            }
        }
        // The loop returns on the first match, so reaching this line means no item started with
        // the text.
        fail("no " + item + " to pick");
    }

    private static ListDialogFragment listDialog(FragmentActivity screen) {
        // The first showing ListDialogFragment is returned, and null if none is showing. getDialog
        // is checked for null before isShowing because a fragment that was never shown has no
        // dialog.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListDialogFragment && ((ListDialogFragment) f).getDialog() != null
                    && ((ListDialogFragment) f).getDialog().isShowing()) {
                return (ListDialogFragment) f;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the link of the callout that the map shows (to the detail screen). */
    public static void tapDetailLink(MapView map) {
        List<View> links = new ArrayList<>();
        // Every TextView in the callout whose text is exactly "查看详情" is collected. Only the first
        // is clicked, and if none is found get(0) throws.
        find(map.getCallout().getContent(), "查看详情", links);
        links.get(0).performClick();
    }

    /** The texts of a detail screen once its form is built. */
    public static List<String> detailTexts(final ElementDetailActivity detail) {
        waitUntil("the detail form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form counts as built once the detail screen has its FlowBeanFragment and
                // that fragment has created its view.
                return detail.mFlowBeanFragment != null && detail.mFlowBeanFragment.getView() != null;
            }
        });
        // Work posted while the form fills its fields runs before the texts are read.
        idle();
        return visibleTexts(detail.getWindow().getDecorView());
    }

    static void find(View v, String text, List<View> out) {
        // The match is by exact text, not containment. The walk is depth-first and visits the
        // parent before its children, so out lists views in tree order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    @Test
    public void mapBrowsing() {
        // Tapping "地图浏览" must start the map home with fromMapScan set and finish the menu grid.
        NavigationActivity nav = menuGrid("worker");
        ArcGISFrame frame = frame();
        tapTile(nav, "地图浏览");
        Intent toMap = shadowOf(nav).getNextStartedActivity();
        assertEquals(ArcGISFrame.class.getName(), toMap.getComponent().getClassName());
        assertTrue(toMap.getBooleanExtra("fromMapScan", false));
        assertTrue(nav.isFinishing());

        MapView map = frame.getMapView();
        Layer[] layers = map.getLayers();
        // Layer 0 must be the tiled basemap and layer 1 the dynamic service layer, each identified
        // by the end of its URL.
        assertTrue(layers[0] instanceof ArcGISTiledMapServiceLayer);
        assertTrue(layers[0].getUrl().endsWith("/Substrate/MapServer"));
        assertTrue(layers[1] instanceof ArcGISDynamicMapServiceLayer);
        assertTrue(layers[1].getUrl().endsWith("/UrbanManagement/MapServer"));
        // WkidType.wkid holds the spatial reference now in use; it starts as CGCS2000 with the
        // standard basemap.
        assertEquals(WkidType.CGCS2000, WkidType.wkid);

        // The resolution here is the one at full extent. Zoom-in must halve it within a
        // thousandth, so if full were 2.0 it must land between 1.998 and 2.002 of... that is, 1.0
        // ± 0.002, and zoom-full must bring back 2.0.
        double full = map.getResolution();
        frame.findViewById(R.id.imageview_main_zoomin).performClick();
        assertEquals(full / 2, map.getResolution(), full / 1000);
        frame.findViewById(R.id.imageview_main_zoomfull).performClick();
        assertEquals(full, map.getResolution(), full / 1000);

        // The graphics layer is held in a final local so the anonymous Callable below can read it.
        final GraphicsLayer graphics = frame.graphicsLayer;
        frame.findViewById(R.id.mapviewLocate).performClick();
        waitUntil("the own position marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Locate draws exactly one graphic, the own-position marker.
                return graphics.getGraphicIDs().length == 1;
            }
        });
        Point own = (Point) graphics.getGraphic(graphics.getGraphicIDs()[0]).getGeometry();
        // Only x is compared: the map must be centred on the marker after locating.
        assertEquals(own.getX(), map.getCenter().getX(), 1e-9);
        frame.findViewById(R.id.mapviewClear).performClick();
        assertEquals(0, graphics.getGraphicIDs().length);

        // The mode button toggles. The first click swaps layer 0 for the satellite layer and shows
        // its toast.
        frame.findViewById(R.id.mapViewMode).performClick();
        assertEquals("底图已切换至卫星地图", ShadowToast.getTextOfLatestToast());
        assertTrue(frame.getMapView().getLayers()[0] instanceof GoogleSatelliteMapLayer);
        // The reference moves to WebMercator only after the satellite layer loads, so the test
        // polls for it. The second click toggles back to CGCS2000.
        waitForBasemap(WkidType.WebMercator);
        frame.findViewById(R.id.mapViewMode).performClick();
        assertEquals("底图已切换至标准地图", ShadowToast.getTextOfLatestToast());
        waitForBasemap(WkidType.CGCS2000);
    }

    public static void waitForBasemap(final WkidType wkid) {
        // The poll reads the static WkidType.wkid until it equals the wanted reference.
        waitUntil("the basemap in " + wkid, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WkidType.wkid == wkid;
            }
        });
    }

    /** The phone gets a GPS fix here, now; the report sender's loop sends it to the user's track, once. */
    public static void fixSentFrom(double x, double y) {
        // The fix is stamped with the current time and given to the GpsReceiver singleton
        // directly, bypassing LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(x);
        fix.setLatitude(y);
        fix.setTime(System.currentTimeMillis());
        GpsReceiver.getInstance().onLocationChanged(fix);
        ServiceController<MyMainService> sender = startedService(MyMainService.class);
        // The first send must go out and the second must not, so the same fix reaches the track
        // only once.
        assertTrue(sender.get().sendNewFix());
        assertFalse(sender.get().sendNewFix());
        // The service is destroyed so its loop does not carry over into later steps.
        sender.destroy();
    }

    /** The last point of the trace line a screen draws. */
    public static Point traceEnd(GraphicsLayer lines) {
        // The trace line is taken to be the first graphic in the layer. Its last point is at index
        // pointCount − 1, so index 5 of a 6-point line.
        Polyline line = (Polyline) lines.getGraphic(lines.getGraphicIDs()[0]).getGeometry();
        return line.getPoint(line.getPointCount() - 1);
    }

    @Test
    public void todaysTraceFromTheMapToolbar() {
        menuGrid("worker");
        final ArcGISFrame frame = frame();
        // The fix is sent before opening the trace so that it shows up as the trace's last point.
        fixSentFrom(120.1700, 30.2860);
        frame.findViewById(R.id.mapTodayTrace).performClick();
        waitUntil("the trace drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The trace is drawn later than the click, and tvAddr1 takes the "总里程:" text only
                // once it is done.
                return text(frame, R.id.tvAddr1).startsWith("总里程:");
            }
        });
        // 5 positions along 人民路, about 3.1 km from the first to the last, and the phone's fix 1 km on
        assertEquals("总里程:4.0公里", text(frame, R.id.tvAddr1));
        assertTrue(text(frame, R.id.tvAddr2).contains("-"));
        Layer[] layers = frame.getMapView().getLayers();
        // The trace is added as the top layer, named "MyPlanLines", and carries three graphics.
        GraphicsLayer lines = (GraphicsLayer) layers[layers.length - 1];
        assertEquals("MyPlanLines", lines.getName());
        assertEquals(3, lines.getGraphicIDs().length);
        // Six points: the seeded positions plus the phone's fix, which must be the end point at x
        // 120.1700.
        assertEquals(6, ((Polyline) lines.getGraphic(lines.getGraphicIDs()[0]).getGeometry()).getPointCount());
        assertEquals(120.1700, traceEnd(lines).getX(), 1e-6);

        // Back leaves the trace: the extra layer goes, the map returns to three layers, the plain
        // menu returns and the toolbar shows again.
        frame.onBackPressed();
        assertEquals(3, frame.getMapView().getLayers().length);
        assertTrue(frame.mapMenu instanceof EmptyDefinedMapMenu);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.layoutMapToolbar).getVisibility());
    }

    @Test
    public void spatialQueryListsThePartsInView() throws Exception {
        menuGrid("worker");
        final ArcGISFrame frame = frame();
        frame.findViewById(R.id.mapSpatialQuery).performClick();
        // The toolbar button only records the query intent, so the test starts the list screen
        // itself.
        Intent query = shadowOf(frame).getNextStartedActivity();
        final SpatialSearchResultList list = (SpatialSearchResultList) start(query);
        waitUntil("the parts in view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView rows = findList(list.getWindow().getDecorView());
                // The poll waits for more than one row, since a single row does not yet show the
                // queried parts.
                return rows != null && rows.getCount() > 1;
            }
        });
        ListView rows = findList(list.getWindow().getDecorView());
        // Ten parts and one more row, all on one page.
        assertEquals(10 + 1, rows.getCount());
        assertEquals("当前第1页  共1页", ((TextView) list.getCustomView().findViewById(R.id.tvTaskState)).getText().toString());
        View row = rows.getAdapter().getView(7, null, rows);
        assertTrue(visibleTexts(row).contains("交通信号灯"));

        // Clicking row 7 (交通信号灯) starts the detail screen with that feature's attribute map in
        // "graphicMap".
        rows.performItemClick(row, 7, 7);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ElementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("交通信号灯", ((HashMap<?, ?>) detail.getSerializableExtra("graphicMap")).get("ObjName"));

        // the row's marker closes the list and shows that part on the map
        row.findViewById(R.id.ItemImage).performClick();
        assertTrue(list.isFinishing());
        // The shadow does not pass results between activities, so the list's result is handed to
        // the frame by hand with the query intent and code 301.
        shadowOf(frame).receiveResult(query, 301, shadowOf(list).getResultIntent());
        waitUntil("the part on the map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getMapView().getCallout().isShowing();
            }
        });
        // The frame must centre on the signal's x and show its name in the callout.
        assertEquals(SIGNAL_X, frame.getMapView().getCenter().getX(), 1e-6);
        assertTrue(visibleTexts(frame.getMapView().getCallout().getContent()).contains("交通信号灯"));

        // the row's details, when the layer's field names can't be read: each value under its own name
        serverUnreachable();
        List<String> details = detailTexts((ElementDetailActivity) start(detail));
        // The list is passed as the message so that a failure shows what the screen did display.
        assertTrue(details.toString(), details.contains("ObjName") && details.contains("交通信号灯"));
    }

    private static ListView findList(View v) {
        // The search is depth-first and returns the first ListView found in tree order, or null if
        // there is none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void myDutyGridsFromTheMapToolbar() {
        menuGrid("worker");
        ArcGISFrame frame = frame();
        frame.findViewById(R.id.mapMyGrid).performClick();
        // The grid screen is started from the frame's recorded intent.
        final ShowGridGISActivity grids = (ShowGridGISActivity) startNext(frame);
        waitUntil("the grids drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grids.graphicsLayer.getGraphicIDs().length > 0;
            }
        });
        // The grid names are joined by a comma in tvAddr1.
        assertEquals("人民路网格,解放路网格", text(grids, R.id.tvAddr1));
        // a polygon and its name for each
        assertEquals(4, grids.graphicsLayer.getGraphicIDs().length);
        Polygon grid = (Polygon) grids.graphicsLayer.getGraphic(grids.graphicsLayer.getGraphicIDs()[0]).getGeometry();
        // A drawn grid polygon needs at least four points.
        assertTrue(grid.getPointCount() >= 4);
    }

    @Test
    public void showAPartFromMyTasksList() {
        NavigationActivity nav = menuGrid("worker");
        final ArcGISFrame frame = frame();
        tapTile(nav, "我的任务");
        Activity tasks = startNext(nav);
        // A one-element array lets the anonymous Callable hand the found list back, since it can
        // only capture final locals.
        final ListView[] rows = new ListView[1];
        final View root = tasks.getWindow().getDecorView();
        waitUntil("my tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows[0] = findList(root);
                // The poll waits until the adapter holds more than one task.
                return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getCount() > 1;
            }
        });
        Adapter adapter = rows[0].getAdapter();
        View row = null;
        // The loop stops at the first row whose texts contain "井盖破损下陷"; if none matches, row stays
        // null and the click below throws.
        for (int i = 0; i < adapter.getCount() && row == null; i++) {
            View r = adapter.getView(i, null, rows[0]);
            if (visibleTexts(r).toString().contains("井盖破损下陷")) {
                row = r;
            }
        }
        row.findViewById(R.id.btnLocation).performClick();
        idle();
        // The location button brings the existing map home to the front. The test calls onResume
        // by hand, which is where the frame takes up the new 地图定位 menu.
        Intent toFront = shadowOf(tasks).getNextStartedActivity();
        assertEquals(ArcGISFrame.class.getName(), toFront.getComponent().getClassName());
        frame.onResume();
        // The first text of the title view names the active menu.
        assertEquals("地图定位", visibleTexts(frame.getCustomView()).get(0));
        waitUntil("the part's callout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getMapView().getCallout().isShowing();
            }
        });
        assertTrue(visibleTexts(frame.getMapView().getCallout().getContent()).contains("污水井盖"));
        assertEquals(120.1226, frame.getMapView().getCenter().getX(), 1e-6);

        // 确定 in 地图定位 goes back to the task list and resets the frame to the plain menu.
        frame.findViewById(R.id.tvOk).performClick();
        assertEquals(tasks.getClass().getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        assertTrue(frame.mapMenu instanceof EmptyDefinedMapMenu);
    }

    /** Opens 案件上报 of this type from the menu grid; returns the report with its form built. */
    private CaseReportActivity caseReport(NavigationActivity nav, String type, final FlowBeanFragment[] form) {
        // The report type is picked from the list dialog that the tile opens on the menu grid.
        tapTile(nav, "案件上报");
        pick(nav, type);
        final CaseReportActivity report = (CaseReportActivity) startNext(nav);
        waitUntil("the report form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The array lets the poll return the form, which is the FlowBeanFragment that has
                // a "坐标" field; if several match, the last one scanned is kept.
                for (Fragment f : report.getSupportFragmentManager().getFragments()) {
                    if (f instanceof FlowBeanFragment && ((FlowBeanFragment) f).findViewByName("坐标") != null) {
                        form[0] = (FlowBeanFragment) f;
                    }
                }
                return form[0] != null;
            }
        });
        // Posted work that fills the form's fields runs before it is used.
        idle();
        return report;
    }

    /** Taps the form's 坐标 button; the map home comes to the front in 地图选点, the form's own position marked. */
    private static void selectOnMap(CaseReportActivity report, FlowBeanFragment form, final ArcGISFrame frame) {
        ((ImageDotView) form.findViewByName("坐标")).getButton().performClick();
        // The 坐标 button only records an intent to the map home; the frame's onResume is then
        // called by hand to enter 地图选点.
        idle();
        assertEquals(ArcGISFrame.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        frame.onResume();
        assertEquals("地图选点", visibleTexts(frame.getCustomView()).get(0));
        waitUntil("the form's position marked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One graphic, the marker of the form's current position.
                return frame.graphicsLayer.getGraphicIDs().length == 1;
            }
        });
    }

    private static void assertLoc(double x, double y, Intent back) {
        // "loc" is "x,y"; each part is parsed and compared within 1e-5.
        String[] loc = back.getStringExtra("loc").split(",");
        assertEquals(x, Double.parseDouble(loc[0]), 1e-5);
        assertEquals(y, Double.parseDouble(loc[1]), 1e-5);
    }

    @Test
    public void selectAPointForAnEventCase() {
        NavigationActivity nav = menuGrid("worker");
        final ArcGISFrame frame = frame();
        // The fix is sent first, so the form's own position, and the marker in 地图选点, is the
        // phone's fix.
        fixSentFrom(120.1250, 30.2750);
        FlowBeanFragment[] form = new FlowBeanFragment[1];
        CaseReportActivity report = caseReport(nav, "事件案件", form);
        selectOnMap(report, form[0], frame);
        // the bottom bar offers 确定; without a tap it keeps the form's own position, the phone's fix
        assertEquals(View.VISIBLE, frame.findViewById(R.id.layoutBottomBar).getVisibility());
        assertEquals("确定", text(frame, R.id.tvOk));
        frame.findViewById(R.id.tvOk).performClick();
        // Without a tap, 确定 returns the fix unchanged: 120.125, 30.275.
        assertLoc(120.125, 30.275, shadowOf(frame).getNextStartedActivity());

        selectOnMap(report, form[0], frame);
        tapMap(frame.getMapView(), 120.1300, 30.2800);
        // A tap on the map in 地图选点 opens no pick list, and the marker moves instead of being added
        // to, so one graphic remains.
        assertTrue(listDialog(frame) == null);
        assertEquals(1, frame.graphicsLayer.getGraphicIDs().length);
        frame.findViewById(R.id.tvOk).performClick();
        Intent back = shadowOf(frame).getNextStartedActivity();
        assertLoc(120.13, 30.28, back);
        // Choosing a bare point sends no identifyResult back.
        assertTrue(back.getSerializableExtra("identifyResult") == null);

        // leaving by back, even after tapping a point, gives back no position
        selectOnMap(report, form[0], frame);
        tapMap(frame.getMapView(), 120.1350, 30.2800);
        frame.onBackPressed();
        // Back returns an empty "loc" even though a point was tapped, and the frame goes back to
        // the plain menu.
        assertEquals("", shadowOf(frame).getNextStartedActivity().getStringExtra("loc"));
        assertTrue(frame.mapMenu instanceof EmptyDefinedMapMenu);
    }
}

/*
 * Drives the worker's component discovery, edit and delete screens end to end against the test
 * server. After each one it checks three things: the single row written to FLOW_41030000, the part
 * as stored in the L_41000100 layer, and the ReportInBack record kept on the device. The helpers
 * run in a set order. grid logs in and loads the map, and placed or the edit and delete screens
 * tap points on that map. openWhileAway first opens the form with the server down, form waits
 * until a named field holds a value, and choose fills pick lists. report or confirm then taps the
 * dialog button and waits for the 上报成功 toast. Coordinates are compared as "x,y" strings rounded to
 * five decimals by xy.
 */
package com.ixderex.module.lq.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.google.gson.Gson;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.ElementDetailActivity;
import com.ixderex.module.gis.MapTest;
import com.ixderex.module.lq.discoveryhistory.GisPropertyInfo;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 部件发现, 部件修改, 部件删除: from the menu grid's tile to the component flow 41030000 on the server,
 * its component layer and the local record of the change.
 */
public class DiscoveryTest extends AppTestBase {
    /**
     * Taken from MapTest so these tests tap where that test does; editAPart and deleteAPart tap
     * 0.0001 degrees off this point and still expect the part with id 7 to be identified.
     */
    private static final double SIGNAL_X = MapTest.SIGNAL_X, SIGNAL_Y = MapTest.SIGNAL_Y;

    /** The worker's menu grid, with the map home under it loaded. */
    private NavigationActivity grid() {
        NavigationActivity nav = menuGrid("worker");
        // Called after the grid opens so the map home underneath has loaded before any tile is
        // tapped.
        MapTest.frame();
        return nav;
    }

    /** The form of a report screen, once it is built and its lookups are in. */
    private static FlowBeanFragment form(final FragmentActivity screen, final String filled) {
        // A one-element array lets the anonymous Callable hand back the fragment, since a captured
        // local must stay effectively final.
        final FlowBeanFragment[] form = new FlowBeanFragment[1];
        waitUntil("the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every fragment is rescanned on each poll. A match needs the named field to exist
                // and its FeedBackView value to be non-empty, so the wait covers both the form
                // being built and the server lookups that fill the field.
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (f instanceof FlowBeanFragment && ((FlowBeanFragment) f).findViewByName(filled) != null
                            && !((FeedBackView) ((FlowBeanFragment) f).findViewByName(filled)).getValue().isEmpty()) {
                        form[0] = (FlowBeanFragment) f;
                    }
                }
                // False keeps the wait going until some fragment qualifies.
                return form[0] != null;
            }
        });
        return form[0];
    }

    /**
     * Taps the field's button to open its pick list, then selects the entry whose text is item;
     * reportAs picks 部件大类 before 部件小类 because the kinds follow the class.
     */
    private static void choose(FragmentActivity screen, FlowBeanFragment form, String field, String item) {
        ((ImageButtonView) form.findViewByName(field)).getButton().performClick();
        MapTest.pick(screen, item);
    }

    /** Taps the button of the confirmation the screen shows, then waits for the report to be sent. */
    private static void confirm(FragmentActivity screen, int button) {
        // Idling first lets the dialog fragment attach before the fragments are scanned.
        idle();
        // The toast count is taken before tapping, so a 上报成功 left by an earlier report in the same
        // test (findALineAndAnArea reports twice) cannot end the wait.
        final int toasts = ShadowToast.shownToastCount();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof OkCancelDialogFragment) {
                // Clicks the given button in each OkCancelDialogFragment currently added.
                f.getView().findViewById(button).performClick();
            }
        }
        waitUntil("the report sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both a new toast and the 上报成功 text are required, so a failure toast does not
                // pass.
                return ShadowToast.shownToastCount() > toasts && "上报成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps 上报 and confirms with the dialog's left button, labelled 确定. */
    private static void report(FragmentActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.baseBottomView)).getChildAt(0).performClick();
        // The left button is btn_cancel here, per the javadoc; deleteAPart's confirmation passes
        // btn_ok instead.
        confirm(screen, R.id.btn_cancel);
    }

    private static Map<String, Object> onlyChange() {
        List<Map<String, Object>> rows = server.rows("SELECT * FROM \"FLOW_41030000\"");
        // Exactly one change row is required, so a test that reports twice must count rows itself.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static GisPropertyInfo record(String type) {
        // Only the local rows of the given type are read; exactly one must exist, and its data
        // JSON is parsed into GisPropertyInfo, whose oldGeom and newGeom the tests pass through
        // xy.
        List<ReportInBackEntity> rows = DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class,
                "select * from ReportInBack where type='" + type + "'");
        assertEquals(1, rows.size());
        return new Gson().fromJson(rows.get(0).getData(), GisPropertyInfo.class);
    }

    /** A part of the server's component layer: attributes, and geometry as "x,y" to 5 decimals. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> part(long id) {
        List<Map<String, Object>> rows = server.rows("SELECT \"DATA\" FROM \"L_41000100\" WHERE \"ID\"=?", id);
        if (rows.isEmpty()) {
            // A missing row gives null, which deleteAPart checks for.
            return null;
        }
        // Gson reads the stored JSON into plain maps with Double numbers, so x 120.14 and y 30.288
        // join as "120.14,30.288" and then format to "120.14000,30.28800".
        Map<String, Object> data = new Gson().fromJson(String.valueOf(rows.get(0).get("DATA")), Map.class);
        Map<String, Object> part = (Map<String, Object>) data.get("attributes");
        Map<String, Object> at = (Map<String, Object>) data.get("geometry");
        // The returned attributes map gains an extra "at" key, so tests check the place and the
        // attributes through one map.
        part.put("at", xy(at.get("x") + "," + at.get("y")));
        return part;
    }

    private static String xy(String xy) {
        String[] p = xy.split(",");
        // %.5f pads or rounds each coordinate, e.g. "120.166,30.285" becomes "120.16600,30.28500",
        // so float noise past five decimals does not fail a comparison.
        return String.format("%.5f,%.5f", Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }

    /** 部件发现 of a draw type: taps the map at the points, then 添加; returns what opens the report form. */
    private Intent placed(NavigationActivity nav, String drawType, double[]... taps) {
        tapTile(nav, "部件发现");
        MapTest.pick(nav, drawType);
        // The draw type picked in the menu decides what FindGISActivity collects: one tap for a
        // point, several for a line or area.
        FindGISActivity find = (FindGISActivity) startNext(nav);
        MapTest.waitForMap(find);
        for (double[] tap : taps) {
            MapTest.tapMap(MapTest.mapOf(find), tap[0], tap[1]);
        }
        find.findViewById(R.id.tvOk).performClick();
        // The form's intent is returned without starting it, so findAPart can open it once with
        // the server away and again for real.
        return shadowOf(find).getNextStartedActivity();
    }

    private ReportElementActivity find(NavigationActivity nav, String drawType, double[]... taps) {
        // Starts the form straight away, for tests that skip the offline step.
        return (ReportElementActivity) start(placed(nav, drawType, taps));
    }

    /** Opens a part's form with the server away: the form says it has no part classes. Then the server is back. */
    private void openWhileAway(Intent toForm) throws Exception {
        // With the server away the form cannot load its configuration and shows 获取案件配置信息失败;
        // bringing the server back afterwards lets a fresh start of the same intent succeed.
        serverUnreachable();
        start(toForm);
        waitUntil("the form to miss its part classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取案件配置信息失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        serverBack();
    }

    /** Picks the part's class and kind in the report form, once the place is looked up; then reports. */
    private static FlowBeanFragment reportAs(ReportElementActivity report, String big, String small) {
        // Waits for the grid cell lookup to fill 所在单元网格 before choosing, then for 部件标准名称, which is
        // filled once a kind is chosen, before reporting.
        FlowBeanFragment form = form(report, "所在单元网格");
        choose(report, form, "部件大类", big);
        choose(report, form, "部件小类", small);
        form(report, "部件标准名称");
        report(report);
        // The form is returned so the caller can read the fields the lookups filled.
        return form;
    }

    @Test
    public void findAPart() throws Exception {
        NavigationActivity nav = grid();
        Intent toForm = placed(nav, "点类型", new double[]{120.1400, 30.2880});
        openWhileAway(toForm);
        ReportElementActivity report = (ReportElementActivity) start(toForm);
        // The single tap's position reaches the form in the "xy" extra.
        assertEquals("120.14000,30.28800", xy(report.getIntent().getStringExtra("xy")));
        FlowBeanFragment form = reportAs(report, "道路交通", "交通信号灯");
        // These four values are filled by the form's lookups, not typed: grid cell, road, type
        // code and department.
        assertEquals("330105001001", ((FeedBackView) form.findViewByName("所在单元网格")).getValue());
        assertEquals("人民路", ((FeedBackView) form.findViewByName("所属道路")).getValue());
        assertEquals("0211", ((FeedBackView) form.findViewByName("部件类型编码")).getValue());
        assertEquals("交警大队", ((FeedBackView) form.findViewByName("主管部门名称")).getValue());

        assertEquals("新增", onlyChange().get("变更类型"));
        // The part this report adds is stored in the layer with id 11.
        Map<String, Object> added = part(11);
        assertEquals("0211", added.get("ObjCode"));
        assertEquals("120.14000,30.28800", added.get("at"));
        assertEquals("330105001001", added.get("BGCode"));
        // The layer stores the department code D03 while the form showed its name 交警大队.
        assertEquals("D03", added.get("DeptCode1"));
        assertEquals("120.14000,30.28800", xy(record("部件新增").newGeom));
        // The report screen finishes itself after a successful report.
        assertTrue(report.isFinishing());
    }

    @Test
    public void findALineAndAnArea() {
        NavigationActivity nav = grid();
        // A line from two taps and then an area from three, each reported with its own class and
        // kind.
        reportAs(find(nav, "线类型", new double[]{120.110, 30.280}, new double[]{120.120, 30.280}), "道路交通", "停车场");
        reportAs(find(nav, "区类型", new double[]{120.110, 30.290}, new double[]{120.120, 30.290},
                new double[]{120.120, 30.295}), "园林绿化", "绿地");
        assertEquals(2, server.rows("SELECT * FROM \"FLOW_41030000\"").size());
        String line = String.valueOf(server.rows("SELECT \"DATA\" FROM \"L_41000100\" WHERE \"ID\"=11").get(0).get("DATA"));
        // The first vertex may come back as 120.11 or 120.109999… and 30.28 or 30.279999…, so the
        // regex accepts either; ObjCode 0214 follows from the chosen kind 停车场.
        assertTrue(line, line.matches(".*\"paths\":\\[\\[\\[120\\.1(1|09999)\\d*,30\\.2(8|79999)\\d*[,\\]].*") && line.contains("\"ObjCode\":\"0214\""));
        // The area reported second is stored with id 12, after the line's 11.
        String area = String.valueOf(server.rows("SELECT \"DATA\" FROM \"L_41000100\" WHERE \"ID\"=12").get(0).get("DATA"));
        assertTrue(area, area.matches(".*\"rings\":\\[\\[\\[120\\.1(1|09999)\\d*,30\\.(29|289999)\\d*[,\\]].*") && area.contains("\"ObjCode\":\"0405\""));
    }

    @Test
    public void editAPart() throws Exception {
        NavigationActivity nav = grid();
        tapTile(nav, "部件修改");
        final EditGISActivity edit = (EditGISActivity) startNext(nav);
        MapTest.waitForMap(edit);
        final MapView map = MapTest.mapOf(edit);
        // Taps just east of the existing part; the screen must still identify it.
        MapTest.tapMap(map, SIGNAL_X + 0.0001, SIGNAL_Y);
        waitUntil("the part identified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the identify result and the callout are awaited, because the next step taps
                // the callout's link.
                return edit.result != null && map.getCallout().isShowing();
            }
        });
        // identify: the callout's link opens the part's details
        MapTest.tapDetailLink(map);
        List<String> details = MapTest.detailTexts((ElementDetailActivity) startNext(edit));
        assertTrue(details.toString(), details.contains("交通信号灯") && details.contains("0211"));

        // The first tvOk tap puts the screen into a mode where the button reads 编辑 and a map tap
        // sets the part's new place.
        edit.findViewById(R.id.tvOk).performClick();
        assertEquals("编辑", ((TextView) edit.findViewById(R.id.tvOk)).getText().toString());
        // The new place is 0.001 degrees east, which later shows up as x going from 120.16500 to
        // 120.16600.
        MapTest.tapMap(map, SIGNAL_X + 0.001, SIGNAL_Y);
        edit.findViewById(R.id.tvOk).performClick();
        Intent toForm = shadowOf(edit).getNextStartedActivity();
        // isMovePosition tells the form that the part's position changed.
        assertTrue(toForm.getBooleanExtra("isMovePosition", false));

        openWhileAway(toForm);
        EditElementActivity form = (EditElementActivity) start(toForm);
        FlowBeanFragment fields = form(form, "所在单元网格");
        // After the move the part falls in grid cell 330105001002, not the 330105001001 seen in
        // findAPart.
        assertEquals("330105001002", ((FeedBackView) fields.findViewByName("所在单元网格")).getValue());
        choose(form, fields, "部件状态", "破损");
        report(form);

        Map<String, Object> change = onlyChange();
        assertEquals("修改", change.get("变更类型"));
        // The existing part keeps its id 7 in the layer and carries both the new state and the new
        // place.
        Map<String, Object> edited = part(7);
        assertEquals("破损", edited.get("ObjState"));
        assertEquals("120.16600,30.28500", edited.get("at"));
        GisPropertyInfo moved = record("部件修改");
        // The local record keeps the old and new points, so a move can be traced.
        assertEquals("120.16500,30.28500", xy(moved.oldGeom));
        assertEquals("120.16600,30.28500", xy(moved.newGeom));
    }

    @Test
    public void deleteAPart() {
        NavigationActivity nav = grid();
        tapTile(nav, "部件删除");
        final DelGISActivity del = (DelGISActivity) startNext(nav);
        MapTest.waitForMap(del);
        // Taps just north of the part; only the identify result is awaited, since deletion needs
        // no callout.
        MapTest.tapMap(MapTest.mapOf(del), SIGNAL_X, SIGNAL_Y + 0.0001);
        waitUntil("the part identified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return del.result != null;
            }
        });
        del.findViewById(R.id.tvOk).performClick();
        // This screen's confirmation is answered with btn_ok, unlike report's btn_cancel.
        confirm(del, R.id.btn_ok);

        assertEquals("删除", onlyChange().get("变更类型"));
        // The deleted part's row is gone from the layer.
        assertEquals(null, part(7));
        // For a deletion, newGeom holds the place of the removed part.
        assertEquals("120.16500,30.28500", xy(record("部件删除").newGeom));
        assertTrue(del.isFinishing());
    }
}

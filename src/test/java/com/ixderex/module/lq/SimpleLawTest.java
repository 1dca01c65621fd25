/*
 * Exercises the simple enforcement (简易执法) report against the test server. The first test fills the
 * form with a licence scan, goods, a plan, a photo and a map point. It then checks the rows the
 * server stores and the local `ReportInBack` entry. The second test reports with a GPS fix fed in
 * directly, reopens the record from the history list and recreates that screen. It then connects a
 * Bluetooth printer picked from the device list and prints three notices, whose output goes to the
 * file named by a system property. The helpers drive the `FlowBeanFragment` form by field name and
 * fill the dialog forms the report starts for a result, handing each result back with
 * `receiveResult`. They also search view trees for a type or a visible text.
 */
package com.ixderex.module.lq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.common.widget.fragment.OkDialogFragment;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.gis.MapTest;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.simplelaw.SimpleLawReportActivity;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.print.PrintNoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** 简易执法: the report with its goods, plans, map point and licence scan; the history's print. */
public class SimpleLawTest extends AppTestBase {

    @Test
    public void officerReportsWithGoodsPlanMapPointAndScannedLicence() throws Exception {
        // The navigation screen is started from the login's map frame, and that same frame later
        // serves the map pick.
        ArcGISFrame frame = (ArcGISFrame) loginAs("officer");
        NavigationActivity nav = (NavigationActivity) startNext(frame);
        SimpleLawReportActivity a = openReport(nav);
        FlowBeanFragment form = form(a);
        // 单位 is chosen as the penalty subject before any scan, so the licence fills the company
        // fields checked below.
        choose(form, "处罚对象", "单位");
        // a code that is neither a link nor three "name:value" parts, and a licence the register lacks, fill nothing
        scan(a, form, "桌椅3张");
        // While the register is asked, a progress dialog shows; once it closes, an unknown licence
        // leaves the company field empty.
        scan(a, form, "http://127.0.0.1:" + server.port() + "/lic/show?id=91330105MA00000000");
        waitUntil("the register's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", value(form, "责任人单位"));
        // A licence the register holds fills both the business name and the responsible person.
        scan(a, form, "http://127.0.0.1:" + server.port() + "/lic/show?id=91330105MA27Y8QX3K");
        waitUntil("the licence's business", () -> "临江区味美餐饮有限公司".equals(value(form, "责任人单位")));
        assertEquals("赵明", value(form, "责任人姓名"));

        // without a GPS fix the form has no place, and the report is refused
        type(form, "位置", "人民路1号");
        // No GPS fix has been given yet, so the report is refused with the grid message.
        fillAndReport(a, form, "撤除桌椅");
        assertEquals("网格信息缺失，请检查GPS信号或者从地图点选", ShadowToast.getTextOfLatestToast());

        // the map point: 坐标's button opens the map, a tap there and 确定 bring the point back
        ((ImageDotView) form.findViewByName("坐标")).getButton().performClick();
        // The map loads asynchronously, so the tap waits for it; the tapped longitude and latitude
        // then become the picked point, and `tvOk` returns it.
        idle();
        waitUntil("the map", () -> frame.getMapView().isLoaded());
        MapTest.tapMap(frame.getMapView(), 120.12, 30.285);
        frame.findViewById(R.id.tvOk).performClick();
        idle();
        // The report screen is paused and resumed, as when coming back from the map; the wait then
        // needs both the picked coordinates and a place other than the typed one.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        waitUntil("the picked point's place", () -> value(form, "坐标").startsWith("120.12")
                && !value(form, "位置").equals("人民路1号"));

        // This second report also sends the goods, plan and photo that `fillAndReport` added
        // before the refused attempt.
        report(a);
        waitUntil("the report", () -> "上报成功".equals(dialogText(a)));
        List<Map<String, Object>> cases = server.rows(
                "select featureId, 单位名称, 代表人姓名, 整改要求, 所属网格, 物品多媒体 from L_41000501");
        // Exactly one case row shows that the refused attempt stored nothing on the server.
        assertEquals(1, cases.size());
        Map<String, Object> c = cases.get(0);
        assertEquals("临江区味美餐饮有限公司", c.get("单位名称"));
        assertEquals("赵明", c.get("代表人姓名"));
        assertEquals("撤除店外桌椅", c.get("整改要求")); // the plan as edited
        assertEquals("人民路网格", c.get("所属网格")); // the map point's grid, not the GPS fix's
        // The case's media column names a file the server holds, the photo taken in
        // `fillAndReport`.
        assertNotNull(server.file(String.valueOf(c.get("物品多媒体"))));
        List<Map<String, Object>> goods = server.rows("select parent_case_id, 物品名称, 物品数目 from L_41000551");
        assertEquals(1, goods.size());
        // The returned rows use upper-case keys whatever case the query used. The goods row's
        // `parent_case_id` must equal the case's `featureId`.
        assertEquals(((Number) c.get("FEATUREID")).longValue(), ((Number) goods.get(0).get("PARENT_CASE_ID")).longValue());
        assertEquals("太阳伞", goods.get(0).get("物品名称"));
        // The local database must hold one `ReportInBack` entry of this report type with status 3.
        assertEquals(1, DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class,
                "select * from ReportInBack where status=3 and type='" + ReportInBackEntity.TYPE_JYZFSB + "'").size());
    }

    @Test
    public void reportedRecordPrintsThreeNoticesTwiceEach() throws Exception {
        // The output file is deleted first, so it holds only what this test prints.
        File printed = new File(System.getProperty("java.io.tmpdir"), "w3law-print.txt");
        printed.delete();
        System.setProperty("drawerservice.print.file", printed.getPath());
        // The shadow adapter is enabled with a single bonded device, which becomes the only entry
        // in the device list.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("便携打印机");
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));

        NavigationActivity nav = menuGrid("officer");
        // A fix is fed straight to `GpsReceiver`, so the form gets a place and a grid without the
        // map step of the other test.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.132);
        fix.setLatitude(30.2855);
        GpsReceiver.getInstance().onLocationChanged(fix);
        SimpleLawReportActivity report = openReport(nav);
        FlowBeanFragment form = form(report);
        type(form, "责任人姓名", "王五");
        type(form, "责任人身份证", "330105199001011234");
        fillAndReport(report, form, "撤除桌椅");
        waitUntil("the report", () -> "上报成功".equals(dialogText(report)));

        // The history screen's reported tab lists the case just sent, as one row past the headers.
        tapTile(nav, "历史记录");
        Activity history = startNext(nav);
        history.findViewById(R.id.tvLawReported).performClick();
        idle();
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.maintenanceFormList)).getRefreshableView();
        waitUntil("the reported row", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The record screen is built from the started intent through a controller, so that
        // `recreate` can be called on it below.
        ActivityController<SimpleLawReportActivity> shown = Robolectric.buildActivity(
                SimpleLawReportActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        waitUntil("the print button", () -> printButtons(shown.get()) == 1);
        shown.recreate(); // the system ends the screen in the background; its tabs come back from the saved state
        SimpleLawReportActivity view = shown.get();
        // After recreation the print button must come back on the new instance.
        waitUntil("the print button", () -> printButtons(view) == 1);
        // a second tap opens a second print screen over the first; back closes the later one, then the first
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // The one-second idle between taps keeps the second tap from landing right after the
        // first.
        tapBottom(view, "打印执法单");
        Activity first = startNext(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapBottom(view, "打印执法单");
        ins.callActivityOnDestroy(startNext(view));
        ins.callActivityOnDestroy(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once both earlier print screens are destroyed, a third tap opens the one this test uses.
        tapBottom(view, "打印执法单");
        PrintNoticeActivity print = (PrintNoticeActivity) startNext(view);
        print.findViewById(R.id.btnSearch).performClick();
        // `btnSearch` starts the device list for a result; the test starts that intent itself and
        // hands its result back.
        Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
        Activity devices = start(pick);
        ListView lv = (ListView) devices.findViewById(R.id.lvDevices);
        // Each device entry is its name and its address on two lines.
        assertEquals("便携打印机\n00:11:22:33:44:55", lv.getAdapter().getItem(0));
        lv.performItemClick(null, 0, 0);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(print).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        idle();
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // from this screen alone
        // leaving the screen and coming back keeps the connected printer's buttons on
        ins.callActivityOnPause(print);
        ins.callActivityOnStop(print);
        ins.callActivityOnRestart(print);
        ins.callActivityOnStart(print);
        ins.callActivityOnResume(print);
        // Each of the three print buttons must be enabled after the lifecycle round trip, and each
        // is pressed once.
        for (int id : new int[] {R.id.btnPrintMain, R.id.btnPrintGoods, R.id.btnPrintDCCF}) {
            assertTrue(print.findViewById(id).isEnabled());
            print.findViewById(id).performClick();
        }
        String out = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // The property is cleared once the file has been read, so later tests do not print into
        // it.
        System.clearProperty("drawerservice.print.file");
        // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one is
        // the number of occurrences: "xAyA" split on A gives ["x","y",""], and 3 - 1 = 2.
        for (String title : new String[] {"责令改正通知书", "先行登记保存证据、物品通知书", "当场处罚决定书"})
            assertEquals(title, 2, out.split(title, -1).length - 1);
        assertTrue(out.contains("王五"));
        assertTrue(out.contains("太阳伞"));
        assertTrue(out.contains("撤除店外桌椅"));
    }

    private SimpleLawReportActivity openReport(NavigationActivity nav) {
        // The report screen is opened from the navigation grid's 简易执法 tile.
        tapTile(nav, "简易执法");
        return (SimpleLawReportActivity) startNext(nav);
    }

    /** Scans this text with 营业执照扫描 (the stand-in scanner takes it typed). */
    private void scan(SimpleLawReportActivity a, FlowBeanFragment form, String text) {
        ((ImageButtonView) form.findViewByName("营业执照扫描")).getButton().performClick();
        // The scan button starts a screen for a result. That screen is started here, its first
        // text field gets the text and it is confirmed with 确定, and its result is delivered back
        // to the report.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity capture = start(scan);
        ((EditText) find(capture.getWindow().getDecorView(), EditText.class)).setText(text);
        clickText(capture.getWindow().getDecorView(), "确定");
        shadowOf(a).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    private static int printButtons(Activity a) {
        // Counts the bottom-bar children; the tests wait for exactly one, the print button.
        return ((ViewGroup) a.findViewById(R.id.baseBottomView)).getChildCount();
    }

    /** Types the case, adds a goods item and a plan (then edits the plan), takes a photo and reports. */
    private void fillAndReport(SimpleLawReportActivity a, FlowBeanFragment form, String plan) throws Exception {
        // The five dialog values go, in order, to the first five text rows of the goods form.
        type(form, "案件标题", "店外经营");
        type(form, "案件描述", "门店外摆放桌椅经营");
        tapBottom(a, "添加物品");
        dialog(a, "太阳伞", "2米", "蓝色", "2", "遮阳伞");
        tapBottom(a, "添加整改方案");
        dialog(a, plan);
        // Clicking the first plan row opens the plan in an edit dialog, whose text replaces the
        // one just added.
        ListView plans = ((PullToRefreshListView) a.planListFragment.getView()
                .findViewById(R.id.maintenanceFormList)).getRefreshableView();
        plans.performItemClick(null, plans.getHeaderViewsCount(), 0);
        dialog(a, "撤除店外桌椅");
        // A real 8×8 JPEG is written to the cache directory, so the URI returned from the gallery
        // points at a readable image.
        clickText(a.getWindow().getDecorView(), "相册");
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(a.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        report(a);
    }

    /** Taps 上报 (a second after any earlier tap, as a person would) and confirms. */
    private void report(SimpleLawReportActivity a) {
        // Confirms through `btn_cancel`, as the earlier contact call does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapBottom(a, "上报");
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof OkCancelDialogFragment)
                f.getView().findViewById(R.id.btn_cancel).performClick(); // 确定
        idle();
    }

    /** Fills the dialog form the activity started last, field by field, taps 确定 and hands its result back. */
    private void dialog(Activity a, String... values) {
        // Only the newest started-for-result intent is used, so the dialog must be the last screen
        // the activity started.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        FragmentActivity d = (FragmentActivity) start(intent);
        FlowBeanFragment f = form(d);
        ViewGroup rows = (ViewGroup) f.getView().findViewById(R.id.flow_bean_form);
        int i = 0;
        // Values fill only the `FeedBackView` rows, in order; other rows are skipped, extra rows
        // keep their content and extra values are ignored.
        for (int r = 0; r < rows.getChildCount() && i < values.length; r++)
            if (rows.getChildAt(r) instanceof FeedBackView)
                ((EditText) find(rows.getChildAt(r), EditText.class)).setText(values[i++]);
        d.findViewById(R.id.dialog_form_ok).performClick();
        // The dialog's result code and intent are passed back to the starter as though the dialog
        // had finished.
        shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        idle();
    }

    static FlowBeanFragment form(final FragmentActivity a) {
        // Waits until the fragment is both attached and has its view, since the field lookups need
        // the view.
        waitUntil("the form", () -> findForm(a) != null && findForm(a).getView() != null);
        return findForm(a);
    }

    /**
     * Returns the first `FlowBeanFragment` among the manager's fragments, or null when none is
     * attached.
     */
    private static FlowBeanFragment findForm(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FlowBeanFragment) return (FlowBeanFragment) f;
        return null;
    }

    /**
     * Types into the first `EditText` found inside the named field's view.
     */
    private static void type(FlowBeanFragment form, String name, String text) {
        ((EditText) find(form.findViewByName(name), EditText.class)).setText(text);
    }

    /**
     * Reads the named field's value through `FeedBackView.getValue`.
     */
    private static String value(FlowBeanFragment form, String name) {
        return ((FeedBackView) form.findViewByName(name)).getValue();
    }

    /**
     * Opens the named field's chooser and clicks the list item at the index of `item` in that
     * field's `items`.
     */
    private static void choose(FlowBeanFragment form, String name, String item) {
        ImageButtonView v = (ImageButtonView) form.findViewByName(name);
        v.getButton().performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(v.items.indexOf(item));
        idle();
    }

    /**
     * Searches depth-first in child order, starting with `v` itself, and returns the first view of
     * the class, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Only a shown view with exactly this text is clicked, and the search stops at the first one.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            v.performClick();
            idle();
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The test fails at once when no bottom-bar button has this label, instead of going on without
     * the tap.
     */
    private static void tapBottom(Activity a, String text) {
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.baseBottomView);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (text.equals(((BottomUnitView) bar.getChildAt(i)).getContent())) {
                bar.getChildAt(i).performClick();
                idle();
                return;
            }
        fail("no button " + text);
    }

    /** The message of the result dialog (上报成功 or the failure question), or null while none shows. */
    private static String dialogText(FragmentActivity a) {
        // Fragments of other types, or without a view yet, are skipped; the 是否确认上报？ confirmation
        // is passed over, so only the result dialog's message is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof OkDialogFragment || f instanceof OkCancelDialogFragment) || f.getView() == null)
                continue;
            String text = ((TextView) f.getView().findViewById(R.id.tv_ok_cancel_dialog_Tips)).getText().toString();
            if (!text.equals("是否确认上报？")) return text;
        }
        return null;
    }
}

/*
 * Drives the three report screens end to end from the menu grid. It fills each form row by row,
 * sends it to the test server, and checks both the server's table row and the device's
 * ReportInBack row, then reopens the report from 历史记录. Failed posts are made with
 * serverUnreachable or relay.close(). They are then saved or dropped through the outcome dialog,
 * and later sent again from history or by MyMainService.sendQueuedReports. Most tests begin with
 * report(), which logs in, sets a GPS fix and stores the grid in nav for open() and history() to
 * reuse. The helpers find views by shown text and dialogs among the activity's fragments, and
 * waitUntil polls for work done off the main thread.
 */
package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.esri.core.tasks.identify.IdentifyResult;
import com.google.gson.Gson;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.customview.ImageFragmentView;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.common.widget.fragment.MediaListFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.global.MyGuardService;
import com.ixderex.global.MyMainService;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.gis.MapTest;
import com.ixderex.module.gis.toolbar.EmptyDefinedMapMenu;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.login.Login;
import com.ixderex.module.lq.common.FeedbackInfo;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 案件上报, 违章上报 and 环卫上报 from the menu grid, their failed posts (saved, sent later by
 * MyMainService or from 历史记录, counted by MyGuardService) and the reports viewed from 历史记录.
 */
public class ReportsTest extends AppTestBase {
    /** Where the GPS puts the worker: in the 人民路 grid, by 临江区人民医院 (人民路88号). */
    private static final double LON = 120.132, LAT = 30.2855;

    /**
     * Set only by report(). open(), history(), badge() and the second screen of a test all go back
     * to this grid, so each test calls report() before them.
     */
    private NavigationActivity nav;

    @Test
    public void eventCaseReachesServerAndIsViewedFromHistory() throws Exception {
        // report() returns the controller; get() gives the screen already set up and idled.
        FragmentActivity report = report("案件上报", "事件案件").get();
        FlowBeanFragment form = form(report);
        // The 坐标 row holds longitude then latitude as the two doubles print: 120.132,30.2855.
        assertEquals(LON + "," + LAT, value(form, "坐标"));
        assertEquals("人民路88号", value(form, "位置"));
        // Picking a 案件大类 fills 案件小类 with a first entry, 占道经营 for 街面秩序, which the next choose
        // replaces.
        choose(report, form, "案件大类", "街面秩序");
        assertEquals("占道经营", value(form, "案件小类"));
        choose(report, form, "案件小类", "店外经营");
        type(form, "案件描述", "店外摆摊占道");
        // Two photos are taken, one near and one far. The component test shows that a single photo
        // is refused.
        photo(report, form, "处理前多媒体");
        photo(report, form, "处理前多媒体");
        send(report, "上报成功");

        // server.rows runs SQL on the server's store. The row is found by its unique description,
        // and one() asserts exactly one match.
        Map<String, Object> row = one(server.rows("SELECT * FROM FLOW_41010100 WHERE \"案件描述\"=?", "店外摆摊占道"));
        assertEquals("街面秩序", row.get("事件大类"));
        assertEquals("店外经营", row.get("事件类型"));
        assertEquals("010302", row.get("事件编码"));
        assertEquals("监督上报", row.get("案件来源"));
        // The grid code and the address come from the GPS fix set in report().
        assertEquals("330105001001", row.get("所属网格"));
        assertEquals("人民路88号", row.get("案件位置"));
        assertEquals("张伟", row.get("上报人姓名"));
        // 上报现场多媒体 joins the stored file names with semicolons. Each name must resolve to a file
        // the server holds.
        String[] files = ((String) row.get("上报现场多媒体")).split(";");
        assertEquals(2, files.length);
        for (String f : files) assertNotNull(f, server.file(f));
        Map<String, String> local = one(local("案件上报"));
        // Status 3 on the device's row marks a sent report; the saved-for-later tests expect 1.
        assertEquals("3", local.get("status"));
        FeedbackInfo sent = new Gson().fromJson(local.get("data"), FeedbackInfo.class);
        // limitTime must be in yyyy-MM-dd HH:mm:ss form. The value itself is the assertion message
        // when it is not.
        assertTrue(sent.limitTime, sent.limitTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // 确认 closes the outcome dialog before the test goes back to the grid's 历史记录.
        tapInDialog(report, "确认");
        FragmentActivity view = openFromHistory(R.id.tvCaseReported, "店外经营");
        FlowBeanFragment shown = form(view);
        assertEquals("店外摆摊占道", value(shown, "案件描述"));
        // The viewed form shows the two names joined by a comma, not by the semicolon the server
        // stored.
        assertEquals(files[0] + "," + files[1], value(shown, "处理前多媒体"));
        // A report opened from history is read-only, so no visible 上报 text may remain.
        assertFalse(visibleTexts(view.getWindow().getDecorView()).contains("上报"));
    }

    @Test
    public void componentCaseTakesThePartPickedOnTheMap() throws Exception {
        // The controller is kept so the screen can be paused for the map and later handed the
        // map's answer through newIntent.
        ActivityController<FragmentActivity> screen = report("案件上报", "部件案件");
        FragmentActivity report = screen.get();
        FlowBeanFragment form = form(report);
        type(form, "案件描述", "井盖破损");
        photo(report, form, "处理前多媒体");
        tapReport(report);
        // A component case without a part picked on the map is refused before anything is sent.
        assertEquals("请先从地图中选取部件", ShadowToast.getTextOfLatestToast());

        // 坐标's button brings the map home up in 地图选点; a tap by the part and its pick in the list hand it back
        ArcGISFrame frame = MapTest.frame();
        ((ImageDotView) form.findViewByName("坐标")).getButton().performClick();
        idle();
        // The tap only records an intent for ArcGISFrame. The frame used is the one
        // MapTest.frame() built, so the report screen is paused and stopped as if it lay behind
        // the map.
        assertEquals(ArcGISFrame.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop();
        // The prebuilt frame is resumed by hand through the instrumentation, since no activity is
        // started from the recorded intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(frame);
        assertEquals("地图选点", visibleTexts(frame.getCustomView()).get(0));
        // In 地图选点 mode the bottom bar is hidden.
        assertEquals(View.GONE, frame.findViewById(R.id.layoutBottomBar).getVisibility());
        // The tap at 120.1227,30.2846 lands by the part. pick then takes the list entry whose text
        // starts with 污水井盖-.
        MapTest.tapMap(frame.getMapView(), 120.1227, 30.2846);
        MapTest.pick(frame, "污水井盖-");
        Intent back = shadowOf(frame).getNextStartedActivity();
        assertEquals(report.getClass().getName(), back.getComponent().getClassName());
        // The point handed back, 120.1226,30.2846, differs from the tapped 120.1227, so it comes
        // from the pick rather than from the tap.
        assertEquals("120.1226,30.2846", back.getStringExtra("loc"));
        IdentifyResult part = (IdentifyResult) back.getSerializableExtra("identifyResult");
        assertTrue(frame.mapMenu instanceof EmptyDefinedMapMenu);
        // The report screen receives loc and identifyResult through onNewIntent, then restarts and
        // resumes as when coming back from the map.
        screen.newIntent(back).restart().resume();
        final FlowBeanFragment picked = form;
        // 位置 is filled after the point, so the test polls until both rows have changed.
        waitUntil("the place of the part", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value(picked, "坐标").startsWith("120.1226,") && !value(picked, "位置").isEmpty();
            }
        });
        // The picked part fills the class rows itself.
        assertEquals("公用设施", value(form, "案件大类"));
        assertEquals("污水井盖", value(form, "案件小类"));
        tapReport(report);
        // With one photo the send is refused with this toast, and no ReportInBack row is written.
        assertEquals("最少需要一近一远两张图，请检查后再上报", ShadowToast.getTextOfLatestToast());
        assertTrue(local("案件上报").isEmpty());

        photo(report, form, "处理前多媒体");
        send(report, "上报成功");
        Map<String, Object> row = one(server.rows("SELECT * FROM FLOW_41010100 WHERE \"案件描述\"=?", "井盖破损"));
        assertEquals("公用设施", row.get("部件大类"));
        assertEquals("污水井盖", row.get("部件类型"));
        // A component case stores the part's class and code and leaves 事件大类 empty.
        assertEquals("0102", row.get("部件编码"));
        assertEquals("", row.get("事件大类"));
        // The layer id and featureId are compared as doubles, since the server may return any
        // Number type.
        assertEquals(part.getLayerId(), ((Number) row.get("COMPONENT_LAYER_ID")).doubleValue(), 0);
        assertEquals(((Number) part.getAttributes().get("featureId")).doubleValue(),
                ((Number) row.get("COMPONENT_FEATURE_ID")).doubleValue(), 0);
        // The grid comes from the part's BGCode, not from the GPS fix.
        assertEquals(part.getAttributes().get("BGCode"), row.get("所属网格"));
    }

    @Test
    public void illegalBuildingReachesServerAndIsViewedFromHistory() throws Exception {
        // The controller is kept to save and restore the screen's state below.
        ActivityController<FragmentActivity> screen = report("违章上报", null);
        FragmentActivity report = screen.get();
        fillIllegal(report, "院内私搭彩钢棚");
        send(report, "上报成功");

        Map<String, Object> row = one(server.rows("SELECT * FROM FLOW_41050000 WHERE \"违章描述\"=?", "院内私搭彩钢棚"));
        assertEquals("违规扩建", row.get("违章类型"));
        // Area and floors typed as 120 and 2 are stored as numbers, so they are compared through
        // doubleValue.
        assertEquals(120.0, ((Number) row.get("违章建筑面积")).doubleValue(), 0);
        assertEquals(2.0, ((Number) row.get("违章建筑层数")).doubleValue(), 0);
        assertEquals("李四", row.get("所属人姓名"));
        assertEquals("人民路88号", row.get("所在位置"));
        assertEquals("330105001001", row.get("所属网格"));
        assertNotNull(server.file((String) row.get("上报现场多媒体")));
        assertEquals("3", one(local("违章建筑上报")).get("status"));

        // the screen as Android restores it from its saved state (the app killed behind another): the result still shows
        Bundle saved = new Bundle();
        // The screen is paused first, as Android does, then saved into the bundle that the rebuilt
        // screen gets in setup.
        screen.pause().saveInstanceState(saved);
        // A second instance is built from the same intent and the saved state. It must show the
        // 上报成功 dialog too, so the outcome survives the process being killed.
        FragmentActivity restored = Robolectric.buildActivity(report.getClass(), report.getIntent()).setup(saved).get();
        idle();
        assertTrue(dialogTexts(restored).contains("上报成功"));
        // The first screen is resumed again so its own dialog can be closed with 确认.
        screen.resume();
        tapInDialog(report, "确认");
        FragmentActivity view = openFromHistory(R.id.tvIllegalReported, "违规扩建");
        FlowBeanFragment shown = form(view);
        assertEquals("院内私搭彩钢棚", value(shown, "违章描述"));
        assertEquals("120", value(shown, "违章建筑面积"));
        assertFalse(visibleTexts(view.getWindow().getDecorView()).contains("上报"));
    }

    @Test
    public void sanitationReportReachesServerAndIsViewedFromHistory() throws Exception {
        FragmentActivity report = report("环卫上报", null).get();
        fillSanitation(report, "公园路段垃圾桶满溢", "垃圾清运");
        send(report, "上报成功");

        // Sanitation reports go to L_41000701 and are found by 标题. Choosing only 垃圾清运 fills 问题小类,
        // the rules and the fine standard from its first entry.
        Map<String, Object> row = one(server.rows("SELECT * FROM L_41000701 WHERE \"标题\"=?", "公园路段垃圾桶满溢"));
        assertEquals("垃圾清运", row.get("问题大类"));
        assertEquals("垃圾桶满溢", row.get("问题小类"));
        assertEquals("垃圾日产日清，桶体无满溢", row.get("考核内容及要求"));
        assertEquals("每处扣100元", row.get("罚款标准"));
        // 罚款金额 typed as 100 is stored as a number.
        assertEquals(100.0, ((Number) row.get("罚款金额")).doubleValue(), 0);
        assertEquals("330105001001", row.get("BGCODE"));
        assertEquals("H01", row.get("DEPTID"));
        assertEquals("人民路88号", row.get("所属位置"));
        assertNotNull(server.file((String) row.get("上报现场多媒体")));
        // Both report screens store this kind under the local type 环卫考核上报.
        assertEquals("3", one(local("环卫考核上报")).get("status"));

        tapInDialog(report, "确认");
        FragmentActivity view = openFromHistory(R.id.tvEnvironmentReported, "公园路段垃圾桶满溢");
        FlowBeanFragment shown = form(view);
        assertEquals("垃圾日产日清，桶体无满溢", value(shown, "考核内容及要求"));
        assertFalse(visibleTexts(view.getWindow().getDecorView()).contains("上报"));
    }

    @Test
    public void failedCaseIsSavedAndResentFromHistory() throws Exception {
        saveCaseWhileServerAway("道路有积存渣土");
        Map<String, String> saved = one(local("案件上报"));
        // Status 1 marks a report saved for a later send.
        assertEquals("1", saved.get("status"));
        // The saved URI already carries the token, so a later send can replay it unchanged.
        assertTrue(saved.get("uri").contains("/professions/urban/case/launch?token="));

        serverBack();
        final FragmentActivity history = history(R.id.tvCaseUnreported);
        // The saved case is listed under the text 暴露垃圾, even though no class was picked while
        // typing it.
        FragmentActivity resend = openItem(history, "暴露垃圾");
        FlowBeanFragment shown = form(resend);
        assertEquals("道路有积存渣土", value(shown, "案件描述"));
        // A saved report opens with 删除 beside the send button.
        assertTrue(visibleTexts(resend.getWindow().getDecorView()).contains("删除"));
        send(resend, "上报成功");
        tapInDialog(resend, "确认");
        // After 确认 the resend screen sets result code 1001, which the history screen receives
        // below.
        assertEquals(1001, shadowOf(resend).getResultCode());
        Map<String, Object> row = one(server.rows("SELECT * FROM FLOW_41010100 WHERE \"案件描述\"=?", "道路有积存渣土"));
        // Both photos saved with the case are uploaded on the resend.
        assertEquals(2, ((String) row.get("上报现场多媒体")).split(";").length);
        assertEquals("3", one(local("案件上报")).get("status"));

        // The result is handed back to the history screen by hand. Once the list holds only its
        // header and footer views, no case row is left.
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent, 1001, null);
        waitUntil("the list to drop the sent case", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(history).getAdapter().getCount() == list(history).getHeaderViewsCount()
                        + list(history).getFooterViewsCount();
            }
        });
    }

    @Test
    public void failedIllegalBuildingIsDroppedOrDeletedFromHistory() throws Exception {
        FragmentActivity report = report("违章上报", null).get();
        fillIllegal(report, "楼顶违规加盖");
        serverUnreachable();
        // The failed send asks whether to save. 放弃 deletes the report, the dialog says 删除成功, and
        // no ReportInBack row is left.
        send(report, "上报失败，是否保存至后台等待上传？");
        tapInDialog(report, "放弃");
        assertTrue(dialogTexts(report).contains("删除成功"));
        assertTrue(local("违章建筑上报").isEmpty());
        tapInDialog(report, "确认");

        serverBack();
        // A fresh report screen is opened from the same grid, since the first one has been
        // handled.
        tapTile(nav, "违章上报");
        report = (FragmentActivity) startNext(nav);
        fillIllegal(report, "楼顶违规加盖");
        // This time the send fails through relay.close() instead of serverUnreachable.
        relay.close();
        send(report, "上报失败，是否保存至后台等待上传？");
        tapInDialog(report, "保存");
        tapInDialog(report, "确认");
        // 保存 then 确认 leave one row with status 1.
        assertEquals("1", one(local("违章建筑上报")).get("status"));

        // The queued report is opened by its type 违规扩建 from the illegal-building list and deleted
        // there once 确定 confirms.
        FragmentActivity queued = openFromHistory(R.id.tvIllegalUnreported, "违规扩建");
        assertEquals("楼顶违规加盖", value(form(queued), "违章描述"));
        tap(queued.getWindow().getDecorView(), "删除");
        tapInDialog(queued, "确定");
        assertTrue(dialogTexts(queued).contains("删除成功"));
        assertTrue(local("违章建筑上报").isEmpty());
    }

    @Test
    public void failedSanitationReportIsSentByTheService() throws Exception {
        // A sanitation case entered through 案件上报 and 环卫案件 is stored under the same 环卫考核上报 type as
        // one from the 环卫上报 tile.
        FragmentActivity report = report("案件上报", "环卫案件").get();
        fillSanitation(report, "公厕地面脏乱", "公厕管理");
        serverUnreachable();
        send(report, "上报失败，是否保存至后台等待上传？");
        tapInDialog(report, "保存");
        assertEquals("1", one(local("环卫考核上报")).get("status"));
        // Nothing reached the server's table while the server was away.
        assertTrue(server.rows("SELECT * FROM L_41000701 WHERE \"标题\"=?", "公厕地面脏乱").isEmpty());

        serverBack();
        // The service is started first. It is destroyed in finally, so a failed count still stops
        // it.
        ServiceController<MyMainService> service = startedService(MyMainService.class);
        try {
            // sendQueuedReports returns how many queued reports of that user it sent: one saved
            // report gives 1.
            assertEquals(1, MyMainService.sendQueuedReports(MyApplication.getInstance().getUserID()));
        } finally {
            service.destroy();
        }
        Map<String, Object> row = one(server.rows("SELECT * FROM L_41000701 WHERE \"标题\"=?", "公厕地面脏乱"));
        assertEquals("地面干净、无异味、设施完好", row.get("考核内容及要求"));
        assertNotNull(server.file((String) row.get("上报现场多媒体")));
        // After the service's send, the local row turns to status 3, as after a send from the
        // screen.
        assertEquals("3", one(local("环卫考核上报")).get("status"));
    }

    @Test
    public void newReportDraftOutlivesASavedCaseDeletedFromHistory() throws Exception {
        saveCaseWhileServerAway("道路有积存渣土");
        serverBack();
        ActivityController<FragmentActivity> draft = open("案件上报", "事件案件");
        type(form(draft.get()), "案件描述", "井盖缺失待补拍");
        // The draft is typed and the screen destroyed without sending.
        draft.pause().stop().destroy();

        FragmentActivity saved = openFromHistory(R.id.tvCaseUnreported, "暴露垃圾");
        form(saved); // the bottom bar comes with the form, once the cached case is read
        tap(saved.getWindow().getDecorView(), "删除");
        tapInDialog(saved, "确定");
        assertTrue(dialogTexts(saved).contains("删除成功"));
        assertTrue(local("案件上报").isEmpty());
        // Deleting a saved case from history must not clear the draft of a new report. A new 事件案件
        // screen opens with the typed 案件描述.
        assertEquals("井盖缺失待补拍", value(form(open("案件上报", "事件案件").get()), "案件描述"));
    }

    @Test
    public void areaAndFineThatAreNoWholeNumberAreRefusedWithAMessage() throws Exception {
        FragmentActivity report = report("违章上报", null).get();
        fillIllegal(report, "院内私搭彩钢棚");
        // 120.5 is no whole number: the send is refused with a toast, and nothing is stored
        // locally.
        type(form(report), "违章建筑面积", "120.5");
        tapReport(report);
        assertEquals("违章建筑面积须为整数", ShadowToast.getTextOfLatestToast());
        assertTrue(local("违章建筑上报").isEmpty());

        // open() reuses nav from report(), so the worker stays logged in for the second screen.
        report = open("环卫上报", null).get();
        fillSanitation(report, "公园路段垃圾桶满溢", "垃圾清运");
        type(form(report), "罚款金额", "50.5");
        tapReport(report);
        // A fine of 50.5 is refused the same way.
        assertEquals("罚款金额须为整数", ShadowToast.getTextOfLatestToast());
        assertTrue(local("环卫考核上报").isEmpty());
    }

    /** A configuration change rebuilds the screen with the point the map handed back. */
    @Test
    public void reportScreensRebuiltAfterAMapPickKeepThePoint() throws Exception {
        ActivityController<FragmentActivity> screen = report("环卫上报", null);
        // pickOnMap returns the point the map showed. recreate() rebuilds the activity as on a
        // configuration change, and the new form must hold the same point.
        String point = pickOnMap(screen);
        screen.recreate();
        waitForPoint(form(screen.get()), point);

        // The same check runs for the event case screen, opened from the grid still in nav.
        screen = open("案件上报", "事件案件");
        point = pickOnMap(screen);
        screen.recreate();
        waitForPoint(form(screen.get()), point);
    }

    /**
     * Two cycles of the guard service's worker thread (10 s each): a known token leaves the user
     * in, and the to-do counts and the case saved for later are polled onto the grid's badges; a
     * token the server dropped logs out and stops both background services.
     */
    @Test
    public void guardServiceCountsTheToDoAndTheSavedCaseAndLogsOutARevokedToken() throws Exception {
        saveCaseWhileServerAway("道路有积存渣土");
        serverBack();
        // The home activity the app holds is the one a forced log-out must finish.
        final Activity home = MyApplication.getInstance().arcGISFrame;
        // Before the guard runs, the to-do badge is hidden.
        assertEquals("", badge(nav, "我的任务"));
        ServiceController<MyGuardService> guard = startedService(MyGuardService.class);
        ServiceController<MyMainService> sender = startedService(MyMainService.class);
        // The foreground notification's ticker view must build into a view in the app's context.
        Notification running = shadowOf(guard.get()).getLastForegroundNotification();
        assertNotNull(running.tickerView.apply(home, new FrameLayout(home)));

        // tip_ReportCaseNum appears in the app's store once the guard's first poll has run.
        waitUntil("the to-do counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getInstance().containsKey("tip_ReportCaseNum");
            }
        });
        idle();
        assertFalse(home.isFinishing());
        // The expected to-do count is summed over both flow tables: open cases (FLOW_IS_END=0)
        // whose HOLDERS list holds the user id between commas, for example ,42, inside ,7,42,.
        long uid = MyApplication.getInstance().getUserID(), todo = 0;
        for (String flow : new String[]{"FLOW_41010100", "FLOW_41050000"}) {
            todo += ((Number) server.rows("SELECT COUNT(*) N FROM \"" + flow + "\" WHERE \"HOLDERS\" LIKE ? AND \"FLOW_IS_END\"=0",
                    "%," + uid + ",%").get(0).get("N")).longValue();
        }
        assertTrue(todo > 0);
        // The tile's badge shows exactly that sum.
        assertEquals(String.valueOf(todo), badge(nav, "我的任务"));
        // The one saved case makes the 案件上报 badge read 1.
        assertEquals("1", badge(nav, "案件上报"));
        assertTrue(ShadowToast.showedToast("您有新的待办案件，请及时处理"));

        // After server.reset() the token is no longer one the server knows, so the guard's next
        // poll forces the log-out.
        server.reset();
        // the report sender stops with the guard, so that the next log-in creates it afresh
        final Service[] stopping = {guard.get(), sender.get()};
        waitUntil("the forced log-out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the grid is finishing and both services have called stopSelf.
                return nav.isFinishing() && shadowOf(stopping[0]).isStoppedBySelf() && shadowOf(stopping[1]).isStoppedBySelf();
            }
        });
        assertTrue(home.isFinishing());
        assertTrue(ShadowToast.showedToast("当前用户已被强制下线，请重新登录"));
        // The controllers still take both services through onDestroy.
        guard.destroy();
        sender.destroy();
    }

    // ------------------------------------------------------------------ the jobs' steps

    /** Types an event case from the menu grid and, with the server away, saves it for later. */
    private void saveCaseWhileServerAway(String description) throws Exception {
        FragmentActivity report = report("案件上报", "事件案件").get();
        FlowBeanFragment form = form(report);
        type(form, "案件描述", description);
        photo(report, form, "处理前多媒体");
        photo(report, form, "处理前多媒体");
        serverUnreachable();
        send(report, "上报失败，是否保存至后台等待上传？");
        tapInDialog(report, "保存");
        // 保存成功 confirms the save before its dialog is closed.
        assertTrue(dialogTexts(report).contains("保存成功"));
        tapInDialog(report, "确认");
    }

    /** The badge of a tile as the grid draws it, "" when hidden. */
    private static String badge(NavigationActivity nav, String label) {
        // Each tile's view is built afresh through the adapter's getView, so the badge reads the
        // adapter's current text and visibility. A label with no tile fails.
        GridView grid = (GridView) nav.findViewById(R.id.gvNavigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((BaseNavigationMenu) grid.getAdapter().getItem(i)).getNavigationItem().getTitle())) {
                TextView tip = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvNavigationTip);
                return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Logs the worker in, the GPS gives him a fix, taps the tile (and the report type) and shows the screen. */
    private ActivityController<FragmentActivity> report(String tile, String reportType) {
        // Each call logs in again and replaces nav. The fix at LON, LAT goes straight to
        // GpsReceiver, so the form's 坐标 and 位置 come from it.
        nav = menuGrid("worker");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(LON);
        fix.setLatitude(LAT);
        GpsReceiver.getInstance().onLocationChanged(fix);
        return open(tile, reportType);
    }

    /** Taps the grid's tile (and the report type) and shows the screen. */
    private ActivityController<FragmentActivity> open(String tile, String reportType) {
        tapTile(nav, tile);
        // reportType picks the entry in the list dialog that the tile opens, for tiles that ask
        // for one.
        if (reportType != null) pick(nav, reportType);
        // The grid only records the intent. The screen is built from the intent's class name and
        // set up through create, start and resume.
        Intent intent = shadowOf(nav).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<FragmentActivity> cls = (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<FragmentActivity> c = Robolectric.buildActivity(cls, intent).setup();
            // Idling lets the new screen's queued work run before the caller looks for its form.
            idle();
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void fillIllegal(FragmentActivity report, String description) throws Exception {
        FlowBeanFragment form = form(report);
        choose(report, form, "违章类型", "违规扩建");
        // The numbers are whole, since a decimal area is refused.
        type(form, "违章建筑面积", "120");
        type(form, "违章建筑层数", "2");
        type(form, "违章描述", description);
        type(form, "所属人姓名", "李四");
        // The place row is filled from the fix later, so it is waited for before the photo.
        waitForPlace(form, "所在位置");
        photo(report, form, "现场多媒体");
    }

    private void fillSanitation(FragmentActivity report, String title, String bigClass) throws Exception {
        FlowBeanFragment form = form(report);
        // Sanitation rows have their own names: the title goes in 环卫违规标题 and the class in 环卫考核大类.
        type(form, "环卫违规标题", title);
        choose(report, form, "环卫考核大类", bigClass);
        type(form, "罚款金额", "100");
        type(form, "现场描述", "现场情况");
        waitForPlace(form, "所在位置");
        photo(report, form, "现场多媒体");
    }

    /** 坐标's button brings up the map; a tap there and 确定 hand the point the map shows back to the screen. */
    private static String pickOnMap(ActivityController<FragmentActivity> screen) {
        final ArcGISFrame frame = MapTest.frame();
        ((ImageDotView) form(screen.get()).findViewByName("坐标")).getButton().performClick();
        idle();
        // The report screen is paused and stopped as if behind the map. The prebuilt frame is then
        // resumed by hand.
        screen.pause().stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(frame);
        // the map first shows the point the form holds (the GPS fix), as the user sees it
        waitUntil("the form's point on the map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when tvAddr1 reads -.
                return "-".equals(((TextView) frame.findViewById(R.id.tvAddr1)).getText().toString());
            }
        });
        MapTest.tapMap(frame.getMapView(), 120.1227, 30.2846);
        // After the tap, tvAddr2 holds the point, which is what the form must end up showing.
        String point = ((TextView) frame.findViewById(R.id.tvAddr2)).getText().toString();
        // tvOk starts the report screen again. Its intent is handed over through newIntent,
        // restart and resume.
        frame.findViewById(R.id.tvOk).performClick();
        screen.newIntent(shadowOf(frame).getNextStartedActivity()).restart().resume();
        waitForPoint(form(screen.get()), point);
        return point;
    }

    private static void waitForPoint(final FlowBeanFragment form, final String point) {
        waitUntil("the point " + point, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value(form, "坐标").equals(point);
            }
        });
    }

    /** Taps 上报, confirms, and waits for the dialog that tells the outcome. */
    private static void send(final FragmentActivity report, final String outcome) {
        tapReport(report);
        waitUntil(outcome, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success and failure both end in a dialog, so the wait looks for the outcome text
                // in any dialog showing.
                return dialogTexts(report).contains(outcome);
            }
        });
    }

    /** Taps 上报 (a second after any earlier tap, as a person would) and confirms. */
    private static void tapReport(FragmentActivity report) {
        // Moving the main looper's clock on by a second spaces this tap from the one before.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tap(report.getWindow().getDecorView(), "上报");
        // 确定 confirms in the dialog that the 上报 tap shows.
        tapInDialog(report, "确定");
    }

    /** 历史记录, then the drawer's entry. */
    private FragmentActivity history(int entry) {
        tapTile(nav, "历史记录");
        FragmentActivity history = (FragmentActivity) startNext(nav);
        // baseActionBarRightImageView opens the drawer. The entry's id picks which list of reports
        // is shown.
        history.findViewById(R.id.baseActionBarRightImageView).performClick();
        history.findViewById(entry).performClick();
        idle();
        return history;
    }

    private FragmentActivity openFromHistory(int entry, String text) {
        return openItem(history(entry), text);
    }

    /** Taps the history list's item showing the text and shows the screen it opens. */
    private FragmentActivity openItem(final FragmentActivity history, final String text) {
        // The list loads off the main thread, so the item is waited for.
        waitUntil("an item " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(history, text) >= 0;
            }
        });
        ListView list = list(history);
        int i = item(history, text);
        // A fresh view is built for the position and passed to performItemClick, as the list's own
        // children may not exist yet.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
        Intent intent = shadowOf(history).getNextStartedActivity();
        // Items that open for a result are only in the for-result queue. peek leaves the intent
        // there, so the test can hand a result back later, as
        // failedCaseIsSavedAndResentFromHistory does.
        if (intent == null) intent = shadowOf(history).peekNextStartedActivityForResult().intent;
        // start builds the screen from the intent.
        return (FragmentActivity) start(intent);
    }

    private static int item(FragmentActivity history, String text) {
        ListView list = list(history);
        // The list is null before any fragment's view exists; then -1 is returned.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            if (visibleTexts(list.getAdapter().getView(i, null, list)).toString().contains(text)) return i;
        return -1;
    }

    private static ListView list(FragmentActivity history) {
        for (Fragment f : history.getSupportFragmentManager().getFragments())
            if (f.getView() != null && find(f.getView(), ListView.class) != null) return find(f.getView(), ListView.class);
        return null;
    }

    // ------------------------------------------------------------------ the form

    /** Waits for the report screen's form, with its rows. */
    private static FlowBeanFragment form(final FragmentActivity a) {
        waitUntil("the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form counts as ready only once its 坐标 row exists, not as soon as the
                // fragment is added.
                return findForm(a) != null && findForm(a).findViewByName("坐标") != null;
            }
        });
        return findForm(a);
    }

    private static FlowBeanFragment findForm(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FlowBeanFragment) return (FlowBeanFragment) f;
        return null;
    }

    private static String value(FlowBeanFragment form, String name) {
        // Every row read this way must be a FeedBackView, or the cast throws ClassCastException.
        return ((FeedBackView) form.findViewByName(name)).getValue();
    }

    private static void waitForPlace(final FlowBeanFragment form, final String name) {
        waitUntil("the place", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !value(form, name).isEmpty();
            }
        });
    }

    /** Types into the text field of the form's row with that Name. */
    private static void type(FlowBeanFragment form, String name, String text) {
        // The first EditText inside the row, depth first, gets the text.
        find(form.findViewByName(name), EditText.class).setText(text);
    }

    /** Opens the row's picker and picks the item. */
    private static void choose(FragmentActivity a, FlowBeanFragment form, String name, String item) {
        ((ImageButtonView) form.findViewByName(name)).getButton().performClick();
        idle();
        // The row's button opens a list dialog, and pick taps the item in it.
        pick(a, item);
    }

    /** Takes a photo for the media row: the camera writes a small image where it was asked to. */
    private static void photo(FragmentActivity a, FlowBeanFragment form, String name) throws Exception {
        MediaListFragment media = ((ImageFragmentView) form.findViewByName(name)).getFragment();
        tap(media.getView(), "拍照");
        // The camera intent carries EXTRA_OUTPUT. A PNG from the app's resources is copied into
        // the media dir under the last path segment of that Uri.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("src/main/res/drawable/home_circle_relation.png").toPath(),
                new File(media.getMediaDir(), out.getLastPathSegment()).toPath());
        // RESULT_OK is handed back so the fragment takes up the file now in its dir.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    // ------------------------------------------------------------------ views and dialogs

    /** Taps the item of the list dialog that the activity shows last. */
    private static void pick(FragmentActivity a, String item) {
        // When several list dialogs are present, the last one in the manager's list is used.
        ListDialogFragment d = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ListDialogFragment) d = (ListDialogFragment) f;
        ListView list = ((AlertDialog) d.getDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** Taps the view showing that text (or its nearest clickable parent). */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + visibleTexts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View withText(View v, String text) {
        // Hidden views and everything under them are skipped. The match is on the full text, depth
        // first in child order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls) {
        // v itself is returned when it matches, so a row that is an EditText is found.
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Only dialog fragments whose dialog is showing count. Their decor views are the roots
     * searched for text.
     */
    private static List<View> dialogs(FragmentActivity a) {
        List<View> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing())
                out.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
        return out;
    }

    /** Taps the button with that text in the dialog that shows it. */
    private static void tapInDialog(FragmentActivity a, String text) {
        // The first showing dialog that has the text takes the tap. Otherwise the error lists
        // every dialog's texts.
        for (View d : dialogs(a))
            if (withText(d, text) != null) {
                tap(d, text);
                return;
            }
        throw new AssertionError("no dialog shows " + text + ": " + dialogTexts(a));
    }

    /** The texts of the dialogs showing. */
    private static List<String> dialogTexts(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        // The texts of all showing dialogs are put into one list, in the manager's order.
        for (View d : dialogs(a)) out.addAll(visibleTexts(d));
        return out;
    }

    // ------------------------------------------------------------------ stores

    /** The device's ReportInBack rows of that type. */
    private static List<Map<String, String>> local(String type) {
        // Reads ReportInBack straight from the app's SQLite database. status, uri and data come
        // back as strings keyed by column name, in select order.
        List<Map<String, String>> out = new ArrayList<>();
        Cursor c = DatabaseHelper.getInstance().getSqLiteDatabase()
                .rawQuery("select status, uri, data from ReportInBack where type=?", new String[]{type});
        while (c.moveToNext()) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) m.put(c.getColumnName(i), c.getString(i));
            out.add(m);
        }
        c.close();
        return out;
    }

    private static <T> T one(List<T> rows) {
        // The rows are printed in the message whenever their count is not exactly one.
        assertEquals(String.valueOf(rows), 1, rows.size());
        return rows.get(0);
    }
}

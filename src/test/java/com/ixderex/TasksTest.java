/*
 * Drives the case screens end to end from the log-in against the test server: my tasks, the
 * handling dialogs, the procedure, the history drawer, the history sync and the statistics. Each
 * test checks what the screens list and the rows left in the server's flow tables or the local
 * ReportInBack store. myTasks, history and lawReport share the field grid, the menu grid of the
 * last log-in, and tap tiles on it. Lists are read by building each adapter row and collecting its
 * visible texts. Dialog forms are filled by field name through FlowBeanFragment. A photo is faked
 * by writing a small JPEG where the camera intent asked and returning RESULT_OK. Submitting waits
 * until the dialog finishes.
 */
package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.doinback.ReportInBackEntity;
import com.ixderex.module.customform.module.BaseDialogActivity;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.caseowner.IllegalCaseOwnerActivity;
import com.ixderex.module.lq.caseprocedure.CaseHandleProcedureActivity;
import com.ixderex.module.lq.illegaldoingcase.IllegalDoingCaseDetailActivity;
import com.ixderex.module.lq.simplelaw.SimpleLawReportActivity;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** 我的任务, case handling, 办理过程, 历史记录, 同步历史记录 and 案件统计, each from the log-in. */
public class TasksTest extends AppTestBase {

    // ---------------------------------------------------------------- 我的任务

    @Test
    public void myTasksShowsTheWorkersTodoCasesOnTwoTabs() {
        // myTasks logs in, keeps the grid in the field and opens the my-tasks screen.
        Activity owner = myTasks("worker");
        List<PullToRefreshListView> lists = loadedLists(owner);
        assertTrue(visibleTexts(owner.getWindow().getDecorView()).containsAll(Arrays.asList("我的案件", "一般案件", "违建案件")));
        // Column 1 of each row is the serial number. The expected order follows the server's
        // listing, not the ids, so 1004 comes before 1002.
        assertEquals(Arrays.asList(serial(1001), serial(1004), serial(1002)), column(lists.get(0), 1));
        assertEquals(Arrays.asList(serial(2001), serial(2002), serial(2003)), column(lists.get(1), 1));
        // Row 2 is case 1002's row, whose texts must include its part and description.
        assertTrue(rows(lists.get(0)).get(2).containsAll(Arrays.asList("污水井盖", "井盖破损下陷，已设简易警示")));
    }

    @Test
    public void officerGetsTheIllegalCaseListAlone() {
        // The officer's tile opens the illegal-case screen, which holds a single list.
        Activity owner = myTasks("officer");
        assertTrue(owner instanceof IllegalCaseOwnerActivity);
        assertEquals("违建案件", ((BaseActivity) owner).getBaseTextView().getText().toString());
        List<PullToRefreshListView> lists = loadedLists(owner);
        assertEquals(1, lists.size());
        assertEquals(Arrays.asList(serial(2000)), column(lists.get(0), 1));
    }

    // ---------------------------------------------------------------- handling a case

    @Test
    public void taskFeedbackUploadsThePhotoPostsTheTransitionAndReloadsTheList() {
        Activity owner = myTasks("worker");
        PullToRefreshListView list = loadedLists(owner).get(0);
        // openRow taps the row that shows that serial and opens the detail screen it starts.
        Activity detail = openRow(owner, list, serial(1002));
        List<String> texts = visibleTexts(detail.getWindow().getDecorView());
        // The approval text is the visible text right after its label in the detail's text order.
        assertEquals("夜间注意设置警示灯", texts.get(texts.indexOf("批示内容") + 1));
        assertButtons(detail, "反馈", "延期", "退回");

        // press taps the bottom button and checks the title of the dialog form it starts.
        BaseDialogActivity dialog = press(detail, "反馈", "任务反馈");
        type(dialog, "处置反馈", "井盖已更换");
        // The returned name is compared below with the end of the media URL that the server
        // stored.
        String photo = photo(dialog, "现场图片");
        submit(dialog);

        // After the submit, the server's flow row has moved on to its next node and holds the
        // typed fields.
        Map<String, Object> c = flowRow(1002);
        assertEquals("核查分派", c.get("NODE_NAME"));
        assertEquals("井盖已更换", c.get("处置反馈"));
        String url = (String) c.get("处置现场多媒体");
        assertTrue(url, url.endsWith(photo));
        assertNotNull(server.file(url));
        // HOLDERS is a comma-wrapped id list; here it holds only id 1.
        assertEquals(",1,", c.get("HOLDERS"));

        // The dialog's result goes back to the detail, which then finishes. The detail's result
        // goes back to the owner, which reloads its list without case 1002.
        handBack(detail, dialog);
        assertTrue(detail.isFinishing());
        handBack(owner, detail);
        // The reload is asynchronous, so the rows are read only once the list stops refreshing.
        waitLoaded(list);
        assertEquals(Arrays.asList(serial(1001), serial(1004)), column(list, 1));
    }

    @Test
    public void delayRequestGoesToItsApprovalWithTheReasonAndDate() {
        // Tab 0 is the general-case list.
        Activity detail = openRow(myTasks("worker"), 0, serial(1002));
        BaseDialogActivity dialog = press(detail, "延期", "申请延期");
        type(dialog, "延期原因", "需等待新井盖到货");
        // The test reads the date the form filled in by default, so the check does not depend on
        // today's date.
        String until = ((FeedBackView) form(dialog).findViewByName("延期完成时间")).getValue();
        submit(dialog);

        Map<String, Object> c = flowRow(1002);
        assertEquals("处置延期申诉审批", c.get("NODE_NAME"));
        assertEquals("需等待新井盖到货", c.get("处置延期申诉"));
        // The stored time may carry a trailing ".0". The regex strips only that, so "… 10:00:00.0"
        // becomes "… 10:00:00".
        assertEquals(until, String.valueOf(c.get("延期处置时限")).replaceAll("\\.0$", ""));
        // The flag is stored as the integer 1.
        assertEquals(1, c.get("发起处置延期申诉"));
    }

    @Test
    public void verifyFeedbackIsPostedAndListedUnderVerifiedCases() {
        Activity detail = openRow(myTasks("worker"), 0, serial(1001));
        // A case still to be verified shows only these two buttons.
        assertButtons(detail, "返回", "核实");
        BaseDialogActivity dialog = press(detail, "核实", "核实反馈");
        pick(dialog, "是否属实", "是");
        type(dialog, "处理意见", "现场确有垃圾堆积");
        photo(dialog, "现场图片");
        submit(dialog);

        Map<String, Object> c = flowRow(1001);
        assertEquals("案卷建立", c.get("NODE_NAME"));
        assertEquals(1, c.get("确认投诉核实"));
        assertEquals("现场确有垃圾堆积", c.get("投诉核实结果描述"));
        assertNotNull(server.file((String) c.get("核实现场多媒体")));

        // history() reuses the grid kept by myTasks instead of logging in again.
        Activity history = history();
        // openFromDrawer picks the drawer entry, checks the screen title it sets, and opens the
        // row that shows that description.
        Activity shown = openFromDrawer(history, R.id.tvCaseMakeSure, "已核实案件记录", "农贸市场门口垃圾堆积，影响通行");
        assertTrue(shown instanceof CaseOwnerDetailActivity);
        idle();
        // The idle lets the detail load its texts before they are read.
        assertTrue(visibleTexts(shown.getWindow().getDecorView()).contains("农贸市场门口垃圾堆积，影响通行"));
        // A verified case opened from the history has no verify button. bottom returns null when
        // no BottomUnitView holds that label.
        assertNull(bottom(shown, "核实"));
    }

    @Test
    public void checkFeedbackWantsAPhotoThenClosesTheCheckForTheCaseCreator() {
        Activity detail = openRow(myTasks("worker"), 0, serial(1004));
        assertButtons(detail, "返回", "核查");
        BaseDialogActivity dialog = press(detail, "核查", "核查反馈");
        pick(dialog, "核查通过", "是");
        type(dialog, "处理意见", "小广告已清除干净");
        // The ok button is tapped directly instead of through submit, because the dialog must stay
        // open after the refusal.
        dialog.findViewById(R.id.dialog_form_ok).performClick();
        idle();
        assertEquals("至少需要拍摄一张照片，请检查后再上报", ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the server row at its old node.
        assertEquals("处置核查", flowRow(1004).get("NODE_NAME"));

        photo(dialog, "现场图片");
        submit(dialog);
        Map<String, Object> c = flowRow(1004);
        assertEquals("结案反馈", c.get("NODE_NAME"));
        assertEquals(1, c.get("现场核查通过"));
        assertEquals(",1,", c.get("HOLDERS"));
        // The check also leaves one local row of that type with status 3.
        assertEquals(1, localRows("核查反馈", 3));

        Activity history = history();
        assertTrue(openFromDrawer(history, R.id.tvCaseChecked, "已核查案件记录", "站亭立柱张贴大量小广告") instanceof CaseOwnerDetailActivity);
    }

    @Test
    public void leaderSupervisesFromTheDetailTheLeadersListOpens() {
        // The leader reaches the full case list from the dashboard, not through my tasks.
        Activity home = loginAs("leader");
        home.findViewById(R.id.layoutAllCase).performClick();
        Activity all = startNext(home);
        final PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.maintenanceFormList);
        // The list loads asynchronously; waiting for all six rows keeps openRow from missing a
        // row.
        waitUntil("the leader's cases", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 6;
            }
        });
        Activity unfiled = openRow(all, list, serial(1001));
        // A detail opened from the leader's list carries from=bossView in its intent.
        assertEquals("bossView", unfiled.getIntent().getStringExtra("from"));
        // The buttons appear only after the detail has loaded its case.
        waitUntilButton(unfiled, "督办");
        bottom(unfiled, "督办").performClick();
        assertEquals("案件还没有立案，无法督办", ShadowToast.getTextOfLatestToast());
        // The refusal is only a toast; no activity is started.
        assertNull(shadowOf(unfiled).getNextStartedActivity());

        Activity detail = openRow(all, list, serial(1002));
        assertButtons(detail, "返回", "督办");
        BaseDialogActivity dialog = press(detail, "督办", "督办案件");
        type(dialog, "督办意见", "请今天内完成更换");
        submit(dialog);
        assertEquals("已督办", ShadowToast.getTextOfLatestToast());
        Map<String, Object> c = flowRow(1002);
        assertEquals(1, c.get("是否已督办"));
        assertEquals("请今天内完成更换", c.get("督办理由"));
        // Supervising sets the flags but leaves the node unchanged.
        assertEquals("任务处置", c.get("NODE_NAME"));
    }

    // ---------------------------------------------------------------- illegal-building cases

    @Test
    public void illegalEvidenceIsPostedAndListedUnderEvidencedCases() {
        // Tab 1 holds the illegal-building cases.
        Activity detail = openRow(myTasks("worker"), 1, serial(2001));
        assertTrue(detail instanceof IllegalDoingCaseDetailActivity);
        assertButtons(detail, "返回", "取证");
        BaseDialogActivity dialog = press(detail, "取证", "违章取证");
        pick(dialog, "是否属实", "是");
        type(dialog, "处理意见", "已测量面积约120平方米");
        String photo = photo(dialog, "现场图片");
        submit(dialog);

        Map<String, Object> c = flowRow(2001);
        assertEquals("违章立案", c.get("NODE_NAME"));
        assertEquals("已测量面积约120平方米", c.get("现场取证意见"));
        assertTrue(((String) c.get("现场取证多媒体")).endsWith(photo));
        assertEquals(",1,", c.get("HOLDERS"));

        Activity shown = openFromDrawer(history(), R.id.tvIllegalMakeSure, "已取证违章建筑", "周某");
        assertTrue(shown instanceof IllegalDoingCaseDetailActivity);
        // A case already evidenced shows no evidence button when opened from the history.
        assertNull(bottom(shown, "取证"));
    }

    @Test
    public void illegalEvidenceWithoutAPictureClosesTheFalseReport() {
        // Answering 否 lets the form go without a photo. The case closes and its media field is
        // stored as an empty string.
        Activity detail = openRow(myTasks("worker"), 1, serial(2001));
        BaseDialogActivity dialog = press(detail, "取证", "违章取证");
        pick(dialog, "是否属实", "否");
        type(dialog, "处理意见", "现场未见违建");
        submit(dialog);

        Map<String, Object> c = flowRow(2001);
        assertEquals("结案反馈", c.get("NODE_NAME"));
        assertEquals("现场未见违建", c.get("现场取证意见"));
        assertEquals("", c.get("现场取证多媒体"));
    }

    @Test
    public void illegalDisposalAndCheckAreListedUnderTheirHistories() {
        Activity owner = myTasks("worker");
        Activity detail = openRow(owner, 1, serial(2002));
        // This case offers the feedback button alone.
        assertButtons(detail, "反馈");
        BaseDialogActivity dialog = press(detail, "反馈", "违章处置");
        type(dialog, "处置反馈", "违建平房已拆除");
        photo(dialog, "现场图片");
        submit(dialog);
        assertEquals("核查分派", flowRow(2002).get("NODE_NAME"));
        assertEquals("违建平房已拆除", flowRow(2002).get("处置意见"));

        detail = openRow(owner, 1, serial(2003));
        assertButtons(detail, "返回", "核查");
        dialog = press(detail, "核查", "违章核查");
        pick(dialog, "核查通过", "否");
        type(dialog, "处理意见", "雨棚仍有残留");
        photo(dialog, "现场图片");
        submit(dialog);
        assertEquals("处置派遣", flowRow(2003).get("NODE_NAME"));
        // A failed check sends the case back to the disposal-dispatch node with its disposed flag
        // reset to 0.
        assertEquals(0, flowRow(2003).get("是否已处置"));

        Activity history = history();
        // openFromDrawer fails with an AssertionError when the drawer list has no row that shows
        // that owner name.
        assertNotNull(openFromDrawer(history, R.id.tvIllegalProcess, "已处置违章建筑", "吴某"));
        assertNotNull(openFromDrawer(history, R.id.tvIllegalChecked, "已核查违章建筑", "孙某"));
    }

    // ---------------------------------------------------------------- 办理过程

    @Test
    public void procedureListsEveryHandledStepOfTheCase() {
        Activity detail = openRow(myTasks("worker"), 0, serial(1004));
        // The detail's right action-bar image opens the handling procedure.
        detail.findViewById(R.id.baseActionBarRightImageView).performClick();
        final Activity procedure = startNext(detail);
        assertTrue(procedure instanceof CaseHandleProcedureActivity);
        final View timeline = procedure.findViewById(R.id.line_layout);
        // The timeline is filled after the screen opens, so the wait lasts until it has children.
        waitUntil("the procedure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) timeline).getChildCount() > 0;
            }
        });
        List<String> texts = visibleTexts(timeline);
        // One child per handled step. The first step's first three texts are the node, the handler
        // and the description.
        assertEquals(5, ((ViewGroup) timeline).getChildCount());
        assertEquals(Arrays.asList("上报案件", "承办人：城西中队 - 陈静", "描述：公交站亭小广告"), texts.subList(0, 3));
        assertTrue(texts.containsAll(Arrays.asList("任务处置", "承办人：城东中队 - 李强", "描述：已清除小广告")));
    }

    // ---------------------------------------------------------------- 历史记录

    @Test
    public void historyDrawerSwitchesToTheSimpleLawLists() throws Exception {
        // grid is assigned here because lawReport taps on it directly.
        grid = menuGrid("worker");
        // Feeding a fix to GpsReceiver fills the form's 位置 field, which lawReport waits for.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.132);
        fix.setLatitude(30.2855);
        GpsReceiver.getInstance().onLocationChanged(fix);
        // The first report is sent normally. The second is saved locally while the server is away,
        // so each drawer list has one row.
        lawReport("店外堆放杂物", false);
        lawReport("流动摊贩占道", true);
        Activity history = history();
        // The history opens on the unreported-case record list.
        assertEquals("未上报案件记录", ((BaseActivity) history).getBaseTextView().getText().toString());
        DrawerLayout drawer = (DrawerLayout) history.findViewById(R.id.drawer_layout);
        history.findViewById(R.id.baseActionBarRightImageView).performClick();
        // settle draws frames while the looper advances, so the drawer's slide completes before
        // isDrawerOpen is read.
        settle(history);
        assertTrue(drawer.isDrawerOpen(Gravity.END));

        Activity unreported = openFromDrawer(history, R.id.tvLawUnreported, "未上报简易执法", "流动摊贩占道");
        // An unreported entry opens the report screen in CACHE_ONLY mode; the reported entry below
        // opens it in VIEW_ONLY.
        assertEquals(SimpleLawReportActivity.CACHE_ONLY, unreported.getIntent().getIntExtra("what", -1));
        settle(history);
        // Picking an entry also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        // The picked entry's text turns red, 0xffff0000, and goes back to black once another entry
        // is picked.
        assertEquals(0xffff0000, ((TextView) history.findViewById(R.id.tvLawUnreported)).getCurrentTextColor());
        Activity reported = openFromDrawer(history, R.id.tvLawReported, "已上报简易执法", "店外堆放杂物");
        assertEquals(SimpleLawReportActivity.VIEW_ONLY, reported.getIntent().getIntExtra("what", -1));
        assertEquals(0xff000000, ((TextView) history.findViewById(R.id.tvLawUnreported)).getCurrentTextColor());
    }

    // ---------------------------------------------------------------- 同步历史记录

    @Test
    public void syncHistoryRefillsTheReportedRowsFromTheServer() {
        NavigationActivity nav = menuGrid("worker");
        nav.findViewById(R.id.baseActionBarRightImageView).performClick();
        Activity settings = startNext(nav);
        for (int sync = 0; sync < 2; sync++) { // the second sync replaces what the first brought
            // The reset makes the wait see this sync's toast, not the one left by the previous
            // round.
            ShadowToast.reset();
            settings.findViewById(R.id.tvSyncHistory).performClick();
            waitUntil("the sync", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "同步完成".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        // These are the local rows of type 案件上报 with status 3, newest first.
        List<ReportInBackEntity> reported = local("案件上报", 3);
        List<String> descs = new ArrayList<>();
        for (ReportInBackEntity e : reported) {
            descs.add(new Gson().fromJson(e.getData(), com.ixderex.module.lq.common.FeedbackInfo.class).Form.Desc);
            // Splitting with limit -1 keeps trailing pieces, so n occurrences give n+1 pieces.
            // This checks that each URI holds exactly one token=, so the second sync adds no
            // duplicate.
            assertEquals(e.getUri(), 1, e.getUri().split("token=", -1).length - 1);
            assertTrue(e.getUri().contains("token=" + MyApplication.getInstance().getUserBean().Token));
        }
        assertEquals(Arrays.asList("路面大片油污", "流动摊贩在校门口占道经营", "施工渣土堆放在人行道"), descs);
        // The sync also brings exactly one local check row.
        assertEquals(1, localRows("核查反馈", 3));
    }

    // ---------------------------------------------------------------- 案件统计

    @Test
    public void statisticsCountsTheLocalRowsOfThePickedMonth() {
        NavigationActivity nav = menuGrid("worker");
        Calendar last = Calendar.getInstance();
        // Going back a month from the 31st would clamp to a shorter month's last day. The 15th
        // exists in every month, so the row lands safely mid-month in the previous month.
        last.set(Calendar.DATE, 15);
        last.add(Calendar.MONTH, -1);
        // A null create time keeps the entity's own create time, so these three rows count toward
        // the current month.
        saveLocal("{}", "核实反馈", 3, null);
        saveLocal("{}", "核实反馈", 3, null);
        saveLocal("{}", "违章处置", 3, null);
        // This row is dated 10:00:00 on the 15th of last month, so it counts only when that month
        // is picked.
        saveLocal("{}", "案件上报", 3, new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(last.getTime()));
        tapTile(nav, "案件统计");
        Activity stats = startNext(nav);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(Calendar.getInstance().getTime()),
                ((TextView) stats.findViewById(R.id.tvMonth)).getText().toString());
        // The current month's bars are 核实 2 and 处置 1. Last month's 上报 row is left out.
        assertEquals(bars("核实", 2, "处置", 1), bars(stats));

        stats.findViewById(R.id.baseActionBarRightImageView).performClick();
        idle();
        // The right action-bar image opens a month-picker AlertDialog.
        AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = months.getListView();
        // Position 1 must be last month, as the tvMonth check below confirms.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(last.getTime()),
                ((TextView) stats.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals(bars("上报", 1), bars(stats));
    }

    // ---------------------------------------------------------------- helpers


    /** Lets a second pass, drawing the screen's frames meanwhile (a drawer slides as it is drawn). */
    private static void settle(Activity a) {
        // The 480x800 bitmap only gives the draw calls something to render into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Fifty 20 ms steps advance one second of looper time, and each step draws a frame so a
        // drawer's slide can progress.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private String serial(long instanceId) {
        // The serial number is looked up in the server row, so the tests need no hard-coded
        // serials.
        return (String) flowRow(instanceId).get("流水号");
    }

    private Map<String, Object> flowRow(long instanceId) {
        // Ids from 2000 up live in FLOW_41050000, lower ones in FLOW_41010100. For example, 2001
        // reads the first table and 1002 the second. get(0) throws when no row has that ID.
        return server.rows("select * from FLOW_" + (instanceId >= 2000 ? 41050000 : 41010100)
                + " where ID=?", instanceId).get(0);
    }

    /** The menu grid of the last log-in. */
    private NavigationActivity grid;

    private Activity myTasks(String user) {
        // Keeping the grid in the field lets history() and lawReport reach the same log-in later.
        grid = menuGrid(user);
        tapTile(grid, "我的任务");
        return startNext(grid);
    }

    /** 历史记录 from the worker's menu grid (logging in when nobody has yet). */
    private Activity history() {
        // After a log-in the kept grid is reused. Only when none exists yet does this log the
        // worker in.
        if (grid == null) {
            grid = menuGrid("worker");
        }
        tapTile(grid, "历史记录");
        return startNext(grid);
    }

    /** The list on the owner screen's tab, loaded; taps the row with that text and opens the detail. */
    private Activity openRow(Activity owner, int tab, String text) {
        // The tab index follows the order in which loadedLists finds the lists in the view tree.
        return openRow(owner, loadedLists(owner).get(tab), text);
    }

    /**
     * The first row whose texts contain the text is tapped, and the owner's next started activity
     * is opened. With no match, the AssertionError lists every row seen.
     */
    private Activity openRow(Activity owner, PullToRefreshListView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                tapRow(list, i);
                return start(shadowOf(owner).getNextStartedActivity());
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Picks a drawer entry, checks the title it gives, and opens the row with that text. */
    private Activity openFromDrawer(Activity history, int entry, String title, String text) {
        // The idle lets the entry switch the list and the title before the title is checked.
        history.findViewById(entry).performClick();
        idle();
        assertEquals(title, ((BaseActivity) history).getBaseTextView().getText().toString());
        return openRow(history, loadedLists(history).get(0), text);
    }

    private static List<PullToRefreshListView> loadedLists(Activity a) {
        List<PullToRefreshListView> out = new ArrayList<>();
        // Lists are gathered in depth-first view order, and each one is waited on until it stops
        // refreshing.
        find(a.getWindow().getDecorView(), out);
        for (PullToRefreshListView l : out) {
            waitLoaded(l);
        }
        return out;
    }

    private static void waitLoaded(final PullToRefreshListView l) {
        waitUntil("the list to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A list counts as loaded once it is no longer refreshing.
                return !l.isRefreshing();
            }
        });
    }

    private static void find(View v, List<PullToRefreshListView> out) {
        // The walk does not go into a found list, so lists nested inside one are not collected.
        if (v instanceof PullToRefreshListView) {
            out.add((PullToRefreshListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static List<List<String>> rows(PullToRefreshListView l) {
        ListView lv = l.getRefreshableView();
        List<List<String>> out = new ArrayList<>();
        // Positions start after the header views, so index 0 is the first data row. Each row view
        // is built anew with a null convertView.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            out.add(visibleTexts(lv.getAdapter().getView(i, null, lv)));
        }
        return out;
    }

    private static List<String> column(PullToRefreshListView l, int index) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(l)) {
            // Each row must hold more texts than index, or get throws IndexOutOfBoundsException.
            out.add(row.get(index));
        }
        return out;
    }

    private static void tapRow(PullToRefreshListView l, int index) {
        ListView lv = l.getRefreshableView();
        // The header count is added back, so the index matches the one rows() used.
        int pos = index + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        idle();
    }

    private static BottomUnitView bottom(Activity a, String label) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label. Only matches whose
        // parent is a BottomUnitView count, and the first such match is returned.
        a.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : out) {
            if (v.getParent() instanceof BottomUnitView) {
                return (BottomUnitView) v.getParent();
            }
        }
        return null;
    }

    private static void waitUntilButton(final Activity a, final String label) {
        waitUntil("the button " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bottom(a, label) != null;
            }
        });
    }

    private static void assertButtons(Activity a, String... labels) {
        // The test waits only for the first label, so the other buttons are assumed to be there by
        // then. Sorting both lists makes the order irrelevant. Labels outside the fixed list of
        // eight are never seen.
        waitUntilButton(a, labels[0]);
        List<String> shown = new ArrayList<>();
        for (String l : Arrays.asList("反馈", "延期", "退回", "返回", "核实", "核查", "督办", "取证")) {
            if (bottom(a, l) != null) {
                shown.add(l);
            }
        }
        List<String> want = new ArrayList<>(Arrays.asList(labels));
        java.util.Collections.sort(want);
        java.util.Collections.sort(shown);
        assertEquals(want, shown);
    }

    /** Taps a bottom button and opens the dialog form it starts, checking its title. */
    private BaseDialogActivity press(Activity detail, String button, String title) {
        // bottom returns null when the button is absent, so this throws a NullPointerException
        // rather than pressing nothing.
        bottom(detail, button).performClick();
        BaseDialogActivity dialog = (BaseDialogActivity) startNext(detail);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_form_title)).getText().toString());
        return dialog;
    }

    private static void submit(final BaseDialogActivity dialog) {
        // One second of main-looper time runs the form's delayed work before ok is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.dialog_form_ok).performClick();
        waitUntil("the dialog to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
    }

    /** Gives the started activity's result back to the one that started it. */
    private static void handBack(Activity from, Activity started) {
        ShadowActivity s = shadowOf(started);
        // The result is the code and intent that the started screen set. It is delivered as that
        // screen's own intent.
        shadowOf(from).receiveResult(started.getIntent(), s.getResultCode(), s.getResultIntent());
        idle();
    }

    private static FlowBeanFragment form(BaseDialogActivity d) {
        // The form lives in the dialog's dialog_form_container; the cast fails for any other
        // fragment.
        return (FlowBeanFragment) d.getSupportFragmentManager().findFragmentById(R.id.dialog_form_container);
    }

    /**
     * This is a pre-order walk that includes the root itself, so a named field that is itself of
     * the type is returned first.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static void type(BaseDialogActivity d, String field, String text) {
        type(form(d), field, text);
    }

    private static void type(FlowBeanFragment form, String field, String text) {
        // Text goes into the first EditText under the named field; IndexOutOfBoundsException when
        // there is none.
        views(form.findViewByName(field), EditText.class, new ArrayList<EditText>()).get(0).setText(text);
    }

    private static void pick(BaseDialogActivity d, String field, String choice) {
        // Every radio button whose text equals the choice is clicked. With no match, nothing
        // happens and nothing fails.
        for (RadioButton b : views(form(d).findViewByName(field), RadioButton.class, new ArrayList<RadioButton>())) {
            if (b.getText().toString().equals(choice)) {
                b.performClick();
            }
        }
    }

    /** Taps 拍照, lets the camera write a picture where it was asked to, and returns its file name. */
    private static String photo(BaseDialogActivity d, String field) {
        return photo(d, form(d), field);
    }

    private static String photo(Activity d, FlowBeanFragment form, String field) {
        for (Button b : views(form.findViewByName(field), Button.class, new ArrayList<Button>())) {
            // Every 拍照 button under the field is clicked. The camera intent is then read from the
            // started-for-result queue.
            if (b.getText().toString().equals("拍照")) {
                b.performClick();
            }
        }
        ShadowActivity.IntentForResult shot = shadowOf(d).getNextStartedActivityForResult();
        // EXTRA_OUTPUT's last path segment gives the file name in the Media folder, where a 4x4
        // JPEG is written. RESULT_OK comes with null data because the picture is already at that
        // path.
        Uri uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File f = new File(Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media), uri.getLastPathSegment());
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(d).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        return f.getName();
    }

    /** Types a 简易执法 report from the menu grid and sends it; with the server away, saves it for later. */
    private void lawReport(String desc, boolean serverAway) throws Exception {
        tapTile(grid, "简易执法");
        final FragmentActivity report = (FragmentActivity) startNext(grid);
        // The form fragment may not exist yet. The wait lasts until its view exists and its 位置
        // field holds a value.
        waitUntil("the form and its place", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FlowBeanFragment f = lawForm(report);
                return f != null && f.getView() != null && !((FeedBackView) f.findViewByName("位置")).getValue().isEmpty();
            }
        });
        FlowBeanFragment form = lawForm(report);
        type(form, "案件标题", "店外经营");
        type(form, "案件描述", desc);
        type(form, "责任人姓名", "王五");
        type(form, "责任人身份证", "330105199001011234");
        photo(report, form, "现场多媒体");
        // The server is taken away before 上报, so sending fails and the dialog offers 保存 instead of
        // 确认.
        if (serverAway) {
            serverUnreachable();
        }
        bottom(report, "上报").performClick();
        tapInDialog(report, "确定");
        tapInDialog(report, serverAway ? "保存" : "确认");
        if (serverAway) {
            // The server comes back after saving, so later steps reach it.
            serverBack();
        }
    }

    private static FlowBeanFragment lawForm(FragmentActivity a) {
        // The first FlowBeanFragment found is returned; null until the form has been added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlowBeanFragment) {
                return (FlowBeanFragment) f;
            }
        }
        return null;
    }

    /** Waits for a dialog of the screen to show a button with that text, and taps it. */
    private static void tapInDialog(final FragmentActivity a, final String text) {
        waitUntil("the button " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogButton(a, text) != null;
            }
        });
        dialogButton(a, text).performClick();
        idle();
    }

    private static Button dialogButton(FragmentActivity a, String text) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments whose views exist are searched, and only their visible buttons
            // with exactly that text match.
            if (f instanceof DialogFragment && f.getView() != null) {
                for (Button b : views(f.getView(), Button.class, new ArrayList<Button>())) {
                    if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(text)) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    /** A row of the local store, as the other screens write it. */
    private static void saveLocal(String data, String type, int status, String createTime) {
        // The row belongs to the logged-in user. The other text fields are empty strings, and a
        // fresh UUID keeps each row distinct.
        ReportInBackEntity e = new ReportInBackEntity(data, MyApplication.getInstance().getUserID(), status, "",
                UUID.randomUUID().toString(), type, "", "");
        if (createTime != null) {
            e.setCreateTime(createTime);
        }
        e.insert();
    }

    private static List<ReportInBackEntity> local(String type, int status) {
        // The rows are filtered by type and status and ordered by createTime, newest first.
        return DatabaseHelper.getInstance().queryBySql(ReportInBackEntity.class, "select * from ReportInBack where type='"
                + type + "' and status=" + status + " order by createTime desc");
    }

    private static int localRows(String type, int status) {
        return local(type, status).size();
    }

    /** The chart's bars by their names (statistics_items), those above 0. */
    private static Map<String, Integer> bars(Activity stats) {
        // The comma-separated names resource is indexed by each entry's x value, so x must stay
        // within the names.
        String[] names = stats.getString(R.string.statistics_items).split(",");
        BarChart chart = (BarChart) stats.findViewById(R.id.spread_bar_chart);
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Object e : ((DataSet<?>) chart.getData().getDataSets().get(0)).getValues()) {
            BarEntry b = (BarEntry) e;
            // Bars of 0 are skipped, so the expected maps list only the non-zero names.
            if (b.getY() > 0) {
                out.put(names[(int) b.getX()], (int) b.getY());
            }
        }
        return out;
    }

    private static Map<String, Integer> bars(Object... nameCount) {
        Map<String, Integer> out = new LinkedHashMap<>();
        // Arguments come in name, count pairs. An odd count throws ArrayIndexOutOfBoundsException;
        // the comparison with equals ignores the order of keys.
        for (int i = 0; i < nameCount.length; i += 2) {
            out.put((String) nameCount[i], (Integer) nameCount[i + 1]);
        }
        return out;
    }
}

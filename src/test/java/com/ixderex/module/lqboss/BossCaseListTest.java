/*
 * Tests the leader's case list screens against the test server. rows reads case ids out of the
 * pull-to-refresh list's wrapped adapter, waitForRows polls until they match in order, and tapRow
 * clicks a row and checks that CaseOwnerDetailActivity was started. pick drives a filter menu's
 * dialog and pullUp fakes a finger drag to load the next page. Each test logs in as leader, opens
 * a home tile through open, and then checks rows and intent extras.
 */
package com.ixderex.module.lqboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.widget.customview.BottomUnitView;
import com.ixderex.common.widget.filtermenubar.FilterMenuBar;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.gis.ElementDetailActivity;
import com.ixderex.module.gis.MapTest;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The leader's case lists: supervised, due soon, overdue, all cases with the filter menus, and the query form. */
public class BossCaseListTest extends AppTestBase {

    /** The instance ids of the cases a list screen shows. */
    static List<Long> rows(Activity list) {
        // The list sits inside PullToRefreshListView; its adapter is wrapped in a
        // HeaderViewListAdapter, so the inner adapter is unwrapped to index cases from 0 without
        // header rows.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.maintenanceFormList)).getRefreshableView();
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) ids.add(((CaseInfo) a.getItem(i)).instanceId);
        return ids;
    }

    /** Waits for the list to show exactly these cases (the newest first). */
    static void waitForRows(final Activity list, final Long... ids) {
        // List equality makes order count, so the wait also checks the newest-first sort.
        waitUntil("the list to show " + java.util.Arrays.toString(ids), () -> rows(list).equals(java.util.Arrays.asList(ids)));
    }

    /** Taps row i; returns what it started. */
    static Intent tapRow(Activity list, int i) {
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.maintenanceFormList)).getRefreshableView();
        // Row index is shifted by the header count; with one header view, row 0 is adapter
        // position 1.
        int pos = i + lv.getHeaderViewsCount();
        lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
        Intent next = shadowOf(list).getNextStartedActivity();
        // Every row tap is expected to open CaseOwnerDetailActivity; the intent is returned so
        // tests can check its extras.
        assertEquals(CaseOwnerDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    Activity open(Activity home, int tile) {
        home.findViewById(tile).performClick();
        // Returns the activity the tile started, via startNext.
        return startNext(home);
    }

    @Test
    public void supervisedDueSoonAndOverdueLists() {
        Activity home = loginAs("leader");
        Activity supervised = open(home, R.id.layoutMyCase);
        assertEquals("已督办案件列表", BossHomeTest.text(supervised, R.id.baseActionBarTextView));
        waitForRows(supervised, 1003L);
        Intent detail = tapRow(supervised, 0);
        // The supervised list opens its detail in history mode.
        assertTrue(detail.getBooleanExtra("isHistory", false));

        Activity dueSoon = open(home, R.id.layoutWillDelayCase);
        waitForRows(dueSoon, 1002L);
        detail = tapRow(dueSoon, 0);
        assertEquals("bossView", detail.getStringExtra("from"));
        // The tapped case travels as a parcelable CaseInfo, here the due-soon case 1002.
        assertEquals(1002L, ((CaseInfo) detail.getParcelableExtra("caseInfo")).instanceId);

        Activity overdue = open(home, R.id.layoutDidDelayCase);
        waitForRows(overdue, 1003L);
        assertEquals("bossView", tapRow(overdue, 0).getStringExtra("from"));
    }

    /** Picks an item in the filter menu with this title. */
    static void pick(Activity list, String menu, String item) {
        // Menus are found by their current title, which becomes the chosen item; that is why tests
        // reset a filter by picking 全部 under a title such as 紧急案件.
        FilterMenuBar bar = (FilterMenuBar) list.findViewById(R.id.mMenuBar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(menu)) bar.getChildAt(i).performClick();
        // The menu opens as an AlertDialog; its entry is clicked by matching text, and the idle
        // lets the reload begin.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(item)) items.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void allCasesFilteredByLevelSourceAndCategory() {
        Activity home = loginAs("leader");
        Activity all = open(home, R.id.layoutAllCase);
        // All six cases, newest first, before any filter applies.
        waitForRows(all, 1005L, 1001L, 1003L, 1004L, 1002L, 1006L);
        pick(all, "案件级别", "紧急案件");
        waitForRows(all, 1002L);
        // Each filter is reset to 全部 before the next is set, so filters do not stack.
        pick(all, "紧急案件", "全部");
        pick(all, "案件来源", "监督上报");
        waitForRows(all, 1005L, 1003L, 1004L, 1002L, 1006L);
        pick(all, "监督上报", "全部");
        pick(all, "事件类案件", "街面秩序");
        waitForRows(all, 1003L);
        // Picking in the part menu clears the event menu, so only 公用设施 applies and case 1002
        // remains.
        pick(all, "部件类案件", "公用设施"); // clears the event menu
        waitForRows(all, 1002L);
        assertEquals("bossView", tapRow(all, 0).getStringExtra("from"));

        // the row's 定位 shows the case's part on a map, and its detail from there
        ListView lv = ((PullToRefreshListView) all.findViewById(R.id.maintenanceFormList)).getRefreshableView();
        // Builds row 0's view through the adapter, offset past the headers, and clicks its 定位
        // button.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.btnLocation).performClick();
        final Activity show = startNext(all);
        // The map is found by a depth-first search of the new screen's views.
        final MapView map = BossHomeTest.find(show.getWindow().getDecorView(), MapView.class);
        waitUntil("the part's callout", () -> map.getCallout().isShowing());
        assertTrue(visibleTexts(map.getCallout().getContent()).contains("污水井盖"));
        MapTest.tapDetailLink(map);
        List<String> detail = MapTest.detailTexts((ElementDetailActivity) startNext(show));
        // The part's detail, reached from the callout link, shows the code 0102.
        assertTrue(detail.toString(), detail.contains("0102"));
    }

    @Test
    public void queryFormFindsCasesByPartOfTheirDescription() {
        Activity home = loginAs("leader");
        final FragmentActivity form = (FragmentActivity) open(home, R.id.layout_casequery);
        // Waits until the form fragment has a view and its 案件描述 field exists.
        waitUntil("the query form", () -> flowForm(form) != null && flowForm(form).findViewByName("案件描述") != null);
        View description = flowForm(form).findViewByName("案件描述");
        // Part of a description, 垃圾, is enough to match case 1001.
        BossHomeTest.find(description, EditText.class).setText("垃圾");
        BossHomeTest.find(form.findViewById(R.id.baseBottomView), BottomUnitView.class).performClick();
        Activity result = startNext(form);
        assertEquals("案件综合查询", BossHomeTest.text(result, R.id.baseActionBarTextView));
        waitForRows(result, 1001L);
        assertEquals("bossView", tapRow(result, 0).getStringExtra("from"));

        // by part of the case number
        BossHomeTest.find(description, EditText.class).setText("");
        BossHomeTest.find(flowForm(form).findViewByName("案件编号"), EditText.class).setText("0003");
        // Without this one-second idle the second 查询 tap would fall inside the limit of one tap a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 查询 takes one tap a second
        BossHomeTest.find(form.findViewById(R.id.baseBottomView), BottomUnitView.class).performClick();
        waitForRows(startNext(form), 1003L);
    }

    /** Pulls the list up from its end, as a finger does. */
    static void pullUp(Activity list) {
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.maintenanceFormList);
        // Selecting the last row puts the list at its end, where a pull up loads more.
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        idle();
        // A down at y 300 and an up at y 100, 50 ms later, is an upward drag of 200 px, sent only
        // to onInterceptTouchEvent.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void allCasesPageThatFailedLoadsOnTheNextPullUp() throws Exception {
        // Nine more cases make fifteen, so with the first page of ten the second page adds five.
        for (int i = 0; i < 9; i++) BossHomeTest.reportCase("迎宾路" + i + "号", "乱堆物料", 120.11 + i * 0.005, 30.256);
        Activity home = loginAs("leader");
        final Activity all = open(home, R.id.layoutAllCase);
        waitUntil("the first page", () -> rows(all).size() == 10);
        // While the server is away the page load fails with 没有获取到数据, and the list keeps its ten
        // rows.
        serverUnreachable();
        pullUp(all);
        waitUntil("the failed page", () -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
        serverBack();
        pullUp(all);
        // The same page loads on the next pull once the server is back, giving fifteen rows.
        waitUntil("the second page", () -> rows(all).size() == 15);
    }

    static FlowBeanFragment flowForm(FragmentActivity a) {
        // Returns the first FlowBeanFragment whose view exists, or null, so callers can poll until
        // the form is built.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FlowBeanFragment && f.getView() != null) return (FlowBeanFragment) f;
        return null;
    }
}

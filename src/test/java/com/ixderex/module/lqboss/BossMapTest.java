/*
 * Robolectric tests of the leader's map screens, each opened from the home activity after a login,
 * checked against the server's data through the MapView's graphics, the lists and the dialogs. The
 * static helpers read graphics straight out of every GraphicsLayer. A graphic with an "index"
 * attribute counts as a case marker, and one with a TextSymbol counts as the name label of a
 * worker or camera. tapMap turns a map point into screen pixels and sends a down/up pair; the
 * MapView acts on the ACTION_UP alone, as a single tap where the finger lifts. The tests lean on
 * AppTestBase for login, starting activities and waiting, and on BossHomeTest's find and text
 * helpers.
 */
package com.ixderex.module.lqboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.TextSymbol;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.widget.fragment.ListCheckBoxDialogFragment;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.entity.WkidType;
import com.ixderex.hkvideo.live.LiveActivity;
import com.ixderex.module.gis.MapTest;
import com.ixderex.module.gis.toolbar.TodayTraceGISActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.lqboss.todaycase.TodayCaseListFragment;
import com.ixderex.module.lqboss.worker.WorkerInfo;
import com.ixderex.module.lqboss.worker.WorkerListActivity;
import com.ixderex.module.lqboss.worker.WorkerListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The leader's maps: today's cases (and their list), the workers and cameras (and their list), a camera's live view. */
public class BossMapTest extends AppTestBase {

    /**
     * Takes the first MapView under the decor view and walks its layers in order, skipping any
     * layer that is not a GraphicsLayer, such as a basemap. Graphics hidden with setGraphicVisible
     * are still listed, so every count built on this includes them.
     */
    static List<Graphic> graphics(Activity a) {
        List<Graphic> out = new ArrayList<>();
        for (Layer l : BossHomeTest.find(a.getWindow().getDecorView(), MapView.class).getLayers())
            if (l instanceof GraphicsLayer)
                for (int id : ((GraphicsLayer) l).getGraphicIDs()) out.add(((GraphicsLayer) l).getGraphic(id));
        return out;
    }

    /** Taps the map where this map point shows. */
    static void tapMap(Activity a, Point at) {
        MapView map = BossHomeTest.find(a.getWindow().getDecorView(), MapView.class);
        // toScreenPoint gives null until the map has an extent, so the map must have loaded before
        // a tap.
        Point p = map.toScreenPoint(at);
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
        // The later event time keeps the pair an ordinary press and release; only this ACTION_UP
        // reaches the map's single-tap listener.
        map.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
        // Lets the work the app's tap handler posted run before the caller checks for dialogs or
        // started activities.
        idle();
    }

    /** Where the label with this text stands (workers and cameras are labelled by name). */
    static Point labelled(Activity a, String name) {
        // The first label whose text matches exactly wins, and its geometry is taken to be a
        // Point.
        for (Graphic g : graphics(a))
            if (g.getSymbol() instanceof TextSymbol && name.equals(((TextSymbol) g.getSymbol()).getText())) return (Point) g.getGeometry();
        throw new AssertionError("no " + name + " on the map");
    }

    /**
     * Each worker and camera has one label, so with every role shown this is the sum of the totals
     * in tvAddr1, for example 2+2+3 = 7.
     */
    static int labels(Activity a) {
        int n = 0;
        for (Graphic g : graphics(a)) if (g.getSymbol() instanceof TextSymbol) n++;
        return n;
    }

    Activity workerMap() {
        // Each pair is online/total for one role. With no officer signed in, one of the two 执法员 is
        // offline.
        return workerMap("监督员(2/2),执法员(1/2),摄像头(2/3)");
    }

    /** The leader's 人员与监控 once it shows these counts of people online by role. */
    Activity workerMap(String online) {
        Activity home = loginAs("leader");
        home.findViewById(R.id.layoutWorkers).performClick();
        final Activity map = startNext(home);
        // tvAddr1 holds the per-role counts once the load has finished, so matching the whole
        // string is how the wait knows the map is drawn.
        waitUntil("the workers on the map", () -> BossHomeTest.text(map, R.id.tvAddr1).equals(online));
        return map;
    }

    @Test
    public void todaysCasesOnTheMapLoadMoreAndList() throws Exception {
        // Nine cases at one latitude, 0.005 degrees of longitude apart, so no marker covers
        // another. These nine and the two already on the server make the total of 11.
        for (int i = 0; i < 9; i++) BossHomeTest.reportCase("迎宾路" + i + "号", "乱堆物料", 120.11 + i * 0.005, 30.256);
        Activity home = loginAs("leader");
        home.findViewById(R.id.layoutTodayCase).performClick();
        final FragmentActivity map = (FragmentActivity) startNext(home);
        // A page holds 10 cases, so 11 cases give "10 of 11" first, and the second page adds the
        // remaining one.
        waitUntil("the first page", () -> BossHomeTest.text(map, R.id.tvAddr1).equals("当前显示10条，总数11条"));
        assertEquals(10, markers(map));
        map.findViewById(R.id.tvOther).performClick(); // 列表
        idle();
        TodayCaseListFragment list = null;
        for (Fragment f : map.getSupportFragmentManager().getFragments()) if (f instanceof TodayCaseListFragment) list = (TodayCaseListFragment) f;
        ListView rows = BossHomeTest.find(list.getView(), ListView.class);
        // getCount includes the header rows, so they are subtracted to count the cases alone.
        assertEquals(10, rows.getCount() - rows.getHeaderViewsCount());
        map.onBackPressed(); // hides the list
        idle();
        map.findViewById(R.id.tvOk).performClick(); // 加载更多
        waitUntil("the second page", () -> BossHomeTest.text(map, R.id.tvAddr1).equals("当前显示11条，总数11条"));
        assertEquals(11, markers(map));

        Point place = null;
        // The marker whose "index" attribute is 1005 belongs to the case whose instanceId is 1005,
        // as the detail intent confirms below.
        for (Graphic g : graphics(map)) if (Long.valueOf(1005L).equals(g.getAttributeValue("index"))) place = (Point) g.getGeometry();
        tapMap(map, place);
        // getNextStartedActivity takes the intent off the queue, so each later check sees only
        // newer starts.
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals("bossView", detail.getStringExtra("from"));
        assertEquals(1005L, ((CaseInfo) detail.getParcelableExtra("caseInfo")).instanceId);

        map.findViewById(R.id.tvOther).performClick(); // 列表 again: it shows the second page too
        idle();
        // The same fragment and adapter come back, now holding both pages: 10 + 1 = 11 rows.
        assertEquals(11, list.adapter.getCount());
        assertEquals(11, rows.getCount() - rows.getHeaderViewsCount());
        // Position 10 after the headers is the 11th row, the one case from the second page.
        rows.performItemClick(null, 10 + rows.getHeaderViewsCount(), 10);
        assertEquals("bossView", shadowOf(map).getNextStartedActivity().getStringExtra("from"));

        // another basemap loads the cases again from the first page
        map.onBackPressed();
        map.findViewById(R.id.mapViewMode).performClick();
        // A basemap switch resets paging, so the count drops back to 10 of 11 even though both
        // pages were loaded before.
        waitUntil("the first page again", () -> BossHomeTest.text(map, R.id.tvAddr1).equals("当前显示10条，总数11条"));
        MapTest.waitForBasemap(WkidType.WebMercator);
    }

    static int markers(Activity map) {
        int n = 0;
        for (Graphic g : graphics(map)) if (g.getAttributeValue("index") != null) n++;
        return n;
    }

    @Test
    public void workerPopupTraceAndRoleFilter() throws Exception {
        loginAs("officer");
        // Fixes the position the officer's phone sends, so his label must land exactly on it.
        MapTest.fixSentFrom(120.1500, 30.2700); // 李强's phone, handed to the app
        // With the officer signed in, 执法员 reads 2/2 instead of the default 1/2.
        FragmentActivity map = (FragmentActivity) workerMap("监督员(2/2),执法员(2/2),摄像头(2/3)");
        // Online is 2 + 2 + 2 = 6, and the one offline is the camera missing from 2/3.
        assertEquals("在线: 6 , 离线: 1", BossHomeTest.text(map, R.id.tvAddr2));
        Point officer = labelled(map, "李强");
        assertEquals(120.1500, officer.getX(), 1e-6);
        assertEquals(30.2700, officer.getY(), 1e-6);
        tapMap(map, officer);
        OkCancelDialogFragment popup = (OkCancelDialogFragment) dialog(map, OkCancelDialogFragment.class);
        assertEquals("13905710003", ((TextView) popup.getView().findViewById(R.id.tvTel)).getText().toString());
        assertEquals("执法员", ((TextView) popup.getView().findViewById(R.id.tvRoleName)).getText().toString());
        popup.getView().findViewById(R.id.btn_ok).performClick(); // 轨迹
        final TodayTraceGISActivity trace = (TodayTraceGISActivity) startNext(map);
        // The trace screen gets the tapped worker's user id from the popup's button.
        assertEquals(3L, trace.getIntent().getLongExtra("userID", 0));
        waitUntil("his trace", () -> BossHomeTest.text(trace, R.id.tvAddr1).startsWith("总里程:"));
        // The trace ends where his phone last reported, the longitude fixed above.
        assertEquals(120.1500, MapTest.traceEnd(trace.graphicsLayer).getX(), 1e-6);

        assertEquals(7, labels(map));
        map.findViewById(R.id.tvOk).performClick(); // 控制
        idle();
        AlertDialog roles = (AlertDialog) dialog(map, ListCheckBoxDialogFragment.class).getDialog();
        // The third row of the role dialog, position 2, is the camera role.
        roles.getListView().performItemClick(null, 2, 2); // uncheck 摄像头
        roles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the cameras to leave the map", () -> BossHomeTest.text(map, R.id.tvAddr1).equals("监督员(2/2),执法员(2/2)"));
        // 7 - 3 cameras = 4. graphics counts hidden graphics too, so the cameras' labels must have
        // been removed from the layer, not just hidden.
        assertEquals(4, labels(map));

        // another basemap draws everyone again; the new map is tapped after each step of its loading
        map.findViewById(R.id.mapViewMode).performClick();
        // The map is looked up again after the switch; taps go to whichever MapView the window
        // holds now.
        MapView reloaded = BossHomeTest.find(map.getWindow().getDecorView(), MapView.class);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, up to 60 s, until every label is back. Each tap
        // lands between loading steps, so any exception from the app's tap handler on a
        // half-loaded map fails the test.
        for (long end = System.currentTimeMillis() + 60000; labels(map) < 7; ) {
            assertTrue("timed out waiting for the workers", System.currentTimeMillis() < end);
            // An idle looper is waiting on background work, so a short sleep lets those results be
            // posted.
            if (main.isIdle()) Thread.sleep(5);
            else {
                main.runOneTask();
                reloaded.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            }
        }
        // The role filter does not outlive the basemap switch: all three roles show again.
        assertEquals("监督员(2/2),执法员(2/2),摄像头(2/3)", BossHomeTest.text(map, R.id.tvAddr1));
    }

    static DialogFragment dialog(FragmentActivity a, Class<?> type) {
        // Returns the first fragment of the type and assumes it is a DialogFragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (DialogFragment) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void workerListCallsAndLocates() {
        Activity map = workerMap();
        map.findViewById(R.id.tvOther).performClick(); // 列表
        // The list is started for a result, and the request is kept so that its result can be
        // handed back to the map below.
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        final FragmentActivity list = (FragmentActivity) start(started.intent);
        assertEquals(WorkerListActivity.class, list.getClass());
        final List<WorkerListFragment> tabs = new ArrayList<>();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) if (f instanceof WorkerListFragment) tabs.add((WorkerListFragment) f);
        // One tab per role: supervisors, officers and cameras.
        assertEquals(3, tabs.size());
        // 2 + 2 + 3 = 7 rows across the tabs means every tab has loaded.
        waitUntil("the tabs' rows", () -> rows(tabs.get(0)).getCount() + rows(tabs.get(1)).getCount() + rows(tabs.get(2)).getCount() == 7);
        ListAdapter officers = null;
        for (WorkerListFragment t : tabs) if (((WorkerInfo) rows(t).getItem(0)).roleName.equals("执法员")) officers = rows(t);
        // The order of the two officers within the tab is not fixed, so the test picks 李强's row by
        // name.
        int li = ((WorkerInfo) officers.getItem(0)).name.equals("李强") ? 0 : 1;
        WorkerInfo officer = (WorkerInfo) officers.getItem(li);
        // Builds a fresh row view, with no parent, so its buttons can be clicked outside the
        // ListView.
        View row = officers.getView(li, null, null);
        row.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13905710003", call.getDataString());

        row.findViewById(R.id.btnLocate).performClick();
        // Locate finishes the list with result code 201, carrying the worker to show.
        assertEquals(201, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        // receiveResult gives the map's onActivityResult the list's result, as the system would
        // once the list closes.
        shadowOf(map).receiveResult(started.intent, 201, shadowOf(list).getResultIntent());
        Point centre = BossHomeTest.find(map.getWindow().getDecorView(), MapView.class).getCenter();
        // The map centres on the chosen worker's own coordinates.
        assertEquals(officer.x, centre.getX(), 1e-6);
        assertEquals(officer.y, centre.getY(), 1e-6);
    }

    static ListAdapter rows(WorkerListFragment tab) {
        // Unwraps the header wrapper, so positions and counts here exclude the header rows.
        return ((HeaderViewListAdapter) BossHomeTest.find(tab.getView(), ListView.class).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void cameraOpensItsLiveView() {
        Activity map = workerMap();
        // Cameras carry their name as their label, so the tap lands on this camera's marker.
        tapMap(map, labelled(map, "人民路与解放路口"));
        final Activity live = startNext(map);
        assertEquals(LiveActivity.class, live.getClass());
        assertEquals("人民路与解放路口", BossHomeTest.text(live, R.id.baseActionBarTextView));
        // The live view reports ready only once the video platform has resolved the camera's code.
        waitUntil("the platform to find the camera", () -> BossHomeTest.text(live, R.id.tvLiveState).equals("监控点 33010500001 已就绪"));
    }
}

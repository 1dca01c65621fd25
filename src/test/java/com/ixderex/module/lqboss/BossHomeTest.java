/*
 * Tests the leader's dashboard: its counters, the ticker in tvAddress, its map, the periodic
 * refresh, behaviour on pause, resume and destroy, and its bottom menu. reportCase posts a case
 * over HTTP as the worker would from another phone, so the refresh has something new to show.
 * pollers finds threads running BossHomePageActivity code through their stack traces, to check
 * that polling ends. text and the depth-first view search find are also used by BossCaseListTest.
 */
package com.ixderex.module.lqboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixderex.AppTestBase;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.module.lq.caseowner.CaseOwnerDetailActivity;
import com.ixderex.module.lq.common.CaseInfo;
import com.ixderex.module.login.LoginUser;
import com.ixderex.module.systemsetting.SystemSettingActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The leader's dashboard: counters, ticker, the call and settings menu. */
public class BossHomeTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs the leader in and waits for the dashboard's first refresh. */
    Activity dashboard() {
        final Activity home = loginAs("leader");
        // A non-empty ticker marks the dashboard's first refresh as done.
        waitUntil("the dashboard's counters", () -> !text(home, R.id.tvAddress).isEmpty());
        return home;
    }

    /** A case reported today by the field worker from another phone: it logs in as the app's Login does, then posts. */
    static void reportCase(String place, String type, double lon, double lat) throws Exception {
        // Built like the app's login request; the reply must report success, and the user's Token
        // is then passed as a query parameter.
        LoginUser worker = new LoginUser();
        worker.username = "worker";
        worker.password = "123456";
        worker.version = 1.0F;
        JsonObject reply = new Gson().fromJson(NetUtil.executeHttpPost(server.baseUrl() + "/AuthenticationServer/login",
                new Gson().toJson(worker)), JsonObject.class);
        assertTrue(reply.get("success").getAsBoolean());
        String token = reply.getAsJsonObject("user").get("Token").getAsString();
        // The case is sent with 案件来源 监督上报 and 事件大类 市容环境, plus the given place, type and
        // coordinates.
        NetUtil.executeHttpPost(server.baseUrl() + "/professions/urban/case/launch?token=" + token,
                "{\"form\":{\"案件位置\":\"" + place + "\",\"案件类型\":\"" + type + "\",\"事件大类\":\"市容环境\","
                + "\"案件来源\":\"监督上报\",\"lon\":" + lon + ",\"lat\":" + lat + "}}");
    }

    @Test
    public void countersAndTickerRefreshEveryTenSeconds() throws Exception {
        // Threads already running dashboard code are noted first, since earlier tests' dashboards
        // keep theirs.
        final Set<Thread> earlier = pollers();
        final Activity home = dashboard();
        assertEquals("1", text(home, R.id.tvMySuperCaseNum));
        assertEquals("2", text(home, R.id.tvTodayCaseNum));
        assertEquals("1", text(home, R.id.tvWillDelayCaseNum));
        assertEquals("1", text(home, R.id.tvDidDelayCaseNum));
        assertEquals("7", text(home, R.id.tvWorkerNum)); // 2 supervisors + 2 officers + 3 cameras
        // The ticker reads place-time-type, the time being the first 19 characters of the stored
        // 上报时间.
        assertEquals("解放路1号-" + server.rows("SELECT \"上报时间\" T FROM FLOW_41010100 WHERE ID=1005").get(0).get("T")
                .toString().substring(0, 19) + "-道路不洁", text(home, R.id.tvAddress));
        waitUntil("the dashboard's map", () -> find(home.findViewById(R.id.layoutMap), MapView.class).isLoaded());
        List<String> shown = visibleTexts(home.getWindow().getDecorView());
        // Neither 防汛 nor 供热 may appear on the leader's dashboard.
        assertFalse(shown.contains("防汛"));
        assertFalse(shown.contains("供热"));

        reportCase("滨江路9号", "乱堆物料", 120.17, 30.2456);
        waitUntil("the 10 s refresh", () -> text(home, R.id.tvTodayCaseNum).equals("3")); // real time: the poll sleeps 10 s
        assertTrue(text(home, R.id.tvAddress), text(home, R.id.tvAddress).startsWith("滨江路9号-"));
        reportCase("滨江路11号", "乱堆物料", 120.171, 30.2456);
        // The second report is checked after a pause and resume, so the count of 4 comes from the
        // refresh on return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // back on the dashboard
        waitUntil("the refresh on return", () -> text(home, R.id.tvTodayCaseNum).equals("4"));

        // Tapping the ticker opens the newest case, 滨江路11号, in the boss view.
        home.findViewById(R.id.layoutAddress).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CaseOwnerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bossView", detail.getStringExtra("from"));
        assertEquals("滨江路11号", ((CaseInfo) detail.getParcelableExtra("caseInfo")).form.Addr);

        // a rotation destroys the dashboard without finishing it; its polling ends
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        // Passes once every thread running dashboard code was already present before this
        // dashboard started.
        waitUntil("the destroyed dashboard to stop polling", () -> earlier.containsAll(pollers()));
    }

    /** The threads running the dashboard's code (earlier tests' dashboards are never destroyed). */
    static Set<Thread> pollers() {
        // The prefix match also catches nested classes such as BossHomePageActivity$1, which is
        // where background loops usually run.
        Set<Thread> out = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().startsWith(BossHomePageActivity.class.getName())) out.add(t.getKey());
        return out;
    }

    @Test
    public void menuCallsTheCentreAndOpensSettings() {
        Activity home = dashboard();
        home.findViewById(R.id.rbOneKeyCall).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The one-key call starts ACTION_CALL with this tel: URI directly, not a dialer.
        assertEquals("tel:12319", call.getDataString());
        home.findViewById(R.id.rbSetting).performClick();
        Activity settings = startNext(home);
        assertTrue(settings instanceof SystemSettingActivity);
        assertTrue(visibleTexts(settings.getWindow().getDecorView()).contains("退出登录"));
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, v itself included; the first match in child order wins, and null means no
        // view of that type.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}

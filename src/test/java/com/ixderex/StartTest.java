/*
 * Tests the app's start against the test server: the log-in, each user's home screen, the menu
 * grid, the services started after log-in, the saved server address and the settings screen. Each
 * test logs in or types a log-in through AppTestBase helpers, then checks what the screens show
 * together with the application's state: its user, its config values, its shared preferences and
 * the started or stopped service intents. The helpers read grid titles from the adapter, drain the
 * started-service queue into a map, read the Login message, and tell whether an image button's
 * drawable carries a word by sampling its pixels.
 */
package com.ixderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.global.MyGuardService;
import com.ixderex.global.MyMainService;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.login.Login;
import com.ixderex.module.login.UserBean;
import com.ixderex.module.lqboss.BossHomePageActivity;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;
import com.ixderex.module.systemsetting.SystemSettingActivity;
import com.ixderex.module.systemsetting.customsetting.CustomSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** The start: log-in, the two homes, the menu grid, the background services and the settings. */
public class StartTest extends AppTestBase {

    /**
     * Robolectric's application, which holds the shared preferences and the started-service and
     * started-activity queues that the tests read.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The services the app started since the last call, by class name. */
    private static Map<String, Intent> startedServices() {
        // getNextStartedService takes each intent off the queue, so a later call returns only
        // services started since. When one class was started twice, the later intent replaces the
        // earlier one in the map.
        Map<String, Intent> out = new HashMap<>();
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            out.put(i.getComponent().getClassName(), i);
        }
        return out;
    }

    /**
     * The titles come from the adapter's items rather than from drawn views, so tiles that would
     * be off screen count too. The cast fails if an item is not a BaseNavigationMenu.
     */
    private static List<String> labels(NavigationActivity nav) {
        GridView grid = (GridView) nav.findViewById(R.id.gvNavigation);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((BaseNavigationMenu) grid.getAdapter().getItem(i)).getNavigationItem().getTitle());
        }
        return labels;
    }

    /**
     * The message view turns visible once the log-in attempt has an answer, whether the server
     * refused or could not be reached.
     */
    private static void waitForMessage(final Login login) {
        waitUntil("the login message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.tvLoginMessage).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String message(Login login) {
        return ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().toString();
    }

    /** Whether an image-only button shows a word on its shape: the middle row holds two colours. */
    private static boolean showsAWord(ImageView button) {
        // The drawable is drawn on its own into a fresh 48x48 bitmap, so the button's background
        // and padding take no part.
        Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        button.getDrawable().setBounds(0, 0, 48, 48);
        button.getDrawable().draw(new Canvas(drawn));
        Set<Integer> colours = new HashSet<>();
        // The test samples columns 8 to 39 of row 24, 32 pixels across the middle. A plain shape
        // gives one colour there, while a word drawn across it adds at least a second.
        for (int x = 8; x < 40; x++) {
            colours.add(drawn.getPixel(x, 24));
        }
        return colours.size() > 1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void workerLandsOnTheMapWithTheMenuGridAndTheServicesStart() {
        // For the worker, loginAs returns the map screen as the home.
        Activity home = loginAs("worker");
        assertTrue(home instanceof ArcGISFrame);
        // The map home starts the grid on top of itself, and startNext opens it.
        NavigationActivity nav = (NavigationActivity) startNext(home);
        // The list is compared in order, so the adapter must keep exactly this tile order and
        // count.
        assertEquals(Arrays.asList("案件上报", "违章上报", "环卫上报", "我的任务", "历史记录", "案件统计", "电子打卡",
                "地图浏览", "单键拨号", "通知公告", "部件发现", "部件修改", "部件删除", "简易执法", "通讯录", "一般执法"), labels(nav));
        assertTrue(visibleTexts(nav.getWindow().getDecorView()).contains("移动督查子系统"));
        assertTrue(showsAWord((ImageView) nav.findViewById(R.id.baseActionBarImageView))); // 返回
        assertTrue(showsAWord(nav.getBaseRightImageView())); // 设置

        // The application keeps the logged-in user. Its token is checked against the server right
        // below.
        UserBean user = MyApplication.getInstance().getUserBean();
        assertEquals("张伟", user.TrueName);
        // The server's token endpoint answers the text true for a token that the log-in issued.
        assertEquals("true", NetUtil.executeHttpGet(server.baseUrl() + "/AuthenticationServer/token?token=" + user.Token));

        // The queue is drained once here, so both services must have been started during the
        // log-in.
        Map<String, Intent> services = startedServices();
        // The main service's configMap is a ContentValues whose UserBean entry is a string that
        // UserBean.fromString reads back. The seeded worker's UserID is 2.
        ContentValues config = services.get(MyMainService.class.getName()).getParcelableExtra("configMap");
        assertEquals(2L, UserBean.fromString(config.getAsString("UserBean")).UserID);
        Bundle serverInfo = services.get(MyGuardService.class.getName()).getBundleExtra("serverConfigInfo");
        // The guard service is given the same base URL that the log-in used.
        assertEquals(server.baseUrl(), serverInfo.getString("baseServerPath"));
    }

    @Test
    public void leaderLandsOnTheDashboardAndDoubleBackExits() {
        // The leader's home is the dashboard, with no map or grid in between.
        Activity home = loginAs("leader");
        assertTrue(home instanceof BossHomePageActivity);
        assertTrue(visibleTexts(home.getWindow().getDecorView()).contains("领导移动督办子系统"));
        // Draining the started services here leaves the queue clear, so the stop check below reads
        // only what the back presses cause.
        assertNotNull(startedServices().get(MyGuardService.class.getName()));

        // The first back press only shows a toast and keeps the screen open. The second one closes
        // it.
        home.onBackPressed();
        // The idle lets the posted toast appear before it is read.
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        idle();
        assertTrue(home.isFinishing());
        // Exiting also stops the guard service. getNextStoppedService returns the oldest stop not
        // yet read.
        assertEquals(MyGuardService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // a field worker who never changed 新任务提醒 gets the to-do tips in the same process
        loginAs("worker");
        // The default of 1 is passed so that a 0 proves the log-in wrote the value, not that the
        // lookup fell back.
        assertEquals(0L, MyApplication.getInstance().getConfigValue("stopNewNotice", 1L));
    }

    @Test
    public void wrongPasswordEmptyFieldAndNoServerAreToldOnTheScreen() throws Exception {
        // The server refuses the wrong password, and the screen stays on Login.
        Login login = typeLogin("worker", "654321");
        waitForMessage(login);
        assertEquals("用户名或密码错误", message(login));
        assertFalse(login.isFinishing());
        // A refused log-in leaves no user in the application.
        assertNull(MyApplication.getInstance().getUserBean());

        ((EditText) login.findViewById(R.id.etPassword)).setText("");
        // The empty field is caught before any request: the message is read right after the click,
        // with no wait.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入用户名和密码", message(login));

        // Binding port 0 takes a free port from the system. Closing the socket in
        // try-with-resources then leaves nothing listening there, so the connection is refused.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        ((EditText) login.findViewById(R.id.etServerPort)).setText(String.valueOf(closedPort));
        login.findViewById(R.id.btnLogin).performClick();
        waitForMessage(login);
        // A refused connection gives its own message, distinct from the wrong-password one.
        assertEquals("无法连接服务器，请检查服务器地址和端口", message(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverAddressAndUserAreSavedAndShownByTheNextLoginScreen() {
        // Even a refused log-in saves the typed address and user name.
        waitForMessage(typeLogin("worker", "654321"));
        SharedPreferences saved = app().getSharedPreferences(ServerConnectConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // The port is saved as a string, so it is compared with String.valueOf.
        assertEquals(String.valueOf(server.port()), saved.getString(ServerConnectConfig.KEY_PORT, ""));
        assertEquals("worker", saved.getString(ServerConnectConfig.KEY_USER_NAME, ""));

        // setup runs create, start and resume, so the new Login has already filled its fields from
        // the saved preferences.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.etServerIp)).getText().toString());
        assertEquals(String.valueOf(server.port()), ((EditText) login.findViewById(R.id.etServerPort)).getText().toString());
        assertEquals("worker", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void settingsFromTheGridClearTheCacheSetTheNoticeCheckForUpdatesAndLogOut() {
        // menuGrid logs the worker in and returns the grid.
        NavigationActivity nav = menuGrid("worker");
        SharedPreferences plans = app().getSharedPreferences("MyPlanList", Context.MODE_PRIVATE);
        // Key "2" matches the worker's UserID 2. Clearing the cache must drop only the logged-in
        // user's plan list and keep user 3's.
        plans.edit().putString("2", "[]").putString("3", "[]").apply();
        // This store is expected to be emptied entirely.
        app().getSharedPreferences("PatrolEquipment", Context.MODE_PRIVATE).edit().putString("a", "b").apply();

        // The action bar's right image opens the settings.
        nav.getBaseRightImageView().performClick();
        FragmentActivity settings = (FragmentActivity) startNext(nav);
        assertTrue(settings instanceof SystemSettingActivity);
        // The first fragment is the settings page, and every view below is looked up in it.
        View page = settings.getSupportFragmentManager().getFragments().get(0).getView();
        // The visible line joins the user's name and unit with two spaces.
        assertTrue(visibleTexts(page).contains("张伟  城东中队"));

        // The clear runs at once: the preferences are checked with no idle or wait.
        page.findViewById(R.id.tvClearCache).performClick();
        assertFalse(plans.contains("2"));
        assertTrue(plans.contains("3"));
        assertTrue(app().getSharedPreferences("PatrolEquipment", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.tvCustomSetting).performClick();
        // The custom-setting entry starts its own screen from the settings activity.
        Activity custom = startNext(settings);
        assertTrue(custom instanceof CustomSettingActivity);
        CheckBox notice = (CheckBox) custom.findViewById(R.id.cbNewTaskNotice);
        // The notice box starts checked. Clicking it unchecks the box and stores stopNewNotice as
        // 1, both in the app config and as the string "1" in the CivSystemSetter preferences.
        assertTrue(notice.isChecked());
        notice.performClick();
        // The default 0 makes a 1 prove that the write happened.
        assertEquals(1L, MyApplication.getInstance().getConfigValue("stopNewNotice", 0L));
        assertEquals("1", app().getSharedPreferences("CivSystemSetter", Context.MODE_PRIVATE).getString("stopNewNotice", ""));

        // The update host is out of reach here: https goes to a closed port of this machine.
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Port 1 has nothing listening, so any https connection made through the proxy fails.
        System.setProperty("https.proxyPort", "1");
        // The finally clears both properties so that later tests in the same JVM reach https
        // directly.
        try {
            page.findViewById(R.id.tvCheckUpdate).performClick();
            // With the host unreachable, the check ends with the no-update toast, so the wait
            // polls the latest toast's text.
            waitUntil("the update check", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "暂时没有更新".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }

        // Log-out asks for a confirmation in a fragment. The loop taps btn_ok in whichever
        // fragment's view holds it.
        page.findViewById(R.id.btnLogout).performClick();
        idle();
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.btn_ok) != null) {
                f.getView().findViewById(R.id.btn_ok).performClick();
            }
        }
        // This idle lets the log-out finish the screens and start Login before the checks.
        idle();
        assertNull(MyApplication.getInstance().getUserBean());
        // Log-out must close both the grid and the settings, then start Login.
        assertTrue(nav.isFinishing());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The new Login shows the user name that was saved before the log-out.
        Login login = (Login) start(next);
        assertEquals("worker", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
    }
}

package com.ixderex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.GridView;

import com.ixderex.common.util.GisUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.WkidType;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.login.Login;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cityserver.CityServer;

/**
 * Base of the job tests: the replacement server runs in-process on a loopback port, the app is
 * booted by Robolectric from its Application, and a job starts at the Login screen, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.TestApplication.class)
public abstract class AppTestBase {

    protected static CityServer server;
    /** What serverBack() listens with: closing it takes the server away again. */
    protected ServerSocket relay;

    /** The app's own Application, on a device whose external storage is mounted. */
    public static class TestApplication extends MyApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = CityServer.start();
        }
        server.reset();
        // The support FileProvider caches the roots it resolved; each test's storage lies elsewhere.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Each test is a new process: no GPS fix yet, no field names of the part layer read yet,
        // no basemap's projection set yet.
        WkidType.wkid = WkidType.UNKNOWN;
        Field gps = GpsReceiver.class.getDeclaredField("instance");
        gps.setAccessible(true);
        gps.set(null, null);
        Field fields = GisUtil.class.getDeclaredField("gisFields");
        fields.setAccessible(true);
        fields.set(null, null);
    }

    @After
    public void closeRelay() throws IOException {
        if (relay != null) {
            relay.close();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Types the account and this machine's server into the Login screen and taps 登录. */
    protected Login typeLogin(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etServerIp)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.etServerPort)).setText(String.valueOf(server.port()));
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * From here on the app's server address is a port where nothing answers: a log-in to it, typed
     * into a new Login screen, saves it and fails (the logged-in session stays).
     */
    protected static void serverUnreachable() throws IOException {
        ServerSocket free = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        free.close();
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etServerPort)).setText(String.valueOf(free.getLocalPort()));
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the Login screen to say it can't reach the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().toString().startsWith("无法连接服务器");
            }
        });
    }

    /** The server answers at that port again: what reaches it is passed on to the server. */
    protected void serverBack() throws IOException {
        relay = new ServerSocket();
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(ServerConnectConfig.getInstance().getPort())));
        final ServerSocket listening = relay;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket app = listening.accept();
                        Socket city = new Socket("127.0.0.1", server.port());
                        pass(app, city);
                        pass(city, app);
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }
        }.start();
    }

    private static void pass(final Socket from, final Socket to) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    to.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Logs in through the Login screen and returns the home screen it opens, created and shown. */
    protected Activity loginAs(String user) {
        final Login login = typeLogin(user, "123456");
        waitUntil("the login to open a home screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return startNext(login);
    }

    /** Logs a field worker in; the map home opens the menu grid on top of itself, which is returned. */
    protected NavigationActivity menuGrid(String user) {
        Activity frame = loginAs(user);
        return (NavigationActivity) startNext(frame);
    }

    /** Taps the menu grid's tile with this label. */
    protected static void tapTile(NavigationActivity nav, String label) {
        GridView grid = (GridView) nav.findViewById(R.id.gvNavigation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            BaseNavigationMenu menu = (BaseNavigationMenu) grid.getAdapter().getItem(i);
            if (label.equals(menu.getNavigationItem().getTitle())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                return;
            }
        }
        fail("no tile " + label);
    }

    /** Builds and shows the activity that {@code from} last started, with its intent. */
    protected Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("nothing was started from " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The service of this class that the app started last, created and started as Android does. */
    protected static <T extends Service> ServiceController<T> startedService(Class<T> cls) {
        Intent started = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull("the app starts " + cls.getSimpleName(), started);
        return Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews (buttons and fields too) under a view, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

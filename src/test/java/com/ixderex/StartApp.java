/*
 * Boots the app from its launcher intent against the test server, logs a seeded user in through
 * the Login screen's fields and prints a text report of the screen it ends on. The user and
 * password come from the start.user and start.password system properties, which default to worker
 * and 123456. After a successful log-in the report follows one or two started screens and waits
 * for the app's thread pool to go quiet. It then lists the visible texts and, on the navigation
 * screen, every grid tile title. Last, it draws the window into a PNG under target.
 */
package com.ixderex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixderex.module.login.Login;
import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The README's start command, not one of the suite's tests:
 * {@code mvn -B -q test -Dtest=StartApp -Dstart.user=worker} (or leader, officer, inspector).
 * Starts the replacement server, boots the app as Android would (the Application, then the
 * launcher's screen, Login), logs the seeded user in and prints what the screen then shows, with a
 * picture of it in target/start-<user>.png.
 */
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The same value names the picture file, so start.user=leader writes
        // target/start-leader.png.
        String user = System.getProperty("start.user", "worker");
        // The package manager returns the manifest's launcher intent. The cast on the next line
        // then fails with a ClassCastException if that first screen is not Login.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The fields are filled before the click so that the log-in goes to the local server,
        // whose port is known only at run time from server.port().
        final Login login = (Login) start(launcher);
        ((EditText) login.findViewById(R.id.etServerIp)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.etServerPort)).setText(String.valueOf(server.port()));
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", "123456"));
        // The click starts the log-in, and its outcome is seen only through the screen state
        // polled below.
        login.findViewById(R.id.btnLogin).performClick();
        // A successful log-in finishes Login, and a refused one shows the message view. Waiting on
        // either ends the wait in both outcomes.
        waitUntil("the log-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() || login.findViewById(R.id.tvLoginMessage).getVisibility() == View.VISIBLE;
            }
        });

        // The header reads, for example, "==== worker ====" followed by a newline.
        StringBuilder out = new StringBuilder("\n==== ").append(user).append(" ====\n");
        Activity screen = login;
        // Only a finishing Login means the log-in succeeded. Otherwise the report describes Login
        // itself, message included.
        if (login.isFinishing()) {
            screen = startNext(login);
            // peekNextStartedActivity looks without taking the intent, so it is still there for
            // the startNext below. When the home screen has put NavigationActivity on top, the
            // home is described as "under it" and the report moves on to the grid.
            Intent onTop = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity();
            if (onTop != null && onTop.getComponent().getClassName().equals(NavigationActivity.class.getName())) {
                describe(out, "under it", screen);
                screen = startNext(screen);
            }
            // Waiting here lets the screen's background loads post their texts before describe
            // reads them.
            settle();
        }
        describe(out, "screen", screen);
        if (screen instanceof NavigationActivity) {
            GridView grid = (GridView) screen.findViewById(R.id.gvNavigation);
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                labels.add(((BaseNavigationMenu) grid.getAdapter().getItem(i)).getNavigationItem().getTitle());
            }
            out.append("menu grid (").append(labels.size()).append("): ").append(String.join(" | ", labels)).append('\n');
        }
        out.append(picture(screen, new File("target/start-" + user + ".png"))).append('\n');
        System.out.println(out);
    }

    /**
     * Lets the screens' background tasks post their results: runs the main looper until the app's
     * thread pool has started and finished no task for a second (a screen's polling loop may
     * keep running).
     */
    private static void settle() throws InterruptedException {
        // The cast holds only while MyApplication.executorService is a ThreadPoolExecutor; any
        // other executor throws a ClassCastException here.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApplication.executorService;
        long state = -1;
        long since = System.currentTimeMillis();
        long end = since + 20000;
        // The loop stops after 20 s, or after one full second with no change. A polling loop that
        // keeps submitting tasks keeps resetting since, so the 20 s cap is what ends it then.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < 1000) {
            idle();
            // Both counters are packed into one number: 7 tasks submitted and 5 done give 700005.
            // Any new or finished task changes it, as long as the completed count stays under
            // 100000.
            long now = pool.getTaskCount() * 100000 + pool.getCompletedTaskCount();
            if (now != state) {
                state = now;
                since = System.currentTimeMillis();
            }
            // The sleep gives the pool's threads time to run between passes of the main looper.
            Thread.sleep(20);
        }
        // One more pass posts the results of tasks that finished during the last sleep.
        idle();
    }

    /**
     * The report gives the class's simple name, then the action bar title when that view exists
     * and is non-empty, then every visible text joined by " | ".
     */
    private static void describe(StringBuilder out, String what, Activity a) {
        TextView title = (TextView) a.findViewById(R.id.baseActionBarTextView);
        out.append(what).append(": ").append(a.getClass().getSimpleName());
        if (title != null && title.getText().length() > 0) {
            out.append(", title ").append(title.getText());
        }
        out.append("\n  texts: ").append(String.join(" | ", visibleTexts(a.getWindow().getDecorView()))).append('\n');
    }

    /**
     * Any failure is returned as text instead of failing the run, so the report still prints.
     */
    private static String picture(Activity a, File file) {
        try {
            View root = a.getWindow().getDecorView();
            // The decor view must already be laid out. A width or height of 0 makes createBitmap
            // throw, which the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            return "picture: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
        } catch (Throwable e) {
            return "picture: none (" + e + ")";
        }
    }
}

/*
 * Records crashes in the app's private storage before the process dies. init installs the single
 * instance as the default handler and remembers the previous one. uncaughtException logs the
 * error, writes a log file and then passes the exception to that previous handler, so the
 * platform's usual crash handling still runs.
 */
package com.ixderex;

import android.content.Context;
import android.util.Log;

import com.ixderex.common.util.BaseClassUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: writes the stack trace to files/crash/ and then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is stored, so this long-lived instance holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init skips this step, so this handler never saves itself as its own delegate,
        // which would recurse without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        // Any failure while writing is caught, so the previous handler is still reached.
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
                PrintWriter writer = new PrintWriter(new FileWriter(file));
                writer.println(BaseClassUtil.getSystemTime() + " " + thread.getName());
                ex.printStackTrace(writer);
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no previous handler, the exception goes no further.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

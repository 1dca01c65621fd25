package com.ixderex;

import android.app.Activity;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;

import com.ixderex.global.MyBaseThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities (in start order), worker threads and services, so that a
 * screen can be closed from elsewhere and the whole program ended.
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Thread> threads = new ArrayList<>();
    private static final List<Service> services = new ArrayList<>();

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    public static void addThread(Thread thread) {
        synchronized (threads) {
            threads.add(thread);
        }
    }

    public static void addService(Service service) {
        synchronized (services) {
            services.add(service);
        }
    }

    /**
     * Finishes the most recently started activity that is not already finishing.
     */
    public static void finishActivity() {
        Activity top = null;
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (!activities.get(i).isFinishing()) {
                    top = activities.get(i);
                    break;
                }
            }
        }
        finishActivity(top);
    }

    public static void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Ends the program: finishes every activity (on the main thread), stops the registered
     * worker threads and services. Callable from any thread.
     */
    public static void finishProgram() {
        final List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : open) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
        synchronized (threads) {
            for (Thread thread : threads) {
                if (thread instanceof MyBaseThread) {
                    ((MyBaseThread) thread).abort();
                } else {
                    thread.interrupt();
                }
            }
            threads.clear();
        }
        synchronized (services) {
            for (Service service : services) {
                service.stopSelf();
            }
            services.clear();
        }
    }
}

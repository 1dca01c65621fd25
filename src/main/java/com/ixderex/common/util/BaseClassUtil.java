package com.ixderex.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.ixderex.MyApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small shared helpers: strings, lists, dates and times, logging, process checks.
 */
public class BaseClassUtil {

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private static ACache aCache;

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Splits s at sep (taken literally); a null or empty s gives an empty list.
     */
    public static List<String> StringToList(String s, String sep) {
        List<String> list = new ArrayList<String>();
        if (isNullOrEmptyString(s)) {
            return list;
        }
        list.addAll(Arrays.asList(s.split(java.util.regex.Pattern.quote(sep))));
        return list;
    }

    /** Joins the items with ","; null gives "". */
    public static String listToString(List<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getSystemTime() {
        return getSystemTime(new Date());
    }

    public static String getSystemTime(Date date) {
        return getSystemTime(TIME_FORMAT, date);
    }

    public static String getSystemTime(String format, Date date) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** Today, as "yyyy-MM-dd". */
    public static String getSystemDate() {
        return getSystemDate(0);
    }

    /** The day the given number of days from today, as "yyyy-MM-dd". */
    public static String getSystemDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getSystemTime(DATE_FORMAT, calendar.getTime());
    }

    /** Today, as "yyyyMMdd". */
    public static String getSystemDateNoSpan() {
        return getSystemTime("yyyyMMdd", new Date());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null if the text does not match. */
    public static Date parseTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today from 00:00:00.000 to 23:59:59.999 as "startMillis,endMillis". */
    public static String getTodayUTCTimes() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return start + "," + (calendar.getTimeInMillis() - 1);
    }

    /**
     * An epoch time (seconds or milliseconds) as "yyyy-MM-dd HH:mm:ss"; other text is returned
     * unchanged.
     */
    public static String getTimeFromUnix(String time) {
        try {
            long value = Long.parseLong(time.trim());
            if (value < 100000000000L) {
                value *= 1000;
            }
            return getSystemTime(new Date(value));
        } catch (Exception e) {
            return time;
        }
    }

    /** By the file extension: jpg, jpeg, png, gif, bmp, webp. */
    public static boolean isImg(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png")
                || p.endsWith(".gif") || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    /**
     * True when this process is the app's main one (named like the package); true as well when
     * the process name cannot be found.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /** True for an integer text such as "42" or "-7". */
    public static boolean isNum(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /** String.valueOf, with "" for null. */
    public static String valueOf(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static void logd(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void logi(Object tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag == null) {
            return "BaseClassUtil";
        }
        String name = tag.getClass().getSimpleName();
        return name.length() > 0 ? name : tag.getClass().getName();
    }

    /** The app's disk cache (the "ACache" folder in its cache directory). */
    public static synchronized ACache getACache() {
        if (aCache == null) {
            aCache = new ACache(new File(MyApplication.getInstance().getCacheDir(), "ACache"));
        }
        return aCache;
    }

    /**
     * A folder of cached files.
     */
    public static class ACache {
        private final File dir;

        ACache(File dir) {
            this.dir = dir;
        }

        /** Deletes every cached file. */
        public void clear() {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                FileUtil.deleteFile(file);
            }
        }
    }
}

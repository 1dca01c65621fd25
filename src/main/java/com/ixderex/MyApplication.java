/*
 * Sets up the process-wide application object. At startup it initializes the video and crash SDKs,
 * a battery receiver, a shared thread pool, storage folders and the database, and registers the
 * navigation menus. It also keeps an in-memory config table that callers read and write through
 * the getConfigValue and putConfigValue overloads. Start, called later with the map frame, copies
 * that table into the intents for the two background services. A main-thread Handler shows toasts
 * or restarts the app on request, and sendToBaseMapHandle runs callbacks on the map frame's
 * looper.
 */
package com.ixderex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.lbsapi.BMapManager;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pgyersdk.crash.PgyCrashManager;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.BatteryReceiver;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.util.FileUtil;
import com.ixderex.common.widget.customview.ToastView;
import com.ixderex.config.Product;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.constant.NavigationMenuRegistry;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.entity.BaseMapCallback;
import com.ixderex.entity.BaseReportEntity;
import com.ixderex.global.MyGuardService;
import com.ixderex.global.MyMainService;
import com.ixderex.module.contact.ContactNavigationMenu;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.gis.ArcgisMapNavigationMenu;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.login.UserBean;
import com.ixderex.module.lq.caseowner.CaseOwnerNavigationMenu;
import com.ixderex.module.lq.casereport.CaseReportNavigationMenu;
import com.ixderex.module.lq.casestatistics.CaseStatisticsNavigationMenu;
import com.ixderex.module.lq.caseview.CaseViewNavigationMenu;
import com.ixderex.module.lq.discovery.DelGISNavigationMenu;
import com.ixderex.module.lq.discovery.EditGISNavigationMenu;
import com.ixderex.module.lq.discovery.FindGISNavigationMenu;
import com.ixderex.module.lq.environmentreport.EnvironmentReportNavigationMenu;
import com.ixderex.module.lq.illegalreport.IllegalReportNavigationMenu;
import com.ixderex.module.lq.normallaw.NormalLawNavigationMenu;
import com.ixderex.module.lq.notice.NoticeNavigationMenu;
import com.ixderex.module.lq.onekeycall.OneKeyCallNavigationMenu;
import com.ixderex.module.lq.signin.SignInNavigationMenu;
import com.ixderex.module.lq.simplelaw.SimpleLawNavigationMenu;
import com.ixderex.module.navigation.NavigationController;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MyApplication extends MultiDexApplication {

    /**
     * Message codes for the handler below. The sending methods in this class post only
     * SHOW_MESSAGE and SHOW_MESSAGE_AND_VIEW_INTIME.
     */
    public static final int SHOW_MESSAGE = 1;
    public static final int SHOW_MESSAGE_AND_VIEW = 2;
    public static final int RESTART_APP = 3;
    public static final int SHOW_MESSAGE_AND_VIEW_INTIME = 4;
    /**
     * Static so any caller can reach it; it is created in onCreate, and both submitExecutorService
     * overloads depend on it being set.
     */
    public static ExecutorService executorService;
    private ToastView toast;

    public BMapManager mBMapManager = null;

    /**
     * Assigned in onCreate right after super.onCreate(), so getInstance returns null until the
     * framework has created the application.
     */
    protected static MyApplication instance;
    protected SharedPreferences systemSharedPreferences;
    /**
     * A Hashtable synchronizes each call, but it throws NullPointerException on a null key or
     * value, so putConfigValue must never receive null.
     */
    private final Hashtable<String, Object> configHashtable = new Hashtable<>();
    protected String mediaPath;
    protected String userImagePath;
    protected String recordPath;
    private String mapFilePath;
    public ArcGISFrame arcGISFrame;
    public ImageLoader imageLoader;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Needs the config table to be filled first. A missing "GpsReceiver" key yields "" here, not
     * null, so the equalsIgnoreCase checks cannot throw. Any exception is only printed, and
     * "AutoRestart" is reset to "0" whether or not startup succeeds.
     */
    public void Start(ArcGISFrame frame) {
        try {
            imageLoader = new ImageLoader(Volley.newRequestQueue(this), CacheUtils.getInstance(this));
            this.arcGISFrame = frame;
            putConfigValue("title", Product.getInstance().Title);

            String serverType = getConfigValue("GpsReceiver");

            ServerConnectConfig.getInstance().setGpsReceiver(serverType);

            // The services get a snapshot of the table taken at this moment. The "RandomGPS" and
            // "GpsReceiver" values written below reach only this process's table, not the intents
            // already sent.
            startMyMainService();

            // "RandomGPS" defaults to "view" only for the Random/RD receiver types and only when
            // no value is stored. For example, with GpsReceiver "rd" and no RandomGPS, it becomes
            // "view".
            if ((serverType.equalsIgnoreCase("Random") || serverType.equalsIgnoreCase("RD"))
                    && TextUtils.isEmpty(getConfigValue("RandomGPS"))) {
                putConfigValue("RandomGPS", "view");
            }
            putConfigValue("GpsReceiver", "BC");

            GpsReceiver.getInstance().start(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            putConfigValue("AutoRestart", "0");
        }
    }

    /**
     * Flattens the config table into ContentValues, turning non-String values into text with
     * toString(). Both services therefore receive every entry as a String.
     */
    private void startMyMainService() {
        Intent mainService = new Intent(this, MyMainService.class);
        ContentValues values = new ContentValues();
        for (Map.Entry entry : configHashtable.entrySet()) {
            if (entry.getValue() instanceof String) {
                values.put((String) entry.getKey(), (String) entry.getValue());
            } else {
                values.put((String) entry.getKey(), entry.getValue().toString());
            }
        }
        mainService.putExtra("configMap", values);
        mainService.putExtra("serverConfigInfo", ServerConnectConfig.getInstance().getServerConfigInfo());
        startService(mainService);
        Intent mainGuardService = new Intent(this, MyGuardService.class);
        // putExtras(Intent) copies the extras bundle of the main-service intent, so the guard
        // service receives the same configMap and serverConfigInfo.
        mainGuardService.putExtras(mainService);
        startService(mainGuardService);
    }

    //获得Mac地址
    public String getMacAddr() {
        // Returns "" rather than null when the platform reports no MAC address, so callers can
        // concatenate the result directly.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String address = info.getMacAddress();
        return address == null ? "" : address;
    }

    @Override
    public void onCreate() {
        // The steps run in order: SDK setup, crash reporting, battery receiver, thread pool,
        // preferences, folders, database, and then work done only in the main process. An
        // exception stops the remaining steps, but the finally block still registers the menus.
        try {
            super.onCreate();
            instance = this;

            MCRSDK.init();
            RtspClient.initLib();
            MCRSDK.setPrint(1, null);
            VMSNetSDK.getInstance().openLog(true);

            CrashHandler.getInstance().init(this);
            PgyCrashManager.register(this);

            BatteryReceiver receiver = BatteryReceiver.getInstance();
            registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            executorService = Executors.newCachedThreadPool();

            systemSharedPreferences = getSharedPreferences("CivSystemSetter", Context.MODE_PRIVATE);
            // Written only when the key is absent, so "AppModifyTime" holds the time of the first
            // launch with empty preferences, not of each launch.
            if (!systemSharedPreferences.contains("AppModifyTime")) {
                SharedPreferences.Editor editor = systemSharedPreferences.edit();
                editor.putString("AppModifyTime", BaseClassUtil.getSystemTime());
                editor.apply();
            }

            initFilePath();

            DatabaseHelper.getInstance().initDB(this);
            // Image loading, login info and cache cleanup run only in the main process. Any other
            // process that this app runs for its services skips them.
            if (BaseClassUtil.isMainProcess(this)) {
                initImageLoader(this);
                ServerConnectConfig.getInstance().loadLoginInfo(this, false);
                if (FileUtil.isDeviceStorageLow()) {
                    // Deleting the media cache can be slow, so it runs on the shared pool and does
                    // not hold up startup.
                    submitExecutorService(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteMediaCache();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Log.e(this.toString(), "====>>>onCreate");
            registerMenu();
        }
    }

    /**
     * Maps each menu label to the class that implements it. It also ensures the BaseReportEntity
     * table exists. The method is static, so it can be called without an application instance.
     */
    public static void registerMenu() {
        DatabaseHelper.getInstance().createTable(BaseReportEntity.class);
        NavigationMenuRegistry.getInstance().register("案件上报", CaseReportNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("违章上报", IllegalReportNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("环卫上报", EnvironmentReportNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("我的任务", CaseOwnerNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("历史记录", CaseViewNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("案件统计", CaseStatisticsNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("电子打卡", SignInNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("地图浏览", ArcgisMapNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("单键拨号", OneKeyCallNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("通知公告", NoticeNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("部件发现", FindGISNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("部件修改", EditGISNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("部件删除", DelGISNavigationMenu.class);

        NavigationMenuRegistry.getInstance().register("简易执法", SimpleLawNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("通讯录", ContactNavigationMenu.class);
        NavigationMenuRegistry.getInstance().register("一般执法", NormalLawNavigationMenu.class);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(this.getClass().getSimpleName(), "====>>>onLowMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(this.getClass().getSimpleName(), "====>>>onConfigurationChanged");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(this.getClass().getSimpleName(), "====>>>onTerminate");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.e(this.getClass().getSimpleName(), "====>>>onTrimMemory");
    }


    /**
     * Thread priority NORM_PRIORITY - 2 is 3. The disk cache holds 50 × 1024 × 1024 = 52,428,800
     * bytes. LIFO order loads the most recently requested images first, and only one decoded size
     * per image URI is kept in memory.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    private void initFilePath() {
        // If external storage is not mounted, the method returns at once and mediaPath, recordPath
        // and userImagePath stay null.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        mediaPath = Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media);
        File fMediaPath = new File(mediaPath);
        // A failure to create a folder is only logged. Later file writes to that path are what
        // will fail.
        if (!fMediaPath.exists() && !fMediaPath.mkdirs()) {
            Log.e(this.getClass().getSimpleName(), "创建目录[" + mediaPath + "]失败");
        }

        recordPath = Battle360Util.getFixedPath("Record");
        File fRecordPath = new File(recordPath);
        if (!fRecordPath.exists() && !fRecordPath.mkdirs()) {
            Log.e(this.getClass().getSimpleName(), "创建目录[" + recordPath + "]失败");
        }

        userImagePath = Battle360Util.getFixedPath("UserImage");
        File fUserImagePath = new File(userImagePath);
        if (!fUserImagePath.exists() && !fUserImagePath.mkdirs()) {
            Log.e(this.getClass().getSimpleName(), "创建目录[" + userImagePath + "]失败");
        }

        // The Temp folder is created here but its path is not stored; callers rebuild it through
        // Battle360Util.getFixedPath("Temp").
        File fTemp = new File(Battle360Util.getFixedPath("Temp"));
        if (!fTemp.exists() && !fTemp.mkdirs()) {
            Log.e(this.getClass().getSimpleName(), "创建目录[" + fTemp.getAbsolutePath() + "]失败");
        }
    }

    public String getMapFilePath() {
        return mapFilePath;
    }

    public SharedPreferences getSystemSharedPreferences() {
        return systemSharedPreferences;
    }

    public void startActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public void finishActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    public String getMediaPathString() {
        return mediaPath;
    }

    public String getRecordPathString() {
        return recordPath;
    }


    /**
     * Both overloads pass the task straight to the cached pool, which starts a new thread whenever
     * none is idle. They throw NullPointerException if onCreate never reached the pool's creation.
     */
    public <T> Future<T> submitExecutorService(Callable<T> task) {
        return executorService.submit(task);
    }

    public Future<?> submitExecutorService(Runnable task) {
        return executorService.submit(task);
    }

    /**
     * Returns 0 when no "UserBean" is stored, for example before login or after clear().
     */
    public long getUserID() {
        UserBean userBean = getUserBean();
        return userBean != null ? userBean.UserID : 0;
    }

    public String getUserToken() {
        UserBean userBean = getUserBean();
        return userBean != null ? userBean.Token : "";
    }


    public UserBean getUserBean() {

        // The cast is unchecked. If a different type is stored under "UserBean", the
        // ClassCastException happens in the caller, not here.
        return this.getConfigValue("UserBean", UserBean.class);
    }

    /**
     * Matches the substring anywhere in this app's own package name. For example, a package named
     * com.example.lqcity returns true. If the lookup throws, the method returns false.
     */
    public static boolean isLinQuanApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            String appPackageName = info.packageName;
            return appPackageName.contains("lq");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Works the same way as isLinQuanApp, but looks for "qz".
     */
    public static boolean isQingZhouApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            String appPackageName = info.packageName;
            return appPackageName.contains("qz");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Works the same way as isLinQuanApp, but looks for "xt".
     */
    public static boolean isXinTanApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            String appPackageName = info.packageName;
            return appPackageName.contains("xt");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * For a package containing "lq", each of the three listed case types gets 0.5. Otherwise the
     * types get 8, 4 and 2 in the listed order. Any other type string falls through to 1, so for
     * example "其他" returns 1 in both branches.
     */
    public static float getLimitTime(Context context, String type) {
        if (isLinQuanApp(context)) {
            switch (type) {
                case "一般案件":
                    return 0.5F;
                case "紧急案件":
                    return 0.5F;
                case "特急案件":
                    return 0.5F;
            }
        } else {
            switch (type) {
                case "一般案件":
                    return 8F;
                case "紧急案件":
                    return 4F;
                case "特急案件":
                    return 2F;
            }
        }
        return 1F;
    }


    public Boolean containsKey(String configKey) {
        return configHashtable.containsKey(configKey);
    }

    public void putConfigValue(String configKey, Object value) {
        configHashtable.put(configKey, value);
    }

    /**
     * Returns defaultValue if the key is absent, its text is empty, it is not numeric, or parsing
     * throws. For example, "120" gives 120 and "abc" gives the default. A value beyond the long
     * range makes parseLong throw, and the default is returned.
     */
    public long getConfigValue(String configKey, long defaultValue) {
        long result = defaultValue;
        try {
            if (configHashtable.containsKey(configKey)) {
                if (!BaseClassUtil.isNullOrEmptyString(configHashtable.get(configKey).toString())) {
                    String value = String.valueOf(configHashtable.get(configKey));
                    if (!BaseClassUtil.isNullOrEmptyString(value)
                            && BaseClassUtil.isNum(value)) {
                        result = Long
                                .parseLong(String.valueOf(configHashtable
                                        .get(configKey)));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Because generics are erased, the cast never fails inside this method. clazz is checked only
     * for null and is not used to verify the stored type.
     */
    public <T> T getConfigValue(String configKey, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        T result = null;
        try {
            result = (T) configHashtable.get(configKey);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "" for a missing key. A present value is returned as its String.valueOf text, so a
     * stored UserBean comes back as its toString().
     */
    public String getConfigValue(String configKey) {
        String result = "";
        try {
            if (configHashtable.containsKey(configKey)) {
                result = String.valueOf(configHashtable.get(configKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Clears every entry, including "UserBean", so getUserID then returns 0 and getUserToken
     * returns "".
     */
    public void clear() {
        configHashtable.clear();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_MESSAGE:
                    Toast.makeText(MyApplication.getInstance(),
                            String.valueOf(msg.obj), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SHOW_MESSAGE_AND_VIEW:
                    // The view toast is stored in a field, so each new message replaces the
                    // reference to the previous one.
                    toast = new ToastView(getApplicationContext(), String.valueOf(msg.obj));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setLongTime(1000);
                    toast.show();
                    break;
                case SHOW_MESSAGE_AND_VIEW_INTIME:
                    toast = new ToastView(getApplicationContext(), String.valueOf(msg.obj));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    // arg1 carries the duration set by showMessageAndViewWithHandle.
                    toast.setLongTime(msg.arg1);
                    toast.show();
                    break;
                case RESTART_APP:
                    NavigationController.restartApp(getInstance());
                    break;
            }
        }
    };

    /**
     * Safe to call from worker threads, because the message is delivered on the handler's thread
     * before the Toast is made.
     */
    public void showMessageWithHandle(String msg) {
        handler.obtainMessage(SHOW_MESSAGE, msg).sendToTarget();
    }

    public void showMessageAndViewWithHandle(String msg, int duration) {
        // Travels as arg1; the handler hands it to ToastView.setLongTime (milliseconds).
        handler.obtainMessage(SHOW_MESSAGE_AND_VIEW_INTIME, duration, 0, msg).sendToTarget();
    }

    /**
     * If no map frame was passed to Start, the callback is dropped and never runs. BaseMapCallback
     * acts as the Handler.Callback, so message 0 makes its handleMessage run on the frame's main
     * looper, with the frame already attached.
     */
    public void sendToBaseMapHandle(BaseMapCallback callback) {
        if (arcGISFrame == null) {
            return;
        }
        callback.setArcGISFrame(arcGISFrame);
        final Handler h = new Handler(arcGISFrame.getMainLooper(), callback);
        h.sendEmptyMessage(0);
    }

    /**
     * Removes only the current user's entry from "MyPlanList". With no logged-in user, the key is
     * "0". It then empties "PatrolEquipment", the map tile files and the ACache, and confirms with
     * a toast.
     */
    public void clearCache() {
        SharedPreferences sp = getSharedPreferences("MyPlanList", Activity.MODE_PRIVATE);
        String userId = String.valueOf(MyApplication.getInstance().getUserID());
        if (sp != null && sp.contains(userId)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(userId);
            editor.apply();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("PatrolEquipment", Activity.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().apply();
        }
        FileUtil.clearTileCacheFiles();
        BaseClassUtil.getACache().clear();
        Toast.makeText(getApplicationContext(), "清理完成", Toast.LENGTH_SHORT).show();
    }
}

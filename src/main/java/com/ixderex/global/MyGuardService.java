/*
 * Foreground service that polls the server from a worker thread for as long as it lives. onCreate
 * posts an ongoing notification that opens Login, then starts the worker. After each 10-second
 * sleep, the worker checks the user token and refreshes the pending-task counts through
 * checkNewTip unless stopNewNotice is set. Once onStartCommand has stored a bundle, it also lets
 * checkMainService restart MyMainService with that bundle. A rejected token closes the program and
 * ends the loop, and onDestroy aborts the worker.
 */
package com.ixderex.global;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixderex.AppManager;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.module.gps.GPSTipUtils;
import com.ixderex.module.login.Login;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

public class MyGuardService extends Service {

    private MyBaseThread worker = null;
    boolean isMainAlive = false;
    private Bundle bundle;
    /**
     * It is static, so the last seen total survives re-creation of the service in the same
     * process; because it starts at 0, the first nonzero total raises a tip.
     */
    private static int lastCaseNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        AppManager.addService(this);

        Intent nfIntent = new Intent(MyApplication.getInstance(), Login.class); //点击通知后将要跳转的页面
        nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pi = PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 0, nfIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(pi).setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(false);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText("正在运行");
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        mNotification.tickerText = getString(R.string.app_name) + "正在运行";
        mNotification.tickerView = new RemoteViews(getPackageName(), R.layout.notification_guard);
        startForeground(666, mNotification);
        worker = new MyBaseThread() {
            public void run() {
                while (!isExit) {
                    try {
                        BaseClassUtil.logi(getName(), "守护线程状态：" + worker.getState());
                        // Sleeping first delays the first check by 10 seconds. Abort's interrupt
                        // ends the sleep with an exception, the catch below swallows it, and the
                        // loop then sees isExit set.
                        TimeUnit.SECONDS.sleep(10);
                        String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/AuthenticationServer/token?token=" + MyApplication.getInstance().getUserToken();
                        String res = NetUtil.executeHttpGet(url);
                        // Any non-empty reply containing "false" counts as a rejected token, and
                        // returning ends the loop once the program is closed.
                        if (!TextUtils.isEmpty(res) && res.contains("false")){
                            MyApplication.getInstance().showMessageWithHandle("当前用户已被强制下线，请重新登录");
                            AppManager.finishProgram();
                            return;
                        }
                        if (MyApplication.getInstance().getConfigValue("stopNewNotice", 0L) <= 0L) {
                            checkNewTip();
                        }
                        // bundle stays null until onStartCommand receives extras, so the restart
                        // check is skipped until then.
                        if (bundle != null) {
                            checkMainService();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        worker.start();
        // This overrides the name MyBaseThread.start just gave the anonymous subclass, so the
        // first log line may still show the earlier name.
        worker.setName(this.getClass().getName());
    }

    private void checkNewTip() {
        try {
            ObjectMapper om = new ObjectMapper();
            // 待办数量统计的流程ID
            long flowIds[] = {41010100L, 41050000L};
            int caseNum = 0;
            // Each flow's count is fetched separately; a failed request or a missing count adds
            // nothing, and the next flow is still queried.
            for (long flowId : flowIds){
                try {
                    String serverUrl = ServerConnectConfig.getInstance().getBaseServerPath();
                    String reqUrl = serverUrl + "/Case/FlowServer/instances/tasks/Todo/query?flg=0&pageIndex=1&pageSize=300&order=%u4E0A%u62A5%u65F6%u95F4&desc=true&time=&returnCountOnly=true&keyWord=&flowId=" + flowId + "&" + NetUtil.getToken();
                    String res = NetUtil.executeHttpGet(reqUrl);
                    Map mapData = om.readValue(res, Map.class);
                    int countNum = Integer.valueOf(mapData.get("count").toString());
                    caseNum += countNum;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            MyApplication.getInstance().putConfigValue("tip_MyCaseNum", caseNum);

            // Only growth raises a tip. With a last total of 3, a new total of 5 fires; a new
            // total of 2 stays silent and stores 2, so a later 3 fires again.
            if (caseNum > lastCaseNum) {
                GPSTipUtils.newTip();
            }
            lastCaseNum = caseNum;

            // Counts this user's locally queued reports of one type. The count(*) result has a
            // single row, so the loop just reads it.
            String sql = "select count(*) as c from ReportInBack where userId=" + MyApplication.getInstance().getUserID() + " and type='案件上报'";
            SQLiteDatabase db = DatabaseHelper.getInstance().getSqLiteDatabase();
            Cursor c = db.rawQuery(sql, null);
            int reportCaseNum = 0;
            while (c.moveToNext()) {
                reportCaseNum = c.getInt(0);
            }
            c.close();
            // If the local query throws, the outer catch skips this store, while tip_MyCaseNum
            // above is already saved.
            MyApplication.getInstance().putConfigValue("tip_ReportCaseNum", reportCaseNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent keeps the bundle from an earlier start, so a later start without
            // extras still allows the MAIN service check.
            bundle = intent.getExtras();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from the worker thread, it scans the running services for MyMainService by class name
     * and posts the restart to the main looper. The posted code reads isMainAlive and bundle at
     * the moment it runs.
     */
    public void checkMainService() {
        isMainAlive = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (MyMainService.class.getName().equals(service.service.getClassName())) {
                isMainAlive = true;
            }
        }

        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isMainAlive) {
                        BaseClassUtil.logi(MyGuardService.this, "即将重启后台辅助进程MAIN服务");
                        Intent intent = new Intent(MyGuardService.this, MyMainService.class);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // abort sets isExit and interrupts the sleep, so the loop exits after its current pass.
        worker.abort();
        worker=null;
        super.onDestroy();
    }
}

package com.ixderex.module.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixderex.AppManager;
import com.ixderex.global.MyGuardService;
import com.ixderex.global.MyMainService;
import com.ixderex.module.login.Login;

/**
 * Leaving the app (double back on a home screen) and going back to the log-in screen.
 */
public class NavigationController {

    /**
     * Stops the background services and closes every screen.
     */
    public static void exitApp(Activity activity) {
        stopServices(activity);
        AppManager.finishProgram();
        activity.finish();
    }

    /**
     * Stops the background services, closes every screen and opens Login in a new task.
     */
    public static void restartApp(Context context) {
        stopServices(context);
        AppManager.finishProgram();
        Intent intent = new Intent(context, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The guard service would otherwise keep checking a token that is no longer in use.
     */
    private static void stopServices(Context context) {
        context.stopService(new Intent(context, MyGuardService.class));
        context.stopService(new Intent(context, MyMainService.class));
    }
}

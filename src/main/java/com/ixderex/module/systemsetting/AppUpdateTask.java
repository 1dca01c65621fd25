/*
 * Checks a remote app-check endpoint for a build newer than the one last accepted and offers it to
 * the user. doInBackground fetches and parses the JSON and compares its build version with the one
 * saved under "pgyer_version" in system shared preferences. It returns an AppBean only when they
 * differ; null covers both "no update" and any failure. onSuccess then either shows a toast, only
 * when showTip is on, or shows a dialog whose right button starts the download. The showTip field
 * is set in the background step and read in onSuccess, so the first argument decides whether "no
 * update" is reported.
 */
package com.ixderex.module.systemsetting;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.UpdateManagerListener;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.global.MyBaseTask;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class AppUpdateTask extends MyBaseTask<String, Integer, AppBean> {

    public AppUpdateTask(Context context) {
        super(context);
    }

    /**
     * Stays false unless the first argument is "true" or "1" in any case; "TRUE" turns it on,
     * "yes" does not.
     */
    private boolean showTip = false;

    @Override
    protected AppBean doInBackground(String... args) {
        try {
            if (args != null && args.length > 0) {
                showTip = args[0].equalsIgnoreCase("true")
                        || args[0].equalsIgnoreCase("1");
            }
            String url = "https://www.pgyer.com/apiv2/app/check?_api_key="
                    + context.getString(R.string.api_key) + "&appKey="
                    + context.getString(R.string.app_key);
            String str = NetUtil.executeHttpGet(url);
            // The body is read as an untyped Map, so a network or parse error goes to the catch
            // and yields null.
            Map<?, ?> data = new ObjectMapper().readValue(str, Map.class);
            if (data.get("data") == null)
                return null;
            String buildVersionCode = ((Map<?, ?>) data.get("data")).get("buildBuildVersion")
                    .toString();
            // The default "0" means that before any update is accepted, every remote version
            // except "0" counts as new.
            String pgyer_version = MyApplication.getInstance().getSystemSharedPreferences()
                    .getString("pgyer_version", "0");
            // Plain case-insensitive string equality, not numeric order: remote "11" against
            // stored "12" still counts as an update.
            if (buildVersionCode.equalsIgnoreCase(pgyer_version)) {
                return null;
            } else {
                final AppBean appBean = new AppBean();
                appBean.setVersionCode(buildVersionCode);
                // A missing field here throws on toString and ends in the catch, so no bean is
                // returned.
                appBean.setVersionName(((Map<?, ?>) data.get("data")).get("buildVersion").toString());
                appBean.setReleaseNote(((Map<?, ?>) data.get("data")).get("buildUpdateDescription").toString());
                appBean.setDownloadURL(((Map<?, ?>) data.get("data")).get("downloadURL").toString());
                return appBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors and "up to date" both give null, so with showTip on a failed check still
            // shows the no-update toast.
            return null;
        }
    }

    @Override
    protected void onSuccess(final AppBean appBean) {
        if (appBean == null) {
            if (showTip) {
                Toast.makeText(context, "暂时没有更新", Toast.LENGTH_SHORT).show();
            }
        } else {
            TextView textView = new TextView(context);
            textView.setText(appBean.getReleaseNote());
            OkCancelDialogFragment dialogFragment = new OkCancelDialogFragment("检测到新版本", textView);
            dialogFragment.setRightBottonText("更新");
            dialogFragment.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick(View view) {
                    // The task must be built with a FragmentActivity context, or this cast and the
                    // one below throw ClassCastException.
                    UpdateManagerListener.startDownloadTask(((FragmentActivity) context),
                            appBean.getDownloadURL());
                    // The version is saved only on this button, so cancelling keeps the old value
                    // and the dialog returns on the next check.
                    MyApplication.getInstance().getSystemSharedPreferences().edit()
                            .putString("pgyer_version", appBean.getVersionCode()).apply();
                }
            });
            dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        }
    }
}

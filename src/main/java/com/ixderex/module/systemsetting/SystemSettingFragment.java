/*
 * Shows the signed-in user's name and department, and routes taps on five settings rows to their
 * actions: clearing the application cache, running a history sync task, running an update check,
 * opening the custom settings screen, and, after an OK/cancel confirmation, logging out. The
 * fragment is its own click listener, so onCreateView must register every row and onClick tells
 * the rows apart by view id. Logging out clears the application state before restarting the app.
 */
package com.ixderex.module.systemsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.module.login.UserBean;
import com.ixderex.module.navigation.NavigationController;
import com.ixderex.module.systemsetting.customsetting.CustomSettingActivity;
import com.ixderex.module.systemsetting.task.SyncHistoryTask;

/**
 * 系统设置: clear the cache, sync the history records, check for an update, open the custom
 * settings, log out.
 */
public class SystemSettingFragment extends Fragment implements View.OnClickListener {

    public static SystemSettingFragment newInstance() {
        return new SystemSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_setting, container, false);
        // getUserBean can return null here; the label then shows an empty string instead of
        // dereferencing a missing user.
        UserBean user = MyApplication.getInstance().getUserBean();
        ((TextView) view.findViewById(R.id.tvSettingUser)).setText(
                user == null ? "" : user.TrueName + "  " + user.Department);
        // Each row registered here needs a matching branch in onClick, because a click whose id
        // has no branch does nothing.
        view.findViewById(R.id.tvClearCache).setOnClickListener(this);
        view.findViewById(R.id.tvSyncHistory).setOnClickListener(this);
        view.findViewById(R.id.tvCheckUpdate).setOnClickListener(this);
        view.findViewById(R.id.tvCustomSetting).setOnClickListener(this);
        view.findViewById(R.id.btnLogout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvClearCache) {
            MyApplication.getInstance().clearCache();
        } else if (id == R.id.tvSyncHistory) {
            // A new task object is built for every tap and started through myExecute with no
            // arguments.
            new SyncHistoryTask(getActivity()).myExecute();
        } else if (id == R.id.tvCheckUpdate) {
            // "true": say so when there is no update.
            new AppUpdateTask(getActivity()).myExecute("true");
        } else if (id == R.id.tvCustomSetting) {
            startActivity(new Intent(getActivity(), CustomSettingActivity.class));
        } else if (id == R.id.btnLogout) {
            // Only the right button's listener is set, so logout runs only from that button and
            // any other way out of the dialog keeps the session.
            OkCancelDialogFragment dialog = new OkCancelDialogFragment("确定退出登录吗？");
            dialog.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                @Override
                public void onRightButtonClick(View view) {
                    logout();
                }
            });
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Forgets the user and goes back to Login.
     */
    void logout() {
        // State is cleared before the restart, so the restarted app does not see the old user.
        MyApplication.getInstance().clear();
        NavigationController.restartApp(MyApplication.getInstance());
    }
}

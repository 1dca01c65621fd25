package com.ixderex.module.systemsetting.customsetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixderex.MyApplication;
import com.ixderex.R;

/**
 * 个性化设置: whether MyGuardService polls the to-do counts and tips on new tasks (config
 * "stopNewNotice"). Kept in the "CivSystemSetter" preferences and put into the config table at
 * each log-in.
 */
public class CustomSettingFragment extends Fragment {
    private static final String STOP_NEW_NOTICE = "stopNewNotice";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_setting, container, false);
        CheckBox cbNewTaskNotice = (CheckBox) view.findViewById(R.id.cbNewTaskNotice);
        cbNewTaskNotice.setChecked(MyApplication.getInstance().getConfigValue(STOP_NEW_NOTICE, 0L) <= 0L);
        cbNewTaskNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = isChecked ? "0" : "1";
                getActivity().getSharedPreferences("CivSystemSetter", Context.MODE_PRIVATE).edit()
                        .putString(STOP_NEW_NOTICE, value).apply();
                MyApplication.getInstance().putConfigValue(STOP_NEW_NOTICE, value);
            }
        });
        return view;
    }

    /**
     * Puts the saved settings into the config table; Login calls it once the user is known.
     */
    public static void applySavedSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CivSystemSetter", Context.MODE_PRIVATE);
        MyApplication.getInstance().putConfigValue(STOP_NEW_NOTICE, preferences.getString(STOP_NEW_NOTICE, "0"));
    }
}

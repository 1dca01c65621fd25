package com.ixderex.module.gps;

import android.media.Ringtone;
import android.media.RingtoneManager;

import com.ixderex.MyApplication;

/**
 * Tips for the field worker. newTip tells of new to-do cases: it plays the default notification
 * sound and shows a message. Safe to call from a worker thread.
 */
public class GPSTipUtils {

    public static void newTip() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(MyApplication.getInstance(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().showMessageWithHandle("您有新的待办案件，请及时处理");
    }
}

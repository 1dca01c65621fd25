package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Pgyer UpdateManagerListener (an outside distribution service): the build's
 * download is handed to the system as a VIEW of its URL.
 */
public abstract class UpdateManagerListener {
	public static void startDownloadTask(Activity activity, String downloadUrl) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
	}
}

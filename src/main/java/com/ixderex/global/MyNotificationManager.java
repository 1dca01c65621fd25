/*
 * Posts and cancels notifications through the system notification service reached via the
 * application instance. The auto-numbered notify increments the shared static counter before
 * posting, so with the counter starting at 1000 the first id returned is 1001; synchronized keeps
 * two concurrent auto-numbered calls from taking the same id.
 */
package com.ixderex.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixderex.MyApplication;

public class MyNotificationManager
{
	public static int ID = 1000;

	public synchronized static int notify(Notification notification)
	{
		NotificationManager nm = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(++ID, notification);
		return ID;
	}
	/**
	 * The caller chooses the id here; the shared counter is left untouched, so it can collide with
	 * an auto-numbered id.
	 */
	public synchronized static int notify(int id, Notification notification)
	{
		NotificationManager nm = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
		return id;
	}

	public static void cancelAll()
	{
		NotificationManager nm = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	public static void cancel(int id)
	{
		NotificationManager nm = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
	
}

package com.lvrenyang.myprinter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lvrenyang DrawerService, the service that drives a Bluetooth receipt printer (a
 * device that can't be had). Its static workThread exists without the service being created.
 * connectBt "connects" to any valid Bluetooth address and tells every added handler: 100005 with
 * arg1 1 (connected) or 0, then 100300 (all threads ready). While connected, what the printer would
 * print is appended as UTF-8 lines to the file named by the system property
 * {@code drawerservice.print.file}, else {@code <java.io.tmpdir>/drawerservice-print.txt}: each text
 * (100110) as a line, a bitmap (100108) as "[image WxH]", raw bytes (100100) as GBK text without
 * their ESC/FS commands; alignment, line feeds and the other settings change nothing here.
 */
public class DrawerService extends Service {
	public static final WorkThread workThread = new WorkThread();
	private static final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized void addHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public static synchronized void delHandler(Handler handler) {
		handlers.remove(handler);
	}

	private static synchronized void tell(int what, int arg1) {
		for (Handler h : handlers)
			h.obtainMessage(what, arg1, 0).sendToTarget();
	}

	/** The output file described above. */
	public static File printFile() {
		String path = System.getProperty("drawerservice.print.file");
		return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "drawerservice-print.txt");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class WorkThread {
		private static final Charset GBK = Charset.forName("GBK");
		private boolean connected;

		public boolean isConnected() {
			return connected;
		}

		public void connectBt(String address) {
			connected = address != null && BluetoothAdapter.checkBluetoothAddress(address);
			tell(100005, connected ? 1 : 0);
			tell(100300, 0);
		}

		public void handleCmd(int cmd, Bundle data) {
			if (!connected)
				return;
			switch (cmd) {
			case 100110:
				writeLine(data.getString("strpara1"));
				break;
			case 100108:
				Bitmap bitmap = data.getParcelable("object1");
				writeLine(bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
				break;
			case 100100:
				writeLine(withoutCommands(data.getByteArray("bytespara1"), data.getInt("intpara1"), data.getInt("intpara2")));
				break;
			default:
				break;
			}
		}

		/** Bytes as GBK text, less ESC (0x1b) and FS (0x1c) commands (two bytes; ESC '9' three). */
		private static String withoutCommands(byte[] bytes, int offset, int length) {
			if (bytes == null)
				return "";
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			int end = Math.min(bytes.length, offset + length);
			for (int i = offset; i < end; i++) {
				if (bytes[i] == 0x1b || bytes[i] == 0x1c)
					i += bytes[i] == 0x1b && i + 1 < end && bytes[i + 1] == '9' ? 2 : 1;
				else
					text.write(bytes[i]);
			}
			return new String(text.toByteArray(), GBK);
		}

		/** The text and a line end, unless it ends with one. */
		private static void writeLine(String text) {
			if (text == null)
				return;
			try {
				Writer w = new OutputStreamWriter(new FileOutputStream(printFile(), true), "UTF-8");
				w.write(text.endsWith("\n") ? text : text + "\n");
				w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

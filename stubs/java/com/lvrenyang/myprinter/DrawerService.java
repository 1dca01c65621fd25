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
 * print is appended as UTF-8 text to the file named by the system property
 * {@code drawerservice.print.file}, else {@code <java.io.tmpdir>/drawerservice-print.txt}: text
 * (100110) at its x position (12 dots per half-width character, 24 per other character) on
 * 576-dot lines aligned as last set (100112: 0 left, 1 centre, 2 right), a line feed (100400) ends
 * the line, a bitmap (100108) is written as "[image WxH]", raw bytes (100100, 100304) as GBK text
 * without their ESC/FS commands; character set, right space and line height change nothing here.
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
		private static final int LINE_DOTS = 576;
		private static final Charset GBK = Charset.forName("GBK");
		private boolean connected;
		private final StringBuilder line = new StringBuilder();
		private int lineDots;
		private int align;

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
			StringBuilder out = new StringBuilder();
			switch (cmd) {
			case 100110:
				int x = data.getInt("intpara1");
				if (x > lineDots)
					put(out, spaces((x - lineDots) / 12));
				put(out, data.getString("strpara1"));
				break;
			case 100112:
				align = data.getInt("intpara1");
				break;
			case 100400:
				endLine(out);
				break;
			case 100108:
				Bitmap bitmap = data.getParcelable("object1");
				if (lineDots > 0)
					endLine(out);
				put(out, (bitmap == null ? "[image]" : "[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]") + "\n");
				break;
			case 100100:
			case 100304:
				put(out, withoutCommands(data.getByteArray("bytespara1"), data.getInt("intpara1"), data.getInt("intpara2")));
				break;
			default:
				break;
			}
			if (out.length() > 0)
				write(out.toString());
		}

		/** Adds text to the current line; each newline ends it into out. */
		private void put(StringBuilder out, String text) {
			if (text == null)
				return;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n') {
					endLine(out);
				} else {
					line.append(c);
					lineDots += c < 0x80 ? 12 : 24;
				}
			}
		}

		private void endLine(StringBuilder out) {
			int free = Math.max(0, LINE_DOTS - lineDots) / 12;
			out.append(spaces(align == 1 ? free / 2 : align == 2 ? free : 0)).append(line).append('\n');
			line.setLength(0);
			lineDots = 0;
		}

		private static String spaces(int n) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n; i++)
				sb.append(' ');
			return sb.toString();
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

		private static void write(String text) {
			try {
				Writer w = new OutputStreamWriter(new FileOutputStream(printFile(), true), "UTF-8");
				w.write(text);
				w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

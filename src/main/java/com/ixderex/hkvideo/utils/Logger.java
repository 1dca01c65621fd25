package com.ixderex.hkvideo.utils;

import android.util.Log;

import com.ixderex.common.util.Battle360Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Collects the steps of a video session under a tag (each also goes to logcat), and writeFile()
 * appends what was collected to Log/hkvideo_<tag>.log in the app's folder.
 */
public class Logger {
	private final String tag;
	private final StringBuilder buffer = new StringBuilder();

	public Logger(String tag) {
		this.tag = tag;
	}

	public synchronized void appendLog(Object msg) {
		String text = String.valueOf(msg);
		Log.d(tag, text);
		buffer.append(text).append('\n');
	}

	public synchronized void writeFile() {
		Writer writer = null;
		try {
			File dir = new File(Battle360Util.getFixedPath("Log"));
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(tag, "创建目录[" + dir.getAbsolutePath() + "]失败");
			}
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "hkvideo_" + tag + ".log"), true), "UTF-8");
			writer.write(buffer.toString());
			buffer.setLength(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

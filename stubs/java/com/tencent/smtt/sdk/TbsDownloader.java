package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the Tencent TBS downloader of its document-reader component. The stand-in reader
 * (TbsReaderView) is built in, so there is never anything to download.
 */
public class TbsDownloader {
	public static final boolean DOWNLOAD_OVERSEA_TBS = false;

	public static boolean needDownload(Context context, boolean oversea) {
		return false;
	}

	public static boolean isDownloading() {
		return false;
	}

	public static void startDownload(Context context) {
	}
}

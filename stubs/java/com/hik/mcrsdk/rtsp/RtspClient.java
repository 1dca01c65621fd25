package com.hik.mcrsdk.rtsp;

/**
 * Stand-in for the Hikvision RtspClient (native RTSP streaming of the video SDK). Start-up loads
 * nothing and never throws; the stand-in streams nothing.
 */
public class RtspClient {
	public static boolean initLib() {
		return true;
	}
}

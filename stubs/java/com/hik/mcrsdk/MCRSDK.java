package com.hik.mcrsdk;

/**
 * Stand-in for the Hikvision MCRSDK (native media library of the video SDK; the video platform and
 * its cameras are devices that can't be had). Start-up loads nothing and never throws.
 */
public class MCRSDK {
	private static boolean initialized;
	private static int printLevel;

	public static void init() {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/** Sets the native log level; the callback (may be null) is not used. */
	public static void setPrint(int level, Object callback) {
		printLevel = level;
	}
}

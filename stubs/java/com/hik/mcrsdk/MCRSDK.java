package com.hik.mcrsdk;

/**
 * Stand-in for the Hikvision MCRSDK (native media library of the video SDK; the video platform and
 * its cameras are devices that can't be had). Start-up loads nothing and never throws.
 */
public class MCRSDK {
	public static void init() {
	}

	/** The native log level and its callback (may be null) change nothing here. */
	public static void setPrint(int level, Object callback) {
	}
}

package com.ixderex.hkvideo.data;

/**
 * The video platform address of the current session.
 */
public class Config {
	private static final Config ins = new Config();
	private String serverAddr;

	public static Config getIns() {
		return ins;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}
}

package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK ServerConfig: what getServerConfig learnt of a platform. */
public class ServerConfig {
	String serverAddr;

	public String getServerAddr() {
		return serverAddr;
	}
}

package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK ServInfo: the session a log-in opened. */
public class ServInfo {
	String sessionID;
	String serverAddr;
	String userName;
	String verifCodeKey = "";

	public String getSessionID() {
		return sessionID;
	}

	public String getVerifCodeKey() {
		return verifCodeKey;
	}

	@Override
	public String toString() {
		return "ServInfo{sessionID=" + sessionID + ", serverAddr=" + serverAddr + ", userName=" + userName + "}";
	}
}

package com.hikvision.vmsnetsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Hikvision VMSNetSDK, the client of a video management platform (a device, with
 * its cameras, that can't be had). The stand-in answers only from what it is given: a platform
 * exists once addCamera has named it (its address, account and a camera); log-in succeeds with that
 * address and account and opens a session; the session's resource tree is one top control unit
 * (id "1", parent "0", named after the address) holding the platform's cameras.
 */
public class VMSNetSDK {
	private static final VMSNetSDK INSTANCE = new VMSNetSDK();

	private static class Platform {
		String userName, password;
		final Map<String, CameraInfo> cameras = new LinkedHashMap<String, CameraInfo>();
	}

	private final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private boolean log;

	public static VMSNetSDK getInstance() {
		return INSTANCE;
	}

	public void openLog(boolean enable) {
		log = enable;
	}

	/** Names a platform at serverAddr with its account, and a camera on it. */
	public synchronized void addCamera(String serverAddr, String userName, String password, String cameraId,
			String cameraName) {
		Platform p = platforms.get(serverAddr);
		if (p == null)
			platforms.put(serverAddr, p = new Platform());
		p.userName = userName;
		p.password = password;
		p.cameras.put(cameraId, new CameraInfo(cameraId, cameraName, "1"));
	}

	/** True (new-platform log-in) when a platform is known at the address. */
	public synchronized boolean getServerConfig(String serverAddr, ServerConfig config, boolean unused) {
		if (!platforms.containsKey(serverAddr))
			return false;
		config.serverAddr = serverAddr;
		return true;
	}

	public boolean safeLoginNewPlatform(String serverAddr, String userName, String password, String macAddr,
			int clientType, String port, String verifCode, String verifCodeKey, ServInfo servInfo,
			ServerConfig config) {
		return login(serverAddr, userName, password, macAddr, servInfo, null);
	}

	/** Opens a session (filling servInfo) when the account matches the platform's. */
	public synchronized boolean login(String serverAddr, String userName, String password, String macAddr,
			ServInfo servInfo, String domainAddress) {
		Platform p = platforms.get(serverAddr);
		if (p == null || userName == null || !userName.equals(p.userName) || password == null
				|| !password.equals(p.password))
			return false;
		servInfo.sessionID = UUID.randomUUID().toString();
		servInfo.serverAddr = serverAddr;
		servInfo.userName = userName;
		sessions.put(servInfo.sessionID, serverAddr);
		return true;
	}

	/** The control units under parentId (0: the top one) of the session's platform. */
	public synchronized List<ControlUnitInfo> getControlUnitList(String sessionID, int parentId) {
		String addr = sessions.get(sessionID);
		if (addr == null || parentId != 0)
			return Collections.emptyList();
		return Collections.singletonList(new ControlUnitInfo("1", "0", addr));
	}

	/** The cameras in control unit controlUnitId of the session's platform. */
	public synchronized List<CameraInfo> getCameraList(String sessionID, int controlUnitId) {
		String addr = sessions.get(sessionID);
		if (addr == null || controlUnitId != 1)
			return Collections.emptyList();
		return new ArrayList<CameraInfo>(platforms.get(addr).cameras.values());
	}
}

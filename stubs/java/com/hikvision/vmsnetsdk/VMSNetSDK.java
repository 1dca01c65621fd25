package com.hikvision.vmsnetsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hikvision VMSNetSDK, the client of a video management platform (a device, with
 * its cameras, that can't be had). It asks the platform at the address it is given, over plain
 * HTTP GET: {@code <address>/vms/login} (userName, password) opens a session; then
 * {@code /vms/controlUnits} (sessionId, parentId; 0 for the top) and {@code /vms/cameras}
 * (sessionId, controlUnitId) list the session's resource tree as JSON arrays. The replacement
 * server answers these from its seeded cameras. A platform that can't be reached or refuses reads
 * as a failed log-in or an empty list.
 */
public class VMSNetSDK {
	private static final VMSNetSDK INSTANCE = new VMSNetSDK();

	/** session id -> the address of its platform */
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private boolean log;

	public static VMSNetSDK getInstance() {
		return INSTANCE;
	}

	public void openLog(boolean enable) {
		log = enable;
	}

	/** True: every platform here takes the new-platform log-in. */
	public boolean getServerConfig(String serverAddr, ServerConfig config, boolean unused) {
		return true;
	}

	public boolean safeLoginNewPlatform(String serverAddr, String userName, String password, String macAddr,
			int clientType, String port, String verifCode, String verifCodeKey, ServInfo servInfo,
			ServerConfig config) {
		return login(serverAddr, userName, password, macAddr, servInfo, null);
	}

	/** Opens a session on the platform (filling servInfo) when it takes the account. */
	public boolean login(String serverAddr, String userName, String password, String macAddr,
			ServInfo servInfo, String domainAddress) {
		try {
			JSONObject o = new JSONObject(get(serverAddr, "/vms/login", "userName", userName, "password", password));
			servInfo.sessionID = o.getString("sessionId");
			servInfo.serverAddr = serverAddr;
			servInfo.userName = userName;
			synchronized (sessions) {
				sessions.put(servInfo.sessionID, serverAddr);
			}
			return true;
		} catch (Exception e) {
			failed(e);
			return false;
		}
	}

	/** The control units under parentId (0: the top ones) of the session's platform. */
	public List<ControlUnitInfo> getControlUnitList(String sessionID, int parentId) {
		List<ControlUnitInfo> out = new ArrayList<ControlUnitInfo>();
		try {
			JSONArray a = new JSONArray(get(platform(sessionID), "/vms/controlUnits", "sessionId", sessionID,
					"parentId", String.valueOf(parentId)));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				out.add(new ControlUnitInfo(o.getString("id"), o.getString("parentId"), o.getString("name")));
			}
		} catch (Exception e) {
			failed(e);
		}
		return out;
	}

	/** The cameras in control unit controlUnitId of the session's platform. */
	public List<CameraInfo> getCameraList(String sessionID, int controlUnitId) {
		List<CameraInfo> out = new ArrayList<CameraInfo>();
		try {
			JSONArray a = new JSONArray(get(platform(sessionID), "/vms/cameras", "sessionId", sessionID,
					"controlUnitId", String.valueOf(controlUnitId)));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				out.add(new CameraInfo(o.getString("id"), o.getString("name")));
			}
		} catch (Exception e) {
			failed(e);
		}
		return out;
	}

	private String platform(String sessionID) throws IOException {
		synchronized (sessions) {
			String addr = sessions.get(sessionID);
			if (addr == null)
				throw new IOException("no session " + sessionID);
			return addr;
		}
	}

	private void failed(Exception e) {
		if (log)
			System.err.println("VMSNetSDK: " + e);
	}

	/** GETs address + path with the (name, value) pairs as its query; an error status throws. */
	private static String get(String address, String path, String... params) throws IOException {
		StringBuilder url = new StringBuilder(address).append(path);
		for (int i = 0; i + 1 < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		try {
			int code = c.getResponseCode();
			if (code >= 400)
				throw new IOException("HTTP " + code + " from " + address + path);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}

package com.ixderex.hkvideo.resource;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.ixderex.hkvideo.callback.MsgCallback;
import com.ixderex.hkvideo.data.Config;
import com.ixderex.hkvideo.data.TempData;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the logged-in video platform (Config's address, TempData's session) for its resource tree
 * and hands each answer to the callback, on the calling thread, before reqResList returns:
 * type 3 (root) gives the top control units; type 1 (a control unit) gives that unit's child
 * units, then its cameras. Empty or failed answers are not reported.
 */
public class ResourceControl {
	/** A control unit's children. */
	public static final int RES_TYPE_CTRL_UNIT = 1;
	/** The top of the tree. */
	public static final int RES_TYPE_ROOT = 3;

	public static final int MSG_CTRL_UNIT_LIST = 1;
	public static final int MSG_CAMERA_LIST = 2;

	private static final int NUM_PER_ONCE = 1000;

	private MsgCallback callback;

	public void setCallback(MsgCallback callback) {
		this.callback = callback;
	}

	public void reqResList(int pResType, int pId) {
		ServInfo servInfo = TempData.getIns().getLoginData();
		String servAddr = Config.getIns().getServerAddr();
		String sessionID = servInfo == null ? null : servInfo.getSessionID();
		VMSNetSDK sdk = VMSNetSDK.getInstance();
		String unitID = pResType == RES_TYPE_ROOT ? "0" : String.valueOf(pId);

		List<ControlUnitInfo> units = new ArrayList<ControlUnitInfo>();
		if (sdk.getControlUnitList(servAddr, sessionID, unitID, NUM_PER_ONCE, 1, units)) {
			send(MSG_CTRL_UNIT_LIST, units);
		}
		if (pResType == RES_TYPE_CTRL_UNIT) {
			List<CameraInfo> cameras = new ArrayList<CameraInfo>();
			if (sdk.getCameraListFromCtrlUnit(servAddr, sessionID, unitID, NUM_PER_ONCE, 1, cameras)) {
				send(MSG_CAMERA_LIST, cameras);
			}
		}
	}

	private void send(int msgType, List<?> list) {
		if (callback != null && !list.isEmpty()) {
			callback.onMsg(msgType, list);
		}
	}
}

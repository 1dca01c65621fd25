package com.ixderex.hkvideo.resource;

import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.ixderex.hkvideo.callback.MsgCallback;
import com.ixderex.hkvideo.data.TempData;

import java.util.List;

/**
 * Asks the logged-in video platform (TempData's session) for its resource tree and hands each
 * answer to the callback, on the calling thread, before reqResList returns: type 3 (root) gives
 * the top control units; type 1 (a control unit) gives that unit's child units, then its
 * cameras. Empty answers are not reported.
 */
public class ResourceControl {
	/** A control unit's children. */
	public static final int RES_TYPE_CTRL_UNIT = 1;
	/** The top of the tree. */
	public static final int RES_TYPE_ROOT = 3;

	public static final int MSG_CTRL_UNIT_LIST = 1;
	public static final int MSG_CAMERA_LIST = 2;

	private MsgCallback callback;

	public void setCallback(MsgCallback callback) {
		this.callback = callback;
	}

	public void reqResList(int pResType, int pId) {
		ServInfo servInfo = TempData.getIns().getLoginData();
		if (servInfo == null) {
			return;
		}
		VMSNetSDK sdk = VMSNetSDK.getInstance();
		int unitId = pResType == RES_TYPE_ROOT ? 0 : pId;
		send(MSG_CTRL_UNIT_LIST, sdk.getControlUnitList(servInfo.getSessionID(), unitId));
		if (pResType == RES_TYPE_CTRL_UNIT) {
			send(MSG_CAMERA_LIST, sdk.getCameraList(servInfo.getSessionID(), unitId));
		}
	}

	private void send(int msgType, List<?> list) {
		if (callback != null && list != null && !list.isEmpty()) {
			callback.onMsg(msgType, list);
		}
	}
}

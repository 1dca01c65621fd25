package com.ixderex.hkvideo.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;

/**
 * What the video session keeps between steps: the login answer of the platform and the chosen
 * camera. getInstance() and getIns() hand out the same object.
 */
public class TempData {
	private static final TempData ins = new TempData();
	private ServInfo loginData;
	private CameraInfo cameraInfo;

	public static TempData getInstance() {
		return ins;
	}

	public static TempData getIns() {
		return ins;
	}

	public ServInfo getLoginData() {
		return loginData;
	}

	public void setLoginData(ServInfo loginData) {
		this.loginData = loginData;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
}

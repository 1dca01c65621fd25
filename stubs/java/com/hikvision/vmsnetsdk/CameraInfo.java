package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK CameraInfo: a camera of the platform. */
public class CameraInfo {
	private final String id;
	private final String name;
	private final String controlUnitID;

	public CameraInfo(String id, String name, String controlUnitID) {
		this.id = id;
		this.name = name;
		this.controlUnitID = controlUnitID;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getControlUnitID() {
		return controlUnitID;
	}

	@Override
	public String toString() {
		return "CameraInfo{" + id + ", " + name + "}";
	}
}

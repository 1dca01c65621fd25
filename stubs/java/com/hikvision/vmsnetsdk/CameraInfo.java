package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK CameraInfo: a camera of the platform. */
public class CameraInfo {
	private final String id;
	private final String name;

	public CameraInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "CameraInfo{" + id + ", " + name + "}";
	}
}

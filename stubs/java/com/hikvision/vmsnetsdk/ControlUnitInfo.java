package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK ControlUnitInfo: a node of the platform's resource tree. */
public class ControlUnitInfo {
	private final String controlUnitID;
	private final String parentID;
	private final String name;

	public ControlUnitInfo(String controlUnitID, String parentID, String name) {
		this.controlUnitID = controlUnitID;
		this.parentID = parentID;
		this.name = name;
	}

	public String getControlUnitID() {
		return controlUnitID;
	}

	public String getParentID() {
		return parentID;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "ControlUnitInfo{" + controlUnitID + ", parent " + parentID + ", " + name + "}";
	}
}

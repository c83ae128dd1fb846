// Stand-in for the engine's viewer of a publish in an import package, with the viewer's name.
package com.kingdee.abi.publish.model;

public class PermissionObject {
	private PermissionInfo permissionInfo;

	private String viewerName;

	public PermissionInfo getPermissionInfo() {
		return permissionInfo;
	}

	public String getViewerName() {
		return viewerName;
	}
}

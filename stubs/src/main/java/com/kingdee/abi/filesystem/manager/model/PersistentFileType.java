// Stand-in for the engine's kinds of persistent file.
package com.kingdee.abi.filesystem.manager.model;

public enum PersistentFileType implements AbstractFileType {
	CARD_THUMBNAIL, LAPP_THUMBNAIL, PUBLISH_DATA, DASHBOARD_MODEL, WORKBENCH_THUMBNAIL, EMBEDDED_PUB_QS
}

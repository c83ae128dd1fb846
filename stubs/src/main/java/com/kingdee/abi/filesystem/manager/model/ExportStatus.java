// Stand-in for the engine's states of a background export, kept in the session under keys made from the export's key.
package com.kingdee.abi.filesystem.manager.model;

public enum ExportStatus {
	EXPORTING, FINISH, EXCEPTION;

	public static String getExportStatusKey(String key) {
		return "export_status_" + key;
	}

	public static String getExportErrorCodeKey(String key) {
		return "export_error_code_" + key;
	}

	public static String getExportErrorMessageKey(String key) {
		return "export_error_message_" + key;
	}
}

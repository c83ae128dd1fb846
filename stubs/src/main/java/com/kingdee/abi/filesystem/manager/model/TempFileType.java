// Stand-in for the engine's kinds of temporary file.
package com.kingdee.abi.filesystem.manager.model;

public enum TempFileType implements AbstractFileType {
	UPLOAD, EXPORT, DS_CACHE, TEMP_QS, EXHIBITION, TEST
}

// Stand-in for the engine's sources whose data is an uploaded file: the file's URL.
package com.kingdee.abi.data.model.designtime.source;

public interface IFileSavable {
	String getFileUrl();
}

// Stand-in for the engine's write access to a file: whether it exists, deleting it.
package com.kingdee.abi.filesystem.manager.api;

public interface IFileUpdater {
	boolean exists();

	void delete();
}

// Stand-in for the engine's write access to a file that exists: deleting it.
package com.kingdee.abi.filesystem.manager.api;

public interface IFileUpdater {
	void delete();
}

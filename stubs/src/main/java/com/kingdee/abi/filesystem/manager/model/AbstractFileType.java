// Stand-in for the engine's kinds of file.
package com.kingdee.abi.filesystem.manager.model;

public interface AbstractFileType {
}

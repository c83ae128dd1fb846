// Stand-in for the engine's theme management; copies collect how to undo the files they wrote.
package com.kingdee.abi.manage.domain;

public abstract class AbstractThemeManageDomain {
	public interface IFileRollback {
	}
}

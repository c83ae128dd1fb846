// Stand-in for the engine's result of taking a resource lock.
package com.kingdee.abi.common.lock.model;

public class ResourceLockResult {
	private final boolean successed;

	public ResourceLockResult(boolean successed) {
		this.successed = successed;
	}

	public boolean isSuccessed() {
		return successed;
	}
}

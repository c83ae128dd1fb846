// Stand-in for the engine's named lock.
package com.kingdee.abi.common.lock;

public interface ILock {
	boolean tryLock();

	boolean tryLock(long waitMillis) throws InterruptedException;

	void unlock();
}

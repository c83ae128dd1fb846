// Stand-in for the engine's named lock.
package com.kingdee.abi.common.lock;

public interface ILock {
	void lock() throws InterruptedException;

	boolean tryLock();

	boolean tryLock(long waitMillis) throws InterruptedException;

	void unlock();
}

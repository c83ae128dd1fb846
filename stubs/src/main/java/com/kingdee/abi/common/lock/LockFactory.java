// Stand-in for the engine's lock factory: one reentrant lock per name in this process; unlock by a non-holder throws.
package com.kingdee.abi.common.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LockFactory {
	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

	public static ILock createLock(String name) {
		ReentrantLock lock = LOCKS.computeIfAbsent(name, key -> new ReentrantLock());
		return new ILock() {
			@Override
			public void lock() throws InterruptedException {
				lock.lockInterruptibly();
			}

			@Override
			public boolean tryLock() {
				return lock.tryLock();
			}

			@Override
			public boolean tryLock(long waitMillis) throws InterruptedException {
				return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
			}

			@Override
			public void unlock() {
				lock.unlock();
			}
		};
	}
}

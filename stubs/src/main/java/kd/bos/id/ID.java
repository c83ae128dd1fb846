// Stand-in for the platform's id generator: increasing long ids, seeded from the clock.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

	public static long genLongId() {
		return NEXT.incrementAndGet();
	}
}

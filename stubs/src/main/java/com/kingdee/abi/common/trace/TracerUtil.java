// Stand-in for the engine's tracer: a closed span is written to the log.
package com.kingdee.abi.common.trace;

import com.kingdee.abi.util.LogUtil;

public class TracerUtil {
	public static TraceSpan create(String name) {
		return new TraceSpan(name);
	}

	public static void close(TraceSpan span) {
		if (span != null) {
			LogUtil.info("trace " + span);
		}
	}
}

// Stand-in for the engine's tracer: a closed span is written to the log; the spans created on a thread since its root
// spans were last taken are its root spans.
package com.kingdee.abi.common.trace;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.util.LogUtil;

public class TracerUtil {
	private static final ThreadLocal<List<TraceSpan>> ROOT_SPANS = ThreadLocal.withInitial(ArrayList::new);

	public static TraceSpan create(String name) {
		TraceSpan span = new TraceSpan(name);
		ROOT_SPANS.get().add(span);
		return span;
	}

	public static void close(TraceSpan span) {
		if (span != null) {
			LogUtil.info("trace " + span);
		}
	}

	public static List<TraceSpan> getRootTraceSpans() {
		List<TraceSpan> spans = ROOT_SPANS.get();
		ROOT_SPANS.remove();
		return spans;
	}
}

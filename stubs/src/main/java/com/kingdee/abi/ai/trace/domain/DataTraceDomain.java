// Stand-in for the engine's data tracing: finds the target in the context (the answer text) and gives the sentence
// that holds it.
package com.kingdee.abi.ai.trace.domain;

import com.kingdee.abi.ai.trace.model.DataTraceInfo;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.util.StringUtils;

public class DataTraceDomain {
	public DataTraceDomain(IDBExecutor dbExecutor) {
	}

	public DataTraceInfo trace(String sessionId, String context, String target, boolean forceRefresh) {
		if (StringUtils.isEmpty(target)) {
			throw new IllegalArgumentException("target is required");
		}
		int offset = context == null ? -1 : context.indexOf(target);
		if (offset < 0) {
			return new DataTraceInfo(sessionId, target, offset, null);
		}
		int start = offset;
		while (start > 0 && "。.!?！？\n".indexOf(context.charAt(start - 1)) < 0) {
			start--;
		}
		int end = offset + target.length();
		while (end < context.length() && "。.!?！？\n".indexOf(context.charAt(end)) < 0) {
			end++;
		}
		return new DataTraceInfo(sessionId, target, offset, context.substring(start, Math.min(end + 1, context.length())).trim());
	}
}

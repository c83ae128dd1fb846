// Stand-in for the engine's trace of a target text in an answer: TEXT with where it stands and the sentence around
// it, or NONE when the answer does not hold it.
package com.kingdee.abi.ai.trace.model;

public class DataTraceInfo {
	private final String sessionId;

	private final String target;

	private final String traceType;

	private final int offset;

	private final String sentence;

	public DataTraceInfo(String sessionId, String target, int offset, String sentence) {
		this.sessionId = sessionId;
		this.target = target;
		this.traceType = offset < 0 ? "NONE" : "TEXT";
		this.offset = offset;
		this.sentence = sentence;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTarget() {
		return target;
	}

	public String getTraceType() {
		return traceType;
	}

	public int getOffset() {
		return offset;
	}

	public String getSentence() {
		return sentence;
	}

	@Override
	public String toString() {
		return traceType;
	}
}

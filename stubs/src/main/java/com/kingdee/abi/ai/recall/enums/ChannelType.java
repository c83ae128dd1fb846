// Stand-in for the engine's AI channels: the module's own agent chat (ABI) and the work assistant (KWORK); a request's
// name is read without regard to case, and none means ABI.
package com.kingdee.abi.ai.recall.enums;

public enum ChannelType {
	ABI, KWORK;

	public static ChannelType fromString(String name) {
		return name == null || name.isEmpty() ? ABI : valueOf(name.toUpperCase());
	}
}

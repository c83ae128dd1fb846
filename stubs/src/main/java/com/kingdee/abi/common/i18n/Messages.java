// Stand-in for the engine's message resources: the resource projects texts belong to.
package com.kingdee.abi.common.i18n;

public class Messages {
	public enum ProjectName {
		MSERVICE_ABI
	}
}

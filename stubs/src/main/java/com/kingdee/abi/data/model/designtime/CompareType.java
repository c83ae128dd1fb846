// Stand-in for the engine's kinds of filter value: appointed (typed) or raw text.
package com.kingdee.abi.data.model.designtime;

public enum CompareType {
	APPOINTED, RAW
}

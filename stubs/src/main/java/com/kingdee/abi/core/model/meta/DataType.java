// Stand-in for the engine's data types of analysis fields.
package com.kingdee.abi.core.model.meta;

public enum DataType {
	STRING, NUMBER, DATE
}

// Stand-in for the engine's design-time data types.
package com.kingdee.abi.data.model.designtime;

public enum DesigningDataType {
	STRING, NUMBER, DATETIME
}

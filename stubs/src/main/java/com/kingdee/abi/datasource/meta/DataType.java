// Stand-in for the engine's data types of a data-source field.
package com.kingdee.abi.datasource.meta;

public enum DataType {
	STRING, INT, NUMBER, DATE, BOOLEAN
}

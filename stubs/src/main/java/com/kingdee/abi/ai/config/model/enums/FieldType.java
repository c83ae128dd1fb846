// Stand-in for the engine's kinds of fields in a table's AI configuration.
package com.kingdee.abi.ai.config.model.enums;

public enum FieldType {
	TEXT, NUMERIC, DATE
}

// Stand-in for the engine's AI recall kinds.
package com.kingdee.abi.ai.recall.enums;

public enum RecallQueryType {
	ALL, DIMENSION_FIELD, MEASURE_FIELD, DIMENSION_MEMBER
}

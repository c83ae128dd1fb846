// Stand-in for the engine's AI data-source kinds: the module's own subjects, and the data centre's catalogue.
package com.kingdee.abi.ai.recall.enums;

public enum DataSourceType {
	ABI, DC
}

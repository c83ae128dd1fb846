// Stand-in for the engine's scenes in which a table is used.
package com.kingdee.abi.api.customtable.model;

public enum Scene {
	SUBJECT
}

// Stand-in for the engine's operation-log actions.
package com.kingdee.abi.oplog.model;

public enum OpLogActionType {
	NEW, EDIT, DELETE
}

// Stand-in for the engine's system variables of a user.
package com.kingdee.abi.common.systemvar;

public enum SystemVarType {
	ORG_NAME, USER_NAME, ORG_ID, DEPARTMENT_IDS
}

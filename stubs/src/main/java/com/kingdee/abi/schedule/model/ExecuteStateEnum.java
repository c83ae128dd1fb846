// Stand-in for the engine's outcomes of a scheduled run.
package com.kingdee.abi.schedule.model;

public enum ExecuteStateEnum {
	SUCCESS, EXCEPTION, NOFILESTORAGE, WARNINGRULE_UNMATCHED, PUSH_PART_ERROR, SCHEDULE_ALREADY_EXECUTING, NO_LICENSE, RUN_EMPTY
}

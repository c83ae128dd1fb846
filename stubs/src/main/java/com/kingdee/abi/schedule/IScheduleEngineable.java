// Stand-in for the engine's injection interface for the schedule engine.
package com.kingdee.abi.schedule;

public interface IScheduleEngineable {
	void setScheduleEngine(IScheduleEngine scheduleEngine);
}

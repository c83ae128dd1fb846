// Stand-in for the engine's schedule engine; the module's services only hand it on.
package com.kingdee.abi.schedule;

public interface IScheduleEngine {
}

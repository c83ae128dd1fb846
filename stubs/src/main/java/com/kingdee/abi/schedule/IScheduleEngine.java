// Stand-in for the engine's schedule engine; the module's services only hand it on (the card jobs schedule nothing).
package com.kingdee.abi.schedule;

public interface IScheduleEngine {
}

/*
 * Default AppMenuManageDomainStrategy. It reports the interface's class name as its id and creates
 * an AppMenuManageDomain on each request.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.schedule.IScheduleEngine;

import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuManageDomainStrategy;
import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;

public class AppMenuManageDomainStrategy implements IAppMenuManageDomainStrategy {
  public String getId() { return IAppMenuManageDomainStrategy.class.getName(); }

  /**
   * Nothing is cached: every call returns a new domain built from exactly the four arguments
   * passed.
   */
  public AppMenuManageDomain getAppMenuManageDomain(UserContext ctx,ITransactionManagement tm,IDBExecutor executor, IScheduleEngine scheduleEngine) {
    return new AppMenuManageDomain(ctx, tm, executor, scheduleEngine);
  }
}

/*
 * Strategy contract for getting an AppMenuManageDomain built from the caller's user context,
 * transaction manager, database executor and schedule engine, behind ICustomStrategy.
 */
package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.schedule.IScheduleEngine;

import kd.bos.mservice.abi.publish.appmenu.domain.AppMenuManageDomain;

public interface IAppMenuManageDomainStrategy extends ICustomStrategy {
  AppMenuManageDomain getAppMenuManageDomain(UserContext paramUserContext,ITransactionManagement paramITransactionManagement,   IDBExecutor paramIDBExecuto,IScheduleEngine paramIScheduleEngine);
}

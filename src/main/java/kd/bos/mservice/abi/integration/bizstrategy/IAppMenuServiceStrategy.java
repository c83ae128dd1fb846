/*
 * Strategy contract that supplies an AppMenuService through ICustomStrategy.
 */
package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import kd.bos.mservice.abi.publish.appmenu.AppMenuService;

public interface IAppMenuServiceStrategy extends ICustomStrategy {
  AppMenuService getAppMenuService();
}

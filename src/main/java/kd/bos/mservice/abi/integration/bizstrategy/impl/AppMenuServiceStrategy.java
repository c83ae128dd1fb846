/*
 * Default AppMenuServiceStrategy, with the interface's class name as its id, returning a new
 * AppMenuService on every call.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuServiceStrategy;
import kd.bos.mservice.abi.publish.appmenu.AppMenuService;

public class AppMenuServiceStrategy implements IAppMenuServiceStrategy {
  public String getId() { return IAppMenuServiceStrategy.class.getName(); }

  public AppMenuService getAppMenuService() {
    return new AppMenuService();
  }
}

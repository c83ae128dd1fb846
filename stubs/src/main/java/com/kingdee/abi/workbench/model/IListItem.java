// Stand-in for the engine's item of a list the workbench shows (a metric system).
package com.kingdee.abi.workbench.model;

public interface IListItem {
}

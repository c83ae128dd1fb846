// Stand-in for the engine's model of a dashboard being imported.
package com.kingdee.abi.manage.imexport.model.runtime;

public class DashboardImportModel {
}

// Stand-in for the engine's import of a dashboard publication.
package com.kingdee.abi.manage.imexport.model.runtime;

public class DashboardPublishImportModel extends AbstractPublishImportModel {
}

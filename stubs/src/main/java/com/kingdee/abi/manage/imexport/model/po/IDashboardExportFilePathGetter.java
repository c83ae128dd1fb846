// Stand-in for the engine's names of a dashboard publication's files in an export package.
package com.kingdee.abi.manage.imexport.model.po;

public interface IDashboardExportFilePathGetter {
	String getDsbModelPath(String publishPrefixPath);
}

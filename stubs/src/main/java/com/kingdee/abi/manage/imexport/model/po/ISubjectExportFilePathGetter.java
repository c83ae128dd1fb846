// Stand-in for the engine's names of a subject publication's files in an export package.
package com.kingdee.abi.manage.imexport.model.po;

public interface ISubjectExportFilePathGetter {
	String getSchemaPropertyFilePathInZip(String publishPrefixPath);
}

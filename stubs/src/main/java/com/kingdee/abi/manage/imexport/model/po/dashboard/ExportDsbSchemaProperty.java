// Stand-in for the engine's exported property file of a dashboard schema.
package com.kingdee.abi.manage.imexport.model.po.dashboard;

public class ExportDsbSchemaProperty {
}

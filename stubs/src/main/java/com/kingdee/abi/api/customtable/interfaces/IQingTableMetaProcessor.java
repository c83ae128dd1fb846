// Stand-in for the engine's extension that adjusts a table's metadata before it is modelled.
package com.kingdee.abi.api.customtable.interfaces;

import com.kingdee.abi.api.customtable.model.TableMetaObject;

public interface IQingTableMetaProcessor {
	void processTableMeta(TableMetaObject tableMetaObject);

	void dispose();
}

// Stand-in for the engine's table metadata handed to metadata extensions: the platform's analysis metadata and its key.
package com.kingdee.abi.api.customtable.model;

import kd.bos.entity.qing.QingMeta;

public class TableMetaObject {
	public TableMetaObject(QingMeta qingMeta, TableMetaKey metaKey) {
	}
}

/*
 * Contract for turning one metadata field into view items inside a shared builder context.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import kd.bos.entity.qing.Field;

public interface IMetaViewItemHandler {

	void addViewItem(ViewItemBuilderContext context, Field field);

}

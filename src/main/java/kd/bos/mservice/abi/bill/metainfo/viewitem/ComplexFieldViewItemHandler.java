/*
 * Unpacks a composite field and sends each inner field to the handler registered for its exact
 * class, so a nested composite field recurses through the same dispatch.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import java.util.List;

import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;

public class ComplexFieldViewItemHandler implements IMetaViewItemHandler{

	/**
	 * 复合字段，逐个交给内部字段对应的处理器
	 */
	@Override
	public void addViewItem(ViewItemBuilderContext context, Field currentField) {
		ComplexField complexField = (ComplexField)currentField;
		List<Field> innerFields = complexField.getInnerFields();
		for(Field innerField : innerFields){
			IMetaViewItemHandler viewItemHandler = ViewItemHandlerFactory.getViewItemHandler(innerField);
			// Inner fields of an unregistered class are skipped.
			if(null != viewItemHandler){
				viewItemHandler.addViewItem(context, innerField);
			}
		}
	}

}

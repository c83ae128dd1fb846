/*
 * Builds a separate sub-view for a flex field instead of writing into the context's shared type
 * lists. It creates a sub-view from the field's row key and alias and attaches it under the
 * context's sub-view. It then turns every related property of each inner field into a field item,
 * ordered with dates first, then strings, then numbers.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;

public class FlexFieldViewItemHandler implements IMetaViewItemHandler {

	@Override
	public void addViewItem(ViewItemBuilderContext context, Field currentField) {
		FlexField flexField = (FlexField)currentField;
		DSMetaEntitySubView subView = new DSMetaEntitySubView(flexField.getRowKey(),flexField.getAlias(),1);
		context.getSubView().addSubView(subView);
		List<Field> innerFields = flexField.getFields();
		List<AbstractDSViewItem> dateSubViewItems = new ArrayList<AbstractDSViewItem>();
		List<AbstractDSViewItem> stringSubViewItems = new ArrayList<AbstractDSViewItem>();
		List<AbstractDSViewItem> numberSubViewItems = new ArrayList<AbstractDSViewItem>();
		List<AbstractDSViewItem> dSMetaFieldItemList = new ArrayList<AbstractDSViewItem>();
		for (Field child : innerFields) {
			// Properties are read from each inner field's custom info under flexRefProps rather
			// than from the field itself.
			List<Property> relatedRefProps  = (List<Property>) child.getCustomInfo("flexRefProps");
			//处理所有属性
			for(Property property: relatedRefProps){
				DesigningDataType dataType = property.getDataType();
				// Property types other than string, number and datetime produce no item.
				switch (dataType) {
				case STRING:
					stringSubViewItems.add(new DSMetaFieldItem(property.getName()));
		        	break;
		        case NUMBER:
		        	numberSubViewItems.add(new DSMetaFieldItem(property.getName()));
		        	break;
		        case DATETIME:
		        	dateSubViewItems.add(new DSMetaFieldItem(property.getName()));
		        	break;
				}
			}
		}
		// Within each bucket, items keep the order in which their properties were met across inner
		// fields.
		dSMetaFieldItemList.addAll(dateSubViewItems);
		dSMetaFieldItemList.addAll(stringSubViewItems);
		dSMetaFieldItemList.addAll(numberSubViewItems);
		subView.addAllViewItem(dSMetaFieldItemList);
	}

}

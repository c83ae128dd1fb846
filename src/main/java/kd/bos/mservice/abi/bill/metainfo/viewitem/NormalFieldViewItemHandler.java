/*
 * Classifies a plain field by its numeric Qing type and appends one field item to the date, string
 * or number list held by the context. The item is named by looking up the field's key in the
 * context's name map.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;

import java.util.List;
import java.util.Map;

import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;

public class NormalFieldViewItemHandler implements IMetaViewItemHandler {

	@Override
	public void addViewItem(ViewItemBuilderContext context, Field field) {
		Map<String, String> orginalAndPureNameMap = context.getOrginalAndPureNameMap();
		int fieldType = field.getFieldType();
        QingFieldType qingFieldType = QingFieldType.valueOfNumber(fieldType);
        List<AbstractDSViewItem> dateSubViewItems = context.getDateSubViewItems();
		List<AbstractDSViewItem> stringSubViewItems = context.getStringSubViewItems();
		List<AbstractDSViewItem> numberSubViewItems = context.getNumberSubViewItems();
        switch (qingFieldType) {
        case Date:
        case DateTime:
        	// The item name is the map value for the field key, so a key missing from the map
        	// yields an item with a null name.
        	dateSubViewItems.add(new DSMetaFieldItem(orginalAndPureNameMap.get(field.getKey())));
            break;
        case String:
        // Boolean fields are grouped with strings.
        case Boolean:
        	stringSubViewItems.add(new DSMetaFieldItem(orginalAndPureNameMap.get(field.getKey())));
            break;
        case Number:
        case Int:
        	numberSubViewItems.add(new DSMetaFieldItem(orginalAndPureNameMap.get(field.getKey())));
            break;
        // Types not listed here add no item to any list.
        default:
        	break;
        }
	}

}

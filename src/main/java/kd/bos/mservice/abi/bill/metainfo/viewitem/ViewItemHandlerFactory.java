/*
 * Maps field classes to single shared handler instances and returns the one for a field's runtime
 * class.
 */
package kd.bos.mservice.abi.bill.metainfo.viewitem;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;

public class ViewItemHandlerFactory {
	private static Map<Class, IMetaViewItemHandler> handlerMap = new HashMap<Class, IMetaViewItemHandler>();

	static {
		handlerMap.put(FlexField.class, new FlexFieldViewItemHandler());
		handlerMap.put(Field.class, new NormalFieldViewItemHandler());
		handlerMap.put(ComplexField.class, new ComplexFieldViewItemHandler());
	}

	public static IMetaViewItemHandler getViewItemHandler(Field field) {
		// Lookup uses the exact runtime class, not inheritance, so a field class without its own
		// entry gets null.
		return handlerMap.get(field.getClass());
	}

}

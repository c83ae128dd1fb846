/*
 * Asks the form service of an app for the fields of a bill entity and its entry entities, and
 * turns them into EntityField objects.
 */
package kd.bos.mservice.abi.data.util;

import com.kingdee.abi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.bill.data.FormMserviceUtil;
import kd.bos.mservice.abi.bill.exception.FormAPICallException;
import kd.bos.mservice.abi.data.model.EntityField;

/**
 * 单据实体的字段
 */
public class CommonEntityHelper {

	/**
	 * 主实体及其分录实体的字段；表单服务调用失败时为空
	 */
	@SuppressWarnings("unchecked")
	public static List<EntityField> queryEntityFields(String entityNumber, String appId, List<String> entryEntityNames) {
		List<EntityField> entityFields = new ArrayList<>();
		try {
			// The service result is cast to a map from full field name to display name, with no
			// check of its type.
			Map<String, String> fields = (Map<String, String>) FormMserviceUtil.invokeFormService(appId, "getEntityFields",
				entityNumber, entryEntityNames);
			// One EntityField is added per map entry, in the map's iteration order.
			fields.forEach((fullFieldName, displayName) -> entityFields.add(new EntityField(fullFieldName, displayName)));
		} catch (FormAPICallException e) {
			// The failure is only logged, so callers get an empty list and cannot tell it apart
			// from an entity with no fields.
			LogUtil.error("query entity fields error, entity:" + entityNumber, e);
		}
		return entityFields;
	}
}

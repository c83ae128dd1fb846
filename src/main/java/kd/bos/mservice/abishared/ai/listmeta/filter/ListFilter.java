/*
 * Builds one QFilter for a list from a field name, a compare type and values.
 */
package kd.bos.mservice.abishared.ai.listmeta.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.orm.query.QFilter;

/**
 * 列表的一个过滤条件：字段标识、比较方式和值
 */
public class ListFilter extends QFilter {

	public ListFilter(String fieldName, CompareTypeEnum compareType, List<String> values) {
		// The enum constant's name is passed as QFilter's compare string.
		super(fieldName, compareType.name(), values);
	}
}

/*
 * Turns one compare filter item into a platform QFilter on the property's associate name. Values
 * are converted to BigDecimal when the property is numeric and kept as strings otherwise. The list
 * operators split the value on commas first.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.runtime.RuntimeCompareFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 业务实体的比较过滤，转为平台查询的QFilter；数值属性的值按数值比较
 */
public class ERPCloudEntityCompareFilter extends RuntimeCompareFilter implements IERPCloudEntityFilter {

    @Override
    public QFilter getFilter() {
        String field = getProperty().getAssociateName();
        String value = getFilterItem().getValue();
        switch (getFilterItem().getCompareOp()) {
            case EQUAL:
                return new QFilter(field, "=", typed(value));
            case NOT_EQUAL:
                return new QFilter(field, "!=", typed(value));
            case GREATER:
                return new QFilter(field, ">", typed(value));
            case GREATER_EQUAL:
                return new QFilter(field, ">=", typed(value));
            case LESS:
                return new QFilter(field, "<", typed(value));
            case LESS_EQUAL:
                return new QFilter(field, "<=", typed(value));
            case IN:
                return new QFilter(field, "in", values(value));
            case NOT_IN:
                return new QFilter(field, "not in", values(value));
            case INCLUDE:
                // The pattern is always a string, so text matching uses the raw value even on
                // numeric properties.
                return new QFilter(field, "like", "%" + value + "%");
            case NOT_INCLUDE:
                return new QFilter(field, "not like", "%" + value + "%");
            case START_WITH:
                return new QFilter(field, "like", value + "%");
            case END_WITH:
                return new QFilter(field, "like", "%" + value);
            case NULL:
                // The null checks ignore the filter value.
                return new QFilter(field, "is null", null);
            default:
                // Any operator not matched above becomes is not null.
                return new QFilter(field, "is not null", null);
        }
    }

    // 多个值以逗号分隔
    private List<Object> values(String value) {
        List<Object> values = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                // Blank items are skipped, so "1, ,2" gives two values; a null value gives an
                // empty list.
                if (!item.trim().isEmpty()) {
                    values.add(typed(item.trim()));
                }
            }
        }
        return values;
    }

    private Object typed(String value) {
        if (value != null && getProperty().getProperty().getDataType() == DesigningDataType.NUMBER) {
            // "12.50" becomes BigDecimal 12.50; text that is not numeric on a number property
            // throws NumberFormatException here.
            return new BigDecimal(value);
        }
        return value;
    }
}

/*
 * Bean for one filter condition produced by the LLM: a field display name, an operator, its
 * values, a filter type and a removal flag. The four-argument constructor leaves removeFilter
 * false, and the no-argument constructor leaves every field unset. All fields are read-only
 * through getters.
 */
package kd.bos.mservice.abi.aiassistant.model.filter;

import java.util.List;

/**
 * 大模型生成的一个过滤条件，字段以列表中的显示名称（别名）指定
 */
public class FormFilterItem {

    private String fieldName;

    private Operator operator;

    /**
     * The operand values kept as strings.
     */
    private List<String> values;

    private FilterType filterType;

    /**
     * 清空该字段的过滤；字段为“*”时清空全部过滤
     */
    private boolean removeFilter;

    public FormFilterItem() {
    }

    public FormFilterItem(String fieldName, Operator operator, List<String> values, FilterType filterType) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.values = values;
        this.filterType = filterType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Operator getOperator() {
        return operator;
    }

    public List<String> getValues() {
        return values;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public boolean isRemoveFilter() {
        return removeFilter;
    }
}

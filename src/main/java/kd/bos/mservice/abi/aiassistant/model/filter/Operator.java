/*
 * Filter operators the assistant can express, each with the set of FilterType values it applies to
 * and a multilingual display label. supports() checks a field type against that set, and getMLS()
 * returns the label text. ListFilterConverter maps each constant to a platform comparison type.
 * Every constant builds its own HashSet, so no two operators share a set.
 */
package kd.bos.mservice.abi.aiassistant.model.filter;

import com.google.common.collect.Sets;
import com.kingdee.abi.common.i18n.Messages;
import com.kingdee.abi.common.i18n.model.MultiLangEnumBridge;

import java.util.Set;

public enum Operator {

    /**
     * EQUAL is the only operator valid for all three types. NOT_EQUAL drops DATE, and the ordering
     * comparisons below accept NUMBER only.
     */
    EQUAL(Sets.newHashSet(FilterType.NUMBER, FilterType.TEXT, FilterType.DATE), new MultiLangEnumBridge("equal" ,"等于", Messages.ProjectName.MSERVICE_ABI)),
    NOT_EQUAL(Sets.newHashSet(FilterType.NUMBER, FilterType.TEXT), new MultiLangEnumBridge("notEqual" ,"不等于", Messages.ProjectName.MSERVICE_ABI)),
    GREATER(Sets.newHashSet(FilterType.NUMBER), new MultiLangEnumBridge("greater" ,"大于", Messages.ProjectName.MSERVICE_ABI)),
    LESS(Sets.newHashSet(FilterType.NUMBER), new MultiLangEnumBridge("less" ,"小于", Messages.ProjectName.MSERVICE_ABI)),
    GREATER_EQUAL(Sets.newHashSet(FilterType.NUMBER), new MultiLangEnumBridge("greaterEqual" ,"大于等于", Messages.ProjectName.MSERVICE_ABI)),
    LESS_EQUAL(Sets.newHashSet(FilterType.NUMBER), new MultiLangEnumBridge("lessEqual" ,"小于等于", Messages.ProjectName.MSERVICE_ABI)),
    /**
     * The relative date presets accept DATE fields only.
     */
    TODAY(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("today" ,"今天", Messages.ProjectName.MSERVICE_ABI)),
    THIS_WEEK(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("thisWeek" ,"本周", Messages.ProjectName.MSERVICE_ABI)),
    THIS_MONTH(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("thisMonth" ,"本月", Messages.ProjectName.MSERVICE_ABI)),
    LAST_MONTH(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("lastMonth" ,"上月", Messages.ProjectName.MSERVICE_ABI)),
    PAST_MONTH(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("pastMonth" ,"过去一个月", Messages.ProjectName.MSERVICE_ABI)),
    PAST_THREE_MONTHS(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("pastThreeMonths" ,"过去三个月", Messages.ProjectName.MSERVICE_ABI)),
    /**
     * BETWEEN is limited to DATE here, so a NUMBER or TEXT field cannot use it.
     */
    BETWEEN(Sets.newHashSet(FilterType.DATE), new MultiLangEnumBridge("between" ,"从...到...", Messages.ProjectName.MSERVICE_ABI)),
    /**
     * The remaining operators, including the emptiness checks and the IN lists, accept TEXT only.
     */
    CONTAINS(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("contains" ,"包含", Messages.ProjectName.MSERVICE_ABI)),
    NOT_CONTAINS(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("notContains" ,"不包含", Messages.ProjectName.MSERVICE_ABI)),
    STARTS_WITH(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("startsWith" ,"以...开始", Messages.ProjectName.MSERVICE_ABI)),
    ENDS_WITH(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("endsWith" ,"以...结束", Messages.ProjectName.MSERVICE_ABI)),
    IS_EMPTY(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("isEmpty" ,"为空", Messages.ProjectName.MSERVICE_ABI)),
    IS_NOT_EMPTY(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("isNotEmpty" ,"不为空", Messages.ProjectName.MSERVICE_ABI)),
    IN(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("in" ,"在...之中", Messages.ProjectName.MSERVICE_ABI)),
    NOT_IN(Sets.newHashSet(FilterType.TEXT), new MultiLangEnumBridge("notIn" ,"不在...之中", Messages.ProjectName.MSERVICE_ABI)),
    ;

    /**
     * Field types this operator may be applied to; it is read only through supports().
     */
    private final Set<FilterType> supportedTypes;
    /**
     * Built from a key, a default label and the project name; getMLS() reads its label.
     */
    private final MultiLangEnumBridge multiLangEnumBridge;

    Operator(Set<FilterType> supportedTypes, MultiLangEnumBridge multiLangEnumBridge) {
        this.supportedTypes = supportedTypes;
        this.multiLangEnumBridge = multiLangEnumBridge;
    }

    /**
     * Plain set membership, so a null type gives false because HashSet allows null lookups.
     */
    public boolean supports(FilterType type) {
        return supportedTypes.contains(type);
    }

    /**
     * Returns the label text the bridge resolves; nothing is cached on the enum.
     */
    public String getMLS() {
        return multiLangEnumBridge.getMLS();
    }
}

/*
 * Turns an assistant-side filter item into a platform list filter. The item's field name and
 * values pass through unchanged. Its Operator is first translated to the platform's
 * CompareTypeEnum, and then ListFilterSetter.createFilter builds the filter for the given page.
 */
package kd.bos.mservice.abi.aiassistant.model.filter;

import java.util.List;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilter;
import kd.bos.mservice.abishared.ai.listmeta.filter.ListFilterSetter;

/**
 * 列表过滤条件转换工具
 */
public class ListFilterConverter {

    public static ListFilter convert(String pageId, FormFilterItem filterItem) {
        List<String> values = filterItem.getValues();
        // The operator is mapped before the call, so an operator without its own case reaches the
        // setter as an equality filter.
        return ListFilterSetter.createFilter(pageId, filterItem.getFieldName(), convert(filterItem.getOperator()), values);
    }

    /**
     * Each named operator maps to exactly one comparison type. PAST_MONTH maps to LASTONEMONTH
     * while LAST_MONTH maps to LASTMONTH, so the two stay distinct. A null operator makes the
     * switch throw NullPointerException.
     */
    public static CompareTypeEnum convert(Operator operator){
        switch (operator){
            case NOT_EQUAL: return CompareTypeEnum.NOTEQUAL;
            case GREATER: return CompareTypeEnum.GREATER;
            case LESS: return CompareTypeEnum.LESS;
            case GREATER_EQUAL: return CompareTypeEnum.GREATEROREQUAL;
            case LESS_EQUAL: return CompareTypeEnum.LESSOREQUAL;
            case TODAY: return CompareTypeEnum.TODAY;
            case THIS_WEEK: return CompareTypeEnum.THISWEEK;
            case THIS_MONTH: return CompareTypeEnum.THISMONTH;
            case LAST_MONTH: return CompareTypeEnum.LASTMONTH;
            case PAST_MONTH: return CompareTypeEnum.LASTONEMONTH;
            case PAST_THREE_MONTHS: return CompareTypeEnum.LASTTHREEMONTH;
            case BETWEEN: return CompareTypeEnum.BETWEEN;
            case CONTAINS: return CompareTypeEnum.LIKE;
            case NOT_CONTAINS: return CompareTypeEnum.NOTLIKE;
            case STARTS_WITH: return CompareTypeEnum.LEFTLIKE;
            case ENDS_WITH: return CompareTypeEnum.RIGHTLIKE;
            case IS_EMPTY: return CompareTypeEnum.ISNULL;
            case IS_NOT_EMPTY: return CompareTypeEnum.ISNOTNULL;
            case IN: return CompareTypeEnum.IN;
            case NOT_IN: return CompareTypeEnum.NOTIN;
            // EQUAL has no case of its own and arrives here, as does any constant without a case.
            default:return CompareTypeEnum.EQUAL;
        }
    }
}

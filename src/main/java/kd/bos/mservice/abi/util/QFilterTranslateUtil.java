/*
 * Turns a QFilter condition into a FilterItem by looking up a converter keyed on the filter's
 * compare-operator string and letting that converter fill in the property, value and operator.
 * Operators are matched as exact, case-sensitive strings, and an unmatched one makes translate
 * return null. The four ordering operators are marked APPOINTED and all others RAW. Like and
 * not-like patterns have their % characters stripped and become include, start-with, end-with or
 * not-include operators.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.data.model.designtime.CompareType;
import com.kingdee.abi.data.model.designtime.FilterItem;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class QFilterTranslateUtil {
    /**
     * Filled once by the static block and only read afterwards; converters hold no state beyond a
     * fixed operator, so one instance serves every call.
     */
    private static Map<String, QFilterConverter> qFilterConverterMap = new HashMap<>();

    static {
        qFilterConverterMap.put("like", new LikeFilterConverter());
        qFilterConverterMap.put("not like", new NotLikeFilterConverter());
        qFilterConverterMap.put("=", new DirectConverter(FilterItem.CompareOp.EQUAL));
        qFilterConverterMap.put("!=", new DirectConverter(FilterItem.CompareOp.NOT_EQUAL));
        qFilterConverterMap.put("<>", new DirectConverter(FilterItem.CompareOp.NOT_EQUAL));
        qFilterConverterMap.put("in", new DirectConverter(FilterItem.CompareOp.IN));
        qFilterConverterMap.put("not in", new DirectConverter(FilterItem.CompareOp.NOT_IN));
        qFilterConverterMap.put("<=", new NumericFilterConverter(FilterItem.CompareOp.LESS_EQUAL));
        qFilterConverterMap.put("<", new NumericFilterConverter(FilterItem.CompareOp.LESS));
        qFilterConverterMap.put(">=", new NumericFilterConverter(FilterItem.CompareOp.GREATER_EQUAL));
        qFilterConverterMap.put(">", new NumericFilterConverter(FilterItem.CompareOp.GREATER));
        qFilterConverterMap.put("is null", new DirectConverter(FilterItem.CompareOp.NULL));
        qFilterConverterMap.put("is not null", new DirectConverter(FilterItem.CompareOp.NOT_NULL));
    }

    public static FilterItem translate(String qingFieldName, QFilter qFilter) {
        // An unregistered operator, or a different case or spacing such as "LIKE", finds no
        // converter and reaches the null return, so callers must handle null.
        QFilterConverter filterConverter = qFilterConverterMap.get(qFilter.getCP());
        if (null != filterConverter) {
            return filterConverter.convertFrom(qingFieldName, qFilter);
        }
        return null;
    }

    /**
     * Differs from DirectConverter only in the APPOINTED compare type.
     */
    private static class NumericFilterConverter implements QFilterConverter {
        private FilterItem.CompareOp compareOp;

        public NumericFilterConverter(FilterItem.CompareOp compareOp) {
            this.compareOp = compareOp;
        }


        @Override
        public FilterItem convertFrom(String qingFieldName, QFilter qFilter) {
            FilterItem filterItem = new FilterItem();
            filterItem.setProperty(qingFieldName);
            // A null filter value becomes the text "null"; any other value becomes its toString
            // text.
            filterItem.setValue(String.valueOf(qFilter.getValue()));
            filterItem.setCompareOp(compareOp);
            filterItem.setLogicOp(FilterItem.LogicOp.AND);
            filterItem.setCompareType(CompareType.APPOINTED);
            return filterItem;
        }
    }

    private static class DirectConverter implements QFilterConverter {
        private FilterItem.CompareOp compareOp;

        public DirectConverter(FilterItem.CompareOp compareOp) {
            this.compareOp = compareOp;
        }

        @Override
        public FilterItem convertFrom(String qingFieldName, QFilter qFilter) {
            FilterItem filterItem = new FilterItem();
            filterItem.setProperty(qingFieldName);
            filterItem.setValue(String.valueOf(qFilter.getValue()));
            filterItem.setCompareOp(compareOp);
            filterItem.setLogicOp(FilterItem.LogicOp.AND);
            filterItem.setCompareType(CompareType.RAW);
            return filterItem;
        }
    }

    private static class NotLikeFilterConverter implements QFilterConverter {

        @Override
        public FilterItem convertFrom(String qingFieldName, QFilter qFilter) {
            FilterItem filterItem = new FilterItem();
            filterItem.setProperty(qingFieldName);
            String value = String.valueOf(qFilter.getValue());
            // Drops the first and last character, expecting a %value% pattern: "%abc%" gives
            // "abc". A value under two characters makes substring throw
            // StringIndexOutOfBoundsException. Unlike the two converters above, no logic operator
            // is set.
            filterItem.setValue(value.substring(1, value.length() - 1));
            filterItem.setCompareOp(FilterItem.CompareOp.NOT_INCLUDE);
            filterItem.setCompareType(CompareType.RAW);
            return filterItem;
        }
    }

    private static class LikeFilterConverter implements QFilterConverter {

        @Override
        public FilterItem convertFrom(String qingFieldName, QFilter qFilter) {
            FilterItem filterItem = new FilterItem();
            filterItem.setProperty(qingFieldName);
            String value = String.valueOf(qFilter.getValue());
            // The flag names describe the match, not the % position: a trailing % means the field
            // starts with the text, and a leading % means it ends with it.
            boolean isStartWith = value.endsWith("%");
            boolean isEndWith = value.startsWith("%");
            // Traces: "%abc%" gives INCLUDE "abc", "%abc" gives END_WITH "abc", "abc%" gives
            // START_WITH "abc", and "abc" gives EQUAL "abc". Only the outer characters are
            // checked, so a % inside the text stays as it is, and a lone "%" sets both flags and
            // substring(1, 0) throws.
            if (isEndWith && isStartWith) {
                filterItem.setCompareOp(FilterItem.CompareOp.INCLUDE);
                filterItem.setValue(value.substring(1, value.length() - 1));
            } else if (isEndWith) {
                filterItem.setCompareOp(FilterItem.CompareOp.END_WITH);
                filterItem.setValue(value.substring(1));
            } else if (isStartWith) {
                filterItem.setCompareOp(FilterItem.CompareOp.START_WITH);
                filterItem.setValue(value.substring(0, value.length() - 1));
            } else {
                filterItem.setCompareOp(FilterItem.CompareOp.EQUAL);
                filterItem.setValue(value);
            }
            filterItem.setCompareType(CompareType.RAW);
            return filterItem;
        }
    }


    private interface QFilterConverter {
        FilterItem convertFrom(String qingFieldName, QFilter qFilter);
    }
}

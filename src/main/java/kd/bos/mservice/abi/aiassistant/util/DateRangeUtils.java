/*
 * Maps a relative-date operator to an inclusive LocalDate range, computed from the system default
 * clock at each call. Operators without a range throw IllegalArgumentException.
 */
package kd.bos.mservice.abi.aiassistant.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import kd.bos.mservice.abi.aiassistant.model.filter.Operator;

/**
 * 相对日期的过滤运算符对应的日期范围（含首尾两天），以今天为准
 */
public class DateRangeUtils {

    public static DateRange getDateRangeByOperator(Operator operator) {
        LocalDate today = LocalDate.now();
        // A null operator makes the switch throw NullPointerException.
        switch (operator) {
            case TODAY:
                return new DateRange(today, today);
            case THIS_WEEK:
                // Weeks run Monday to Sunday; on a Sunday the range is the preceding Monday
                // through that Sunday.
                return new DateRange(today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.SUNDAY));
            case THIS_MONTH:
                return new DateRange(today.withDayOfMonth(1), today.with(TemporalAdjusters.lastDayOfMonth()));
            case LAST_MONTH:
                LocalDate lastMonth = today.minusMonths(1);
                // The whole previous calendar month, whatever today's day of month.
                return new DateRange(lastMonth.withDayOfMonth(1), lastMonth.with(TemporalAdjusters.lastDayOfMonth()));
            case PAST_MONTH:
                // A rolling month rather than a calendar one: from the 31st, minusMonths(1) lands
                // on the last valid day of the month before.
                return new DateRange(today.minusMonths(1), today);
            case PAST_THREE_MONTHS:
                return new DateRange(today.minusMonths(3), today);
            default:
                throw new IllegalArgumentException("no date range of operator " + operator);
        }
    }

    /**
     * Both endpoints are inclusive and fixed once built.
     */
    public static class DateRange {
        private final LocalDate start;
        private final LocalDate end;

        public DateRange(LocalDate start, LocalDate end) {
            this.start = start;
            this.end = end;
        }

        public LocalDate getStart() {
            return start;
        }

        public LocalDate getEnd() {
            return end;
        }
    }
}

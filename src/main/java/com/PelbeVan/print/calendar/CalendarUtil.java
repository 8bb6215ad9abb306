/*
 * Month arithmetic helpers: a leap-year test, the number of days in a month and the weekday of a
 * month's first day. The last two also keep their latest result in fields.
 */
package com.PelbeVan.print.calendar;

import java.util.Calendar;

public class CalendarUtil {
    // 某月的天数
    private int daysOfMonth = 0;
    //本月第一天是星期几
    private int firstWeekday = 0;

    // 判断闰年
    public  boolean isLeapYear(int year) {
        // A year is leap when divisible by 400, or by 4 but not by 100: 2000 is leap, 1900 is not.
        if (((year % 100 == 0) && (year % 400 == 0))
                || ((year % 100 != 0) && (year % 4 == 0))) {
            return true;
        } else {
            return false;
        }
    }

    // 根据闰年flag返回该月天数
    public int daysInMonth(boolean isLeapyear, int month) {
        // Months run 1 to 12; any other value leaves daysOfMonth as it was, 0 if never set.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
        }
        return daysOfMonth;
    }

    /**
     * 某月的第一天是星期几（0表示星期日）
     */
    public int firstWeekdayOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        /** 月份需要减1，Calendar的月份从0开始 */
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0 for Sunday through 6 for Saturday.
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }
}

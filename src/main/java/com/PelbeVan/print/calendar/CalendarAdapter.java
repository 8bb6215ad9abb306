/*
 * Builds a 42-cell (six-row) month grid for a month reached from a base date plus month and year
 * offsets. The constructor does all the work once: it resolves the target year and month, asks
 * CalendarUtil for the first weekday and month lengths, and fills days with "day.flag" strings.
 * getView splits each string back into the number and the in-month flag, greys out days of other
 * months, and paints the selected cell in preference to today's cell. The offset getters expose
 * where the current month starts and ends in the grid, shifted by 7.
 */
package com.PelbeVan.print.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PelbeVan.print.R;

/**
 * 日历月视图: 42格, 上月尾与下月初补齐; 每格文本为 "日.标记" (1 本月, 0 他月)。
 * 本月各格在 getFirstDayOffset()-7 .. getLastDayOffset()-7 之间。
 */
public class CalendarAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Resources res;
    /**
     * Supplies the weekday and month-length rules; the adapter only combines its answers into
     * positions.
     */
    private final CalendarUtil util = new CalendarUtil();
    private final String[] days = new String[42];
    private final int year, month, firstWeekday, daysOfMonth;
    private int todayPosition = -1, selectedPosition = -1;

    public CalendarAdapter(Context context, Resources res, int monthOffset, int yearOffset, int y, int m, int d) {
        this.inflater = LayoutInflater.from(context);
        this.res = res;
        // Works in total months so that offsets roll over years: y=2024, m=1, monthOffset=-1 gives
        // 24287 months, which is year 2023 and month 12.
        int months = (y + yearOffset) * 12 + (m - 1) + monthOffset;
        year = months / 12;
        month = months % 12 + 1;
        firstWeekday = util.firstWeekdayOf(year, month);
        daysOfMonth = util.daysInMonth(util.isLeapYear(year), month);
        int prevMonth = month == 1 ? 12 : month - 1;
        // The previous month's length needs the previous month's year, because January's
        // predecessor is December of year-1.
        int prevDays = util.daysInMonth(util.isLeapYear(month == 1 ? year - 1 : year), prevMonth);
        for (int i = 0; i < days.length; i++) {
            if (i < firstWeekday) {
                // Leading cells count up to the previous month's last day: with firstWeekday=3 and
                // a 30-day previous month, cells 0..2 read 28, 29 and 30.
                days[i] = (prevDays - firstWeekday + i + 1) + ".0";
            } else if (i < firstWeekday + daysOfMonth) {
                days[i] = (i - firstWeekday + 1) + ".1";
            } else {
                // Trailing cells restart at 1 right after the current month's last cell.
                days[i] = (i - firstWeekday - daysOfMonth + 1) + ".0";
            }
        }
        // Today is marked only when the grid shows the base date's own month; otherwise
        // todayPosition stays -1 and matches no cell.
        if (year == y && month == m) {
            todayPosition = firstWeekday + d - 1;
        }
    }

    public String getYear() {
        return String.valueOf(year);
    }

    public String getMonth() {
        return String.valueOf(month);
    }

    /** 本月第一天的位置 + 7 */
    public int getFirstDayOffset() {
        // Equals the grid index of day 1 plus 7, so callers must subtract 7 to get a position in
        // days.
        return firstWeekday + 7;
    }

    /** 本月最后一天的位置 + 7 */
    public int getLastDayOffset() {
        // Equals the grid index of the last day plus 7, for example firstWeekday 3 and 31 days
        // give 3+31+7-1 = 40, which is cell 33.
        return firstWeekday + daysOfMonth + 7 - 1;
    }

    public String getDayText(int position) {
        return days[position];
    }

    public void selectDay(int position) {
        // Redraws the grid so the old highlight is cleared and the new one is painted.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a cell only when the grid offers no recycled view; a reused view is fully reset
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.calendarDay);
        // The dot is escaped because split takes a regular expression; part 0 is the day number
        // and part 1 the in-month flag.
        String[] parts = days[position].split("\\.");
        text.setText(parts[0]);
        text.setTextColor("1".equals(parts[1]) ? Color.BLACK : Color.LTGRAY);
        // Starts transparent so a recycled cell never keeps a highlight from an earlier position.
        int background = Color.TRANSPARENT;
        // Selection is checked first, so a selected today shows the selected colour.
        if (position == selectedPosition) {
            background = res.getColor(R.color.calendarSelected);
        } else if (position == todayPosition) {
            background = res.getColor(R.color.calendarToday);
        }
        text.setBackgroundColor(background);
        return convertView;
    }
}

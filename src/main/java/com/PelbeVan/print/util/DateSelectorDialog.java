/*
 * Wraps the platform DatePickerDialog for dates written as yyyy-MM-dd text. showDialog parses the
 * starting date, shows the picker, and hands the chosen date back to the listener as text in the
 * same format.
 */
package com.PelbeVan.print.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期（yyyy-MM-dd）
 */
public class DateSelectorDialog {
    private final Context context;
    /**
     * Locale.US keeps the digits ASCII whatever the device language, so the text parses back the
     * same.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public DateSelectorDialog(Context context) {
        this.context = context;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 以 date（为空或无法解析时为今天）为初值弹出日期选择。
     */
    public void showDialog(String date) {
        Calendar calendar = Calendar.getInstance();
        // A null or unparseable date leaves the calendar at the current moment, so the picker
        // opens on today.
        if (date != null) {
            try {
                calendar.setTime(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is passed through
                // unchanged.
                selected.set(year, month, dayOfMonth);
                // Without a listener the chosen date is simply dropped.
                if (listener != null) {
                    listener.onDateSelected(format.format(selected.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}

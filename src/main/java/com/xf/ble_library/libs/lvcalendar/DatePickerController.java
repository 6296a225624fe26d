package com.xf.ble_library.libs.lvcalendar;

/**
 * What a DayPickerView reports to its screen: each picked day, then the range of a first and a
 * last day.
 */
public interface DatePickerController {

    /**
     * The last year the picker shows; 0 or less shows months up to the current one.
     */
    int getMaxYear();

    /**
     * month counts from 1.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}

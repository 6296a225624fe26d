/*
 * Builds a scrolling calendar with one row per month and handles day taps. The constructor fixes
 * the first year and the row count once, from the clock and the controller's max year. Each bind
 * works out a month from the row position and fills a reused 6×7 grid of cells. Each cell's click
 * goes to onDayClick, which updates the single shared SelectedDays and redraws every row. The
 * controller hears each tap, and after a second tap it also gets the finished range.
 */
package com.xf.ble_library.libs.lvcalendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xf.ble_library.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One row per month, from January of last year to the current month (or to December of the
 * controller's max year). The first tapped day starts a range, the second ends it.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {

    /**
     * Six week rows cover the longest layout: a 31-day month that starts on a Saturday needs 6 +
     * 31 = 37 cells, more than the 35 that five rows hold.
     */
    private static final int WEEKS = 6;
    private final Context context;
    private final DatePickerController controller;
    private final int firstYear;
    private final int monthCount;
    /**
     * Shared by every row's bind, so a range change redraws all months through
     * notifyDataSetChanged.
     */
    private SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        Calendar now = Calendar.getInstance();
        firstYear = now.get(Calendar.YEAR) - 1;
        int maxYear = controller.getMaxYear();
        // With no max year, the rows run from January of last year to the current month. For March
        // (Calendar.MONTH 2) that is 12 + 2 + 1 = 15 rows. With a max year of firstYear + 1, it is
        // (1 + 1) * 12 = 24 rows, ending in that year's December.
        monthCount = maxYear > 0 ? (maxYear - firstYear + 1) * 12 : 12 + now.get(Calendar.MONTH) + 1;
    }

    @Override
    public int getItemCount() {
        return monthCount;
    }

    @NonNull
    @Override
    public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
        // Row 14, for example, gives firstYear + 1 and month 2 (March), counted from 0 as Calendar
        // counts.
        int year = firstYear + position / 12;
        int month = position % 12;
        holder.title.setText(String.format(Locale.CHINA, "%d年%02d月", year, month + 1));
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields left over from getInstance, so only the year, month and
        // day set next matter.
        calendar.clear();
        calendar.set(year, month, 1);
        // Blank cells before day 1: 0 when the month starts on a Sunday, 6 when it starts on a
        // Saturday.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < holder.days.length; i++) {
            TextView cell = holder.days[i];
            // With an offset of 3, cells 0–2 get 0 or less and stay blank, and cell 3 shows day 1.
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                // Holders are reused across months, so a blank cell must lose the text, click
                // handler and highlight left by an earlier bind.
                cell.setText("");
                cell.setOnClickListener(null);
                cell.setClickable(false);
                cell.setBackgroundColor(0);
                continue;
            }
            CalendarDay calendarDay = new CalendarDay(year, month, day);
            cell.setText(String.valueOf(day));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClick(calendarDay);
                }
            });
            // equals uses instanceof, so a null first or last day simply gives false here.
            boolean end = calendarDay.equals(selectedDays.getFirst()) || calendarDay.equals(selectedDays.getLast());
            // Strictly between the two ends. The ends themselves are caught by the end test above,
            // and nothing is shaded until both days are set.
            boolean inside = selectedDays.getFirst() != null && selectedDays.getLast() != null
                    && calendarDay.after(selectedDays.getFirst()) && selectedDays.getLast().after(calendarDay);
            cell.setBackgroundColor(end ? context.getResources().getColor(R.color.colour_blue)
                    : inside ? context.getResources().getColor(R.color.colour_blue_light) : 0);
            // End days get white text on the strong blue. Every other cell, including blank reset
            // ones, keeps the regular text colour.
            cell.setTextColor(context.getResources().getColor(end ? R.color.colour_white : R.color.colour_1a));
        }
    }

    /**
     * A first tap (or a tap after a finished range) starts a range; the next one ends it, the
     * earlier of the two days being the first.
     */
    public void onDayClick(CalendarDay day) {
        // Every tap is reported, with month converted to count from 1, before the range logic
        // runs.
        controller.onDayOfMonthSelected(day.year, day.month + 1, day.day);
        if (selectedDays.getFirst() == null || selectedDays.getLast() != null) {
            // A new object instead of clearing the old one, so the SelectedDays already passed to
            // onDateRangeSelected keeps its values.
            selectedDays = new SelectedDays<>();
            selectedDays.setFirst(day);
            notifyDataSetChanged();
            return;
        }
        // Tapping an earlier day swaps the ends, so first is never after last. Tapping the same
        // day twice gives a one-day range with first equal to last.
        if (selectedDays.getFirst().after(day)) {
            selectedDays.setLast(selectedDays.getFirst());
            selectedDays.setFirst(day);
        } else {
            selectedDays.setLast(day);
        }
        notifyDataSetChanged();
        // Sent only after the grid is redrawn, and only when both ends are set.
        controller.onDateRangeSelected(selectedDays);
    }

    /**
     * Built in code with no layout file: a title row above 42 day cells, kept in days in reading
     * order (week * 7 + weekDay).
     */
    static class MonthHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView[] days = new TextView[WEEKS * 7];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 40 dp converted to pixels by screen density, used for the title and for every week
            // row.
            int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(context.getResources().getColor(R.color.colour_1a));
            root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            for (int week = 0; week < WEEKS; week++) {
                LinearLayout row = new LinearLayout(context);
                for (int weekDay = 0; weekDay < 7; weekDay++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    // Width 0 with weight 1 gives the seven cells of a week equal shares of the
                    // row.
                    row.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
                    days[week * 7 + weekDay] = cell;
                }
                root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * The first and the last day of a range; it travels in an Intent extra. Bounded by CalendarDay
     * so that a raw SelectedDays still hands out days.
     */
    public static class SelectedDays<K extends CalendarDay> implements Serializable {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }

    /**
     * A day of a month; month counts from 0 as in Calendar.
     */
    public static class CalendarDay implements Serializable {
        /**
         * month counts from 0, so toString and onDayClick add 1 when they show or report it.
         */
        final int year;
        final int month;
        final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * The start of this day in the device's time zone.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            // Clearing first puts the time at midnight, so two CalendarDays for the same date
            // always give equal Dates.
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTime();
        }

        /**
         * Strict comparison: a day is never after itself.
         */
        boolean after(CalendarDay other) {
            return getDate().after(other.getDate());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CalendarDay && ((CalendarDay) o).year == year
                    && ((CalendarDay) o).month == month && ((CalendarDay) o).day == day;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal days hash alike. For example, year 1
            // month 0 day 5 gives (12 + 0) * 31 + 5 = 377.
            return (year * 12 + month) * 31 + day;
        }

        @Override
        public String toString() {
            return String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day);
        }
    }
}

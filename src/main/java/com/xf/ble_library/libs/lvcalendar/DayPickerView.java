package com.xf.ble_library.libs.lvcalendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list of months; tapping a first and then a last day reports the range to the
 * controller.
 */
public class DayPickerView extends RecyclerView {

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setController(DatePickerController controller) {
        SimpleMonthAdapter adapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(adapter);
        // Opens on the newest month.
        scrollToPosition(adapter.getItemCount() - 1);
    }
}

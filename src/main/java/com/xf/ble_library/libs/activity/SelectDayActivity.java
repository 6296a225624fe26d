/*
 * Shows a calendar picker and returns a chosen date range to the caller. The activity registers
 * itself as the DayPickerView's controller, so the picker's callbacks land here. Picking a single
 * day is only logged. Completing a range puts the SelectedDays object into the result intent under
 * "day", sets RESULT_OK and closes the screen.
 */
package com.xf.ble_library.libs.activity;

import android.content.Intent;
import android.view.View;

import com.xf.ble_library.R;
import com.xf.ble_library.libs.base.BaseActivity;
import com.xf.ble_library.libs.lvcalendar.DatePickerController;
import com.xf.ble_library.libs.lvcalendar.DayPickerView;
import com.xf.ble_library.libs.lvcalendar.SimpleMonthAdapter;
import com.xf.ble_library.libs.utils.LogUtil;

public class SelectDayActivity extends BaseActivity implements DatePickerController {

    private static final String TAG = SelectDayActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.act_ble_select_day;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DayPickerView dayPicker = (DayPickerView) findViewById(R.id.calendar_view);
        // Without this controller the picker has no one to report selections or the max year to.
        dayPicker.setController(this);


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        LogUtil.d(TAG, "year==" + year + "month=" + month + "day==" + day);
    }

    /**
     * Returns 0 to the picker. What DayPickerView does with that value is decided inside the
     * picker.
     */
    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        LogUtil.d(TAG, "onDateRangeSelected==" + selectedDays.getFirst().toString());
        LogUtil.d(TAG, "onDateRangeSelected==" + selectedDays.getLast().toString());
        Intent intent = new Intent();
        intent.putExtra("day", selectedDays);
        setResult(RESULT_OK, intent);
        finish();
    }
}

/*
 * Shows a no-title dialog with a DatePicker and a hidden 24-hour TimePicker, built once in the
 * constructor, and returns the confirmed choice as epoch milliseconds through Callback. Call the
 * setters before show: show parses its string with the pattern chosen by mCanShowPreciseTime, and
 * onClick reads the time wheels only while that flag is set. mBeginTime and mEndTime bound the
 * picker and clamp both the initial value and the result.
 */
package com.valrevia.PMTAndroid.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.valrevia.PMTAndroid.R;

import java.util.Calendar;

/**
 * 日期时间选择框：在 [beginTimestamp, endTimestamp] 内选日期（和时、分），确定后回调所选时间戳
 */
public class CustomDatePicker implements View.OnClickListener {

    /**
     * Called once per confirm with a value already clamped to the begin and end range; cancel
     * never calls it.
     */
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private Context mContext;
    private Callback mCallback;
    private long mBeginTime, mEndTime;
    private Dialog mPickerDialog;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * 是否显示时和分；为 false 时只选日期
     */
    private boolean mCanShowPreciseTime;

    /**
     * The range is stored before initView runs because initView passes it straight to setMinDate
     * and setMaxDate.
     */
    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = beginTimestamp;
        mEndTime = endTimestamp;
        initView();
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_date_picker);
        mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPickerDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
        mDatePicker = (DatePicker) mPickerDialog.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) mPickerDialog.findViewById(R.id.time_picker);
        mDatePicker.setMinDate(mBeginTime);
        mDatePicker.setMaxDate(mEndTime);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                Calendar calendar = Calendar.getInstance();
                // clear() zeroes every field first, so seconds and milliseconds are 0 and, in
                // date-only mode, the time is local midnight.
                calendar.clear();
                calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                if (mCanShowPreciseTime) {
                    calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                }
                // Suppose mBeginTime is 09:30 on the first allowed day and only the date is shown.
                // Choosing that day yields its midnight, which is below mBeginTime, so mBeginTime
                // is returned instead.
                long timestamp = Math.max(mBeginTime, Math.min(mEndTime, calendar.getTimeInMillis()));
                mCallback.onTimeSelected(timestamp);
                mPickerDialog.dismiss();
                break;
            case R.id.tv_cancel:
                mPickerDialog.dismiss();
                break;
        }
    }

    public void setCancelable(boolean cancelable) {
        mPickerDialog.setCancelable(cancelable);
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        mTimePicker.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 滚轮到头后是否循环
     */
    public void setScrollLoop(boolean canLoop) {
        setWrap(mDatePicker, canLoop);
        setWrap(mTimePicker, canLoop);
    }

    /**
     * Walks the child tree depth-first and turns wrapping on or off for each NumberPicker it
     * finds, so pickers nested inside container layouts are reached too.
     */
    private void setWrap(ViewGroup group, boolean canLoop) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                ((NumberPicker) child).setWrapSelectorWheel(canLoop);
            } else if (child instanceof ViewGroup) {
                setWrap((ViewGroup) child, canLoop);
            }
        }
    }

    /**
     * 弹出时是否带动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
        if (!canShowAnim) {
            // Passing 0 clears the window animation style; passing true changes nothing and keeps
            // the dialog's default animation.
            mPickerDialog.getWindow().setWindowAnimations(0);
        }
    }

    /**
     * 以 dateStr（"yyyy-MM-dd HH:mm:ss"，只选日期时为 "yyyy-MM-dd"）为初始值弹出；解析不了则从结束时间开始
     */
    public void show(String dateStr) {
        // A string that fails to parse gives 0, which falls outside the range whenever mBeginTime
        // is above 0, so the picker then opens at mEndTime.
        long timestamp = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        if (timestamp < mBeginTime || timestamp > mEndTime) {
            timestamp = mEndTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        mPickerDialog.show();
    }
}

// Stand-in for HoloEverywhere's org.holoeverywhere.widget.datetimepicker.time.RadialPickerLayout,
// written for this project: the view of the time picker dialog, holding a platform TimePicker.
package org.holoeverywhere.widget.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {
    private final TimePicker mPicker;

    public RadialPickerLayout(Context context) {
        super(context);
        mPicker = new TimePicker(context);
        addView(mPicker);
    }

    @SuppressWarnings("deprecation")
    void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        mPicker.setIs24HourView(is24HourMode);
        mPicker.setCurrentHour(hourOfDay);
        mPicker.setCurrentMinute(minute);
    }

    @SuppressWarnings("deprecation")
    public int getHours() {
        mPicker.clearFocus();
        return mPicker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    public int getMinutes() {
        mPicker.clearFocus();
        return mPicker.getCurrentMinute();
    }
}

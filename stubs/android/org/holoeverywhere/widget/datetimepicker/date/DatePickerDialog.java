// Stand-in for HoloEverywhere's date picker dialog (org.holoeverywhere.widget.datetimepicker.date),
// written for this project: a dialog fragment over the platform DatePicker.
package org.holoeverywhere.widget.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import org.holoeverywhere.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as in Calendar. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear = -1;
    private int mMaxYear = -1;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.setDate(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        if (mMinYear > 0) {
            Calendar min = Calendar.getInstance();
            min.clear();
            min.set(mMinYear, Calendar.JANUARY, 1);
            picker.setMinDate(min.getTimeInMillis());
        }
        if (mMaxYear > 0) {
            Calendar max = Calendar.getInstance();
            max.clear();
            max.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
            picker.setMaxDate(max.getTimeInMillis());
        }
        picker.init(mYear, mMonth, mDay, null);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        setDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        if (mListener != null) {
                            mListener.onDateSet(DatePickerDialog.this, mYear, mMonth, mDay);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

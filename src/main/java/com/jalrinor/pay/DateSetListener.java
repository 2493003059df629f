/*
 * Receives the date chosen in the picker and stores it on the activity. It then writes the date
 * into the EditText last recorded by DateChooserTouchListener, which must be set before the dialog
 * fires.
 */
package com.jalrinor.pay;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final DateChooserActivity activity;

    DateSetListener(DateChooserActivity dateChooserActivity) {
        this.activity = dateChooserActivity;
    }

    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        this.activity.year = year;
        this.activity.month = month;
        this.activity.day = dayOfMonth;
        // The picker's month is zero-based, hence the +1. Month and day are zero-padded to two
        // digits, giving an eight-digit yyyyMMdd string for four-digit years.
        this.activity.dateInput.setText(String.format("%d%02d%02d",
                Integer.valueOf(this.activity.year), Integer.valueOf(this.activity.month + 1),
                Integer.valueOf(this.activity.day)));
    }
}

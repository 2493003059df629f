/*
 * Opens the activity's date picker, preset to today, when a date field is released after a touch.
 * It records the touched EditText in dateInput so DateSetListener knows where to write the chosen
 * date. It returns false so the view still handles the touch itself.
 */
package com.jalrinor.pay;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

final class DateChooserTouchListener implements View.OnTouchListener {

    final DateChooserActivity activity;

    DateChooserTouchListener(DateChooserActivity dateChooserActivity) {
        this.activity = dateChooserActivity;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) return false;
        this.activity.dateInput = (EditText) view;
        Calendar calendar = Calendar.getInstance();
        this.activity.year = calendar.get(Calendar.YEAR);
        this.activity.month = calendar.get(Calendar.MONTH);
        this.activity.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.activity.datePickerDialog.updateDate(this.activity.year, this.activity.month, this.activity.day);
        this.activity.datePickerDialog.show();
        return false;
    }
}

/*
 * On a touch down, builds and shows a dialog in which the user enters bank details for
 * RegisterActivity. It inflates the inputbank layout and restores the saved city, branch, bank and
 * province choices into the new views. It fills the two spinners from the bank_key and bank_shengs
 * arrays and connects the info button and the province spinner to listeners held by the activity.
 * The dialog is kept in activity.dialog.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

final class RegisterBankDialogTouchListener implements View.OnTouchListener {
	final RegisterActivity activity;

    RegisterBankDialogTouchListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag;
        // Only ACTION_DOWN opens the dialog, while MOVE, UP and other events do nothing, so each
        // press gives one dialog.
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            // The new views are stored in activity fields that RegisterBankInfoClickListener reads, so
            // those fields always point at the latest dialog.
            View view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inputbank, (ViewGroup) activity.findViewById(R.id.layout_root));
            activity.cityInput = (EditText) view1.findViewById(R.id.bank_city);
            activity.branchInput = (EditText) view1.findViewById(R.id.bank_xxzh);
            // The text fields start from activity.bankCity and activity.bankBranch rather than
            // empty.
            activity.cityInput.setText(activity.bankCity);
            activity.branchInput.setText(activity.bankBranch);
            activity.bankInfoButton = (Button) view1.findViewById(R.id.bank_getinfo);
            activity.bankInfoButton.setOnClickListener(activity.clickListener);
            // Both spinners use the platform's simple item and drop-down layouts.
            ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(activity, R.array.bank_key, android.R.layout.simple_spinner_item);
            arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.bankSpinner = (Spinner) view1.findViewById(R.id.bank_deflist);
            activity.bankSpinner.setAdapter(arrayadapter);
            // retryCount and state hold the spinner positions saved by RegisterBankInfoClickListener.
            activity.bankSpinner.setSelection(activity.retryCount);
            ArrayAdapter arrayadapter1 = ArrayAdapter.createFromResource(activity, R.array.bank_shengs, android.R.layout.simple_spinner_item);
            arrayadapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.provinceSpinner = (Spinner) view1.findViewById(R.id.bank_shenglist);
            activity.provinceSpinner.setAdapter(arrayadapter1);
            activity.provinceSpinner.setSelection(activity.state);
            // ProvinceSelectedListener enables or disables cityInput according to the selected
            // id.
            activity.provinceSpinner.setOnItemSelectedListener(activity.itemSelectedListener);
            // The title is a fixed string written as Unicode escapes.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u8F93\u5165\u8BE6\u7EC6\u5F00\u6237\u884C");
            builder.setView(view1);
            activity.dialog = builder.create();
            activity.dialog.show();
            flag = false;
        } else {
            flag = false;
        }
        // Both branches return false, so the event is not consumed and the view still runs its own
        // touch handling, including a click after the matching ACTION_UP.
        return flag;
    }
}

/*
 * Opens the bank-branch entry dialog for ModifyInfoActivity when the bound view is touched down.
 * Each time it inflates the inputbank layout and stores the city and branch inputs, the info
 * button, both spinners and the dialog in activity fields. It then restores their last submitted
 * values. BankInfoClickListener and ProvinceSelectListener later read these fields, so the dialog
 * must have been opened before either of them runs. The touch is never reported as consumed.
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

final class BankDialogTouchListener implements android.view.View.OnTouchListener {

	/** 修改信息界面 */
	final ModifyInfoActivity activity;

	BankDialogTouchListener(ModifyInfoActivity modifyInfoActivity) {
		activity = modifyInfoActivity;
	}

	/**
	 * Only ACTION_DOWN builds a dialog, so each new touch gesture creates fresh views and a new
	 * dialog, replacing the references the activity held.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			LayoutInflater localLayoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 获取提示窗体
			View localView = localLayoutInflater.inflate(R.layout.inputbank,
					(ViewGroup) activity.findViewById(R.id.layout_root));

			activity.cityInput = ((EditText) localView
					.findViewById(R.id.bank_city));
			activity.branchInput = ((EditText) localView
					.findViewById(R.id.bank_xxzh));
			// The saved bankCity, bankBranch and spinner selections are restored, so the
			// dialog reopens as last submitted.
			activity.cityInput.setText(activity.bankCity);
			activity.branchInput.setText(activity.bankBranch);
			activity.bankInfoButton = ((Button) localView
					.findViewById(R.id.bank_getinfo));
			// The submit handler is attached here because the button exists only inside this newly
			// inflated view.
			activity.bankInfoButton.setOnClickListener(activity.clickListener);

			// 获取银行列表适配源
			ArrayAdapter localArrayAdapter1 = ArrayAdapter
					.createFromResource(activity, R.array.bank_key,
							android.R.layout.simple_spinner_item);
			localArrayAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			activity.bankSpinner = ((Spinner) localView
					.findViewById(R.id.bank_deflist));
			activity.bankSpinner.setAdapter(localArrayAdapter1);
			// bankSelection and provinceSelection are positions; BankInfoClickListener writes them
			// back from getSelectedItemId, which equals the position for an ArrayAdapter.
			activity.bankSpinner.setSelection(activity.bankSelection);
			// 获取省列表适配源
			ArrayAdapter localArrayAdapter2 = ArrayAdapter
					.createFromResource(activity, R.array.bank_shengs,
							android.R.layout.simple_spinner_item);
			localArrayAdapter2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			activity.provinceSpinner = ((Spinner) localView
					.findViewById(R.id.bank_shenglist));
			activity.provinceSpinner.setAdapter(localArrayAdapter2);
			activity.provinceSpinner.setSelection(activity.provinceSelection);
			// ProvinceSelectListener reads cityInput, which is already assigned above when
			// selections are delivered.
			activity.provinceSpinner
					.setOnItemSelectedListener(activity.itemSelectedListener);

			// 实例化提示窗体
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
			// 设置提示窗体属性
			localBuilder.setTitle("输入详细开户行");
			localBuilder.setView(localView);
			activity.dialog = localBuilder.create();

			// 显示提示窗体
			activity.dialog.show();
			break;
		}
		// Returning false lets the view's own touch handling run as well.
		return false;
	}
}

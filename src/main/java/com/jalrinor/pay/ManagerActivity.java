/*
 * Shows the main menu grid after login and starts the chosen screen only after checks on that
 * item. The "juage" extra picks the menu: 1 gives only the change-info and real-name items, and
 * any other value gives nine items. A tapped item may only show a toast, may need an SD card, or,
 * for recharge and withdrawal, may need a bound phone and a passing checkAuthStatus. onResume
 * refreshes the status note and fee text each time the screen returns. Destroying this activity
 * ends the whole process.
 */
package com.jalrinor.pay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayList<GridItem> menuItems = new ArrayList<GridItem>();
	GridView gridView;
	TextView noteView;
	TextView feeNoteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager);

		setSignedVisible(View.VISIBLE);
		setTitle(R.string.title_mgr);

		noteView = (TextView) findViewById(R.id.manager_note);
		feeNoteView = (TextView) findViewById(R.id.manager_note_dfee);

		// A missing extra reads as 0, which builds the nine-item menu.
		int entry = getIntent().getIntExtra("juage", 0);
		if (entry == 1) {
			menuItems.add(new GridItem(this, R.drawable.setpwd,
					R.string.changeinfo, ChangeInfoActivity.class));
			menuItems.add(new GridItem(this, R.drawable.real_name,
					R.string.real_name_mgr, IDPhotoActivity.class));
		} else {
			menuItems.add(new GridItem(this, R.drawable.recharger,
					R.string.charge_mgr, CreditRechargerActivity.class));
			menuItems.add(new GridItem(this, R.drawable.cinquiry,
					R.string.userinq_mgr, BalanceCheckActivity.class));
			menuItems.add(new GridItem(this, R.drawable.withdrawal,
					R.string.withdrawal_mgr, CashWithdrawalActivity.class));
			menuItems.add(new GridItem(this, R.drawable.setpwd,
					R.string.changeinfo, ChangeInfoActivity.class));
			menuItems.add(new GridItem(this, R.drawable.real_name,
					R.string.real_name_mgr, IDPhotoActivity.class));
			menuItems.add(new GridItem(this, R.drawable.checkrecord,
					R.string.records_title_timechooser, DateChooserActivity.class));	
			menuItems.add(new GridItem(this, R.drawable.use_help, R.string.help,
					HelpActivity.class));			
			menuItems.add(new GridItem(this, R.drawable.inquiry,
					R.string.flight_ticket_book, CreditInquiryActivity.class));
				menuItems.add(new GridItem(this, R.drawable.card2card,
					R.string.hotel_book, Card2CardActivity.class));			
		}

		gridView = (GridView) findViewById(R.id.manager_grid);
		// Grid positions match the order of menuItems, because onItemClick indexes the list by the
		// clicked position.
		gridView.setAdapter(new GridAdapter(menuItems, this));
		gridView.setOnItemClickListener(this);

		// The flag is cleared before the dialog is built, so each loaded announcement is shown
		// once even if the activity is created again. A null posPact, or one equal to the
		// placeholder text (compared ignoring case), shows nothing.
		if (PosConfig.getInstance().posPactLoaded) {
			PosConfig.getInstance().posPactLoaded = false;

			if (PosConfig.getInstance().posPact != null && !PosConfig.getInstance().posPact.equalsIgnoreCase("暂无公告!")) {
				new AlertDialog.Builder(this)
						.setTitle("最新公告")
						.setIcon(R.drawable.tip)
						.setMessage(PosConfig.getInstance().posPact)
						.setCancelable(false)
						.setPositiveButton("确认",
								new ManagerDialogListener(this))
						.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the menu ends the process: onTerminate saves the KSN list and stops the
		// call-state service, then System.exit(0) runs.
		MyApplication.getInstance().onTerminate();
		System.exit(0);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		GridItem item = menuItems.get(position);
		// An item with no intent falls through to the not-realized toast.
		if (item.intent != null) {
			// These two items appear in the menu but only show a coming-soon toast.
			if (item.targetClass.equals(CreditInquiryActivity.class) ||
					item.targetClass.equals(Card2CardActivity.class) ) {
				Toast.makeText(this, "即将开通...", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (item.targetClass.equals(IDPhotoActivity.class)) {
				PosConfig.getInstance();
				if (!PosConfig.isSdCardMounted()) {
					Toast.makeText(this, "无SD卡,不能进行实名认证.", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			// Money operations repeat the bound-phone check used by LoginActivity.checkLogin; even
			// with a bound phone, the screen starts only if checkAuthStatus returns true.
			if (item.targetClass.equals(CreditRechargerActivity.class)
					|| item.targetClass.equals(CashWithdrawalActivity.class)) {
				if (!PosConfig.getInstance().isPhoneBound()) {
					if (PosConfig.getInstance().isImeiMismatch()) {
						showConfirm(this, PosConfig.getInstance().statusMessage);
					} else {
						showTip(this, -1, PosConfig.getInstance().statusMessage, false);
					}
				} else {
					if (PosConfig.getInstance().checkAuthStatus(this)) {
						startActivity(item.intent);
					}
				}
			} else {
				startActivity(item.intent);
			}
		} else {
			Toast.makeText(this, "This function has not benn realized yet.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Statuses 3 and anything outside 0 to 11 leave the note's previous text unchanged; for
		// example, custStatus 3 keeps whatever the layout or an earlier resume set.
		if (PosConfig.getInstance().custStatus == 0) {
			noteView.setText("温馨提示:上传身份证,进行实名认证");
		} else if (PosConfig.getInstance().custStatus == 1) {
			noteView.setText("温馨提示:身份证验证已通过但银行卡验证未通过");
		} else if (PosConfig.getInstance().custStatus == 2) {
			noteView.setText("温馨提示:实名认证已通过");
		} else if (PosConfig.getInstance().custStatus == 4) {
			noteView.setText("温馨提示:正在审核,不能修改资料");
		} else if (PosConfig.getInstance().custStatus == 5) {
			noteView.setText("温馨提示:身份证已上传,等待审核");
		} else if (PosConfig.getInstance().custStatus == 6) {
			noteView.setText("温馨提示:审核后,银行卡验证未通过");
		} else if (PosConfig.getInstance().custStatus == 7) {
			noteView.setText("温馨提示:审核后,身份证未通过");
		} else if (PosConfig.getInstance().custStatus == 8) {
			noteView.setText("商户认证状态异常(08)");
		} else if (PosConfig.getInstance().custStatus == 9) {
			noteView.setText("商户认证状态异常(09)");
		} else if (PosConfig.getInstance().custStatus == 10) {
			noteView.setText("商户认证状态异常(10)");
		} else if (PosConfig.getInstance().custStatus == 11) {
			noteView.setText("商户认证状态异常(11)");
		}

		feeNoteView.setText(PosConfig.getInstance().feeTypeText);
	}
}

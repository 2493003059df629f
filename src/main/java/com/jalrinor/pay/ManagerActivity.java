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
	ArrayList<ManagerItem> menuItems = new ArrayList<ManagerItem>();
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

		int entry = getIntent().getIntExtra("juage", 0);
		if (entry == 1) {
			menuItems.add(new ManagerItem(this, R.drawable.setpwd,
					R.string.changeinfo, ChangeInfoActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.real_name,
					R.string.real_name_mgr, IDPhotoActivity.class));
		} else {
			menuItems.add(new ManagerItem(this, R.drawable.recharger,
					R.string.charge_mgr, CreditRechargerActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.cinquiry,
					R.string.userinq_mgr, BalanceCheckActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.withdrawal,
					R.string.withdrawal_mgr, CashWithdrawalActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.setpwd,
					R.string.changeinfo, ChangeInfoActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.real_name,
					R.string.real_name_mgr, IDPhotoActivity.class));
			menuItems.add(new ManagerItem(this, R.drawable.checkrecord,
					R.string.records_title_timechooser, DateChooserActivity.class));	
			menuItems.add(new ManagerItem(this, R.drawable.use_help, R.string.help,
					HelpActivity.class));			
			menuItems.add(new ManagerItem(this, R.drawable.inquiry,
					R.string.flight_ticket_book, CreditInquiryActivity.class));
				menuItems.add(new ManagerItem(this, R.drawable.card2card,
					R.string.hotel_book, Card2CardActivity.class));			
		}

		gridView = (GridView) findViewById(R.id.manager_grid);
		gridView.setAdapter(new ManagerAdapter(menuItems, this));
		gridView.setOnItemClickListener(this);

		if (AppData.getInstance().posPactLoaded) {
			AppData.getInstance().posPactLoaded = false;

			if (AppData.getInstance().posPact != null && !AppData.getInstance().posPact.equalsIgnoreCase("暂无公告!")) {
				new AlertDialog.Builder(this)
						.setTitle("最新公告")
						.setIcon(R.drawable.tip)
						.setMessage(AppData.getInstance().posPact)
						.setCancelable(false)
						.setPositiveButton("确认",
								new NoticeClickListener(this))
						.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().onTerminate();
		System.exit(0);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long ID) {
		ManagerItem item = (ManagerItem) menuItems.get(position);
		if (item.intent != null) {
			if (item.targetClass.equals(CreditInquiryActivity.class) ||
					item.targetClass.equals(Card2CardActivity.class) ) {
				Toast.makeText(this, "即将开通...", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (item.targetClass.equals(IDPhotoActivity.class)) {
				AppData.getInstance();
				if (!AppData.isSdCardMounted()) {
					Toast.makeText(this, "无SD卡,不能进行实名认证.", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			if (item.targetClass.equals(CreditRechargerActivity.class)
					|| item.targetClass.equals(CashWithdrawalActivity.class)) {
				if (!AppData.getInstance().isReady()) {
					if (AppData.getInstance().needsConfirm()) {
						showConfirm(this, AppData.getInstance().statusTip);
					} else {
						showTip(this, -1, AppData.getInstance().statusTip, false);
					}
				} else {
					if (AppData.getInstance().checkAuthStatus(this)) {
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

		if (AppData.getInstance().custStatus == 0) {
			noteView.setText("温馨提示:上传身份证,进行实名认证");
		} else if (AppData.getInstance().custStatus == 1) {
			noteView.setText("温馨提示:身份证验证已通过但银行卡验证未通过");
		} else if (AppData.getInstance().custStatus == 2) {
			noteView.setText("温馨提示:实名认证已通过");
		} else if (AppData.getInstance().custStatus == 4) {
			noteView.setText("温馨提示:正在审核,不能修改资料");
		} else if (AppData.getInstance().custStatus == 5) {
			noteView.setText("温馨提示:身份证已上传,等待审核");
		} else if (AppData.getInstance().custStatus == 6) {
			noteView.setText("温馨提示:审核后,银行卡验证未通过");
		} else if (AppData.getInstance().custStatus == 7) {
			noteView.setText("温馨提示:审核后,身份证未通过");
		} else if (AppData.getInstance().custStatus == 8) {
			noteView.setText("商户认证状态异常(08)");
		} else if (AppData.getInstance().custStatus == 9) {
			noteView.setText("商户认证状态异常(09)");
		} else if (AppData.getInstance().custStatus == 10) {
			noteView.setText("商户认证状态异常(10)");
		} else if (AppData.getInstance().custStatus == 11) {
			noteView.setText("商户认证状态异常(11)");
		}

		feeNoteView.setText(AppData.getInstance().merchantId);
	}
}

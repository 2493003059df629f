/*
 * Shows the help menu, where a single click handler serves every item by switching on the view id.
 * The pos and verify items both open HelpingActivity with a different "help" extra. The problem,
 * merchant info and announcement items open their own activities. The terminal-id and version
 * items show an alert built by showMessage, and back finishes the screen.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class HelpActivity extends Activity implements View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		
		View pos =findViewById(R.id.pos);
		pos.setOnClickListener(this);
		
		View verify = findViewById(R.id.verify);
		verify.setOnClickListener(this);
		
		View problem = findViewById(R.id.problem);
		problem.setOnClickListener(this);
		
		View getver = findViewById(R.id.getver);
		getver.setOnClickListener(this);
		
		findViewById(R.id.querytermid).setOnClickListener(this);
		findViewById(R.id.gonggao).setOnClickListener(this);//gonggao
		
		findViewById(R.id.qrymerxxinfo).setOnClickListener(this);
	}
	
	/**
	 * The dialog cannot be cancelled, so only the confirm button, handled by HelpDialogListener,
	 * dismisses it.
	 */
	private void showMessage(Context context, String content) {  		
		new AlertDialog.Builder(context) .setTitle("提示")  
			.setIcon(R.drawable.tip)  
			.setMessage(content)    
			.setCancelable(false)  
			.setPositiveButton("确认", new HelpDialogListener(this)).show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.verify:
			{
				Intent intent = new Intent(HelpActivity.this, HelpingActivity.class);
				intent.putExtra("help", "verify");
				startActivity(intent);
			}
			break;
		case R.id.pos:
			{
				Intent intent = new Intent(HelpActivity.this, HelpingActivity.class);
				intent.putExtra("help", "pos");
				startActivity(intent);
			}
			break;
		case R.id.querytermid:
			{
				String message;
				
				// The message is chosen in order. With no card reader connected it says so. If the
				// reader is connected but has no KSN, it says no terminal number was found.
				// Otherwise it shows the KSN, followed on a new line by a normal or abnormal
				// authentication status taken from isKsnValid.
				if (!MyApplication.getInstance().cardReader.isConnected()) message = "未插入刷卡器";
				else
				{
					String ksn = MyApplication.getInstance().getKsn();
					if (ksn == null) message = "未检测出终端号";
					else
					{
						message = "终端号:"+ksn;
						if (MyApplication.getInstance().isKsnValid()) message += "\r\n状态:认证正常";									
						else message += "\r\n状态:认证异常";
					}
				}
				
				showMessage(HelpActivity.this, message);
			}
			break;
			
		case R.id.qrymerxxinfo:
			{
				Intent intent = new Intent(HelpActivity.this, MerXxInfoActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.problem:
			{
				Intent intent = new Intent(HelpActivity.this, ProblemActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.gonggao:
			{
				Intent intent = new Intent(HelpActivity.this, GonggaoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.getver:
			// Builds a version line from the app name, a fixed marker, the version name, an
			// underscore and the version code. As the last case it needs no break.
			showMessage(HelpActivity.this, AppInfo.getAppName(this) + "NPOS_T_V" + AppInfo.getVersionName(this)
				+"_"+AppInfo.getVersionCode(this));
		}
	}
}

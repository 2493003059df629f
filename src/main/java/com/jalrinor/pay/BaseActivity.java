/*
 * Gives screens a shared shell. onCreate sets the main layout, and the overridden setContentView
 * inflates each subclass layout into its container, so subclasses must call super.onCreate before
 * their own setContentView or setTitle. It registers a PlugStateReceiver for plug and unplug
 * broadcasts, unregisters it in onDestroy, and shows the card indicator when the reader is already
 * connected. Helpers show non-cancelable tip and confirm dialogs, and the OK listener each one
 * uses depends on its arguments.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends Activity {

	protected TextView titleText;
	protected ImageView cardIndicator;
	protected ImageView signedIcon;
	protected ViewGroup container;
	private PlugStateReceiver receiver = null;
	public final void showBackground() {
		findViewById(R.id.bg_id).setBackgroundResource(R.drawable.bg1);
	}
	Context context;
	public final void setSignedVisible(int visibility) {
		signedIcon.setVisibility(visibility);
	}
	/**
	 * A msgId of -1 means msgStr is shown instead. With isfinish the OK button gets
	 * CodeTipOkListener or FinishOnClickListener, otherwise NoOpClickListener or
	 * IgnoreClickListener.
	 */
	public final void showTip(Context context, int msgId, String msgStr, boolean isfinish) {

		if (isfinish) {
			if (msgId != -1)
				new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.tip).setMessage(msgId).setCancelable(false)
						.setPositiveButton("确认", new CodeTipOkListener(this)).show();
			else
				new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.tip).setMessage(msgStr).setCancelable(false)
						.setPositiveButton("确认", new FinishOnClickListener(this)).show();
		} else {
			if (msgId != -1)
				new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.tip).setMessage(msgId).setCancelable(false)
						.setPositiveButton("确认", new NoOpClickListener(this)).show();
			else
				new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.tip).setMessage(msgStr).setCancelable(false)
						.setPositiveButton("确认", new IgnoreClickListener(this)).show();
		}
	}
	public final void showConfirm(Context context, String msgStr) {
		// This is the only place in this class that sets the context field.
		this.context = context;
		new AlertDialog.Builder(context).setTitle("提示").setIcon(R.drawable.tip).setMessage(msgStr).setCancelable(false)
				.setNegativeButton(R.string.cancel_wdr, null).setPositiveButton("确认", new OpenBlindPhoneClickListener(this)).show();
	}
	public final void showRadioMode() {
		titleText.setVisibility(View.GONE);
		findViewById(R.id.radio).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super.setContentView directly, because this class's own version inflates into
		// container, which exists only after main is set.
		super.setContentView(R.layout.main);

		titleText = (TextView) findViewById(R.id.title_text);

		cardIndicator = (ImageView) findViewById(R.id.card_indicator);
		signedIcon = (ImageView) findViewById(R.id.signed_icon);

		container = (ViewGroup) findViewById(R.id.container);

		receiver = new PlugStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalrinor.pay.ACTION_PLUGGED");
		filter.addAction("com.jalrinor.pay.ACTION_UNPLUGGED");
		registerReceiver(receiver, filter);

		if (MyApplication.getInstance().cardReader.isConnected()) {
			cardIndicator.setImageResource(R.drawable.indicator);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling after unregistering keeps a repeated onDestroy from unregistering twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果事后能处理这个事件，它返回真。
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setContentView(int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// With a non-null root the inflated views are attached to container, so the title bar and
		// icons from main stay in place.
		inflater.inflate(id, container);
	}

	@Override
	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	

}

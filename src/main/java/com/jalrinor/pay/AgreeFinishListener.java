/*
 * Click listener that closes the AgreeActivity it was built with by calling finish on every click.
 */
package com.jalrinor.pay;

import android.view.View;

final class AgreeFinishListener implements View.OnClickListener {
	
	final AgreeActivity activity;
	
	AgreeFinishListener(AgreeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View paramView) {
		this.activity.finish();
	}
}

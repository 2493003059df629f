/*
 * Click listener that finishes the DateChooserActivity it was built with on every click.
 */
package com.jalrinor.pay;

import android.view.View;

final class DateChooserCloseListener implements View.OnClickListener {
	
	final DateChooserActivity activity;

	DateChooserCloseListener(DateChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		activity.finish();
	}

}

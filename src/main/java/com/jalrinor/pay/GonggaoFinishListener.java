/*
 * Closes GonggaoActivity when the view this listener is attached to is clicked.
 */
package com.jalrinor.pay;

import android.view.View;

final class GonggaoFinishListener implements View.OnClickListener {

    final GonggaoActivity activity;

    GonggaoFinishListener(GonggaoActivity gonggaoActivity) {
        this.activity = gonggaoActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}

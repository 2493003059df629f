/*
 * Finishes a BaseActivity with RESULT_OK when the dialog button it is attached to is clicked, so
 * the activity that started it receives that result.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.content.DialogInterface;

final class CodeTipOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final BaseActivity activity;

    CodeTipOkListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}

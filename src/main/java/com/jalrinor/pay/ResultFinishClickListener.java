/*
 * Click handler on the payment result screen that sets RESULT_OK for the caller before finishing
 * ConsumeActivity.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.view.View;

final class ResultFinishClickListener
  implements View.OnClickListener
{
  final ConsumeActivity activity;

  ResultFinishClickListener(ConsumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.setResult(Activity.RESULT_OK);
    this.activity.finish();
  }
}

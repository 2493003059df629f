/*
 * Click handler that just closes the fee-change activity without sending any request.
 */
package com.jalrinor.pay;

import android.view.View;

final class FinishClickListener
  implements View.OnClickListener
{
  final ChangeDFeeActivity activity;

  FinishClickListener(ChangeDFeeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view)
  {
    this.activity.finish();
  }
}

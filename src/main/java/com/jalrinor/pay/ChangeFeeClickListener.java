/*
 * Click handler for the fee-change screen: it reads the spinner choice, maps it to a fee type
 * code, and, unless that code equals the current default in PosConfig, builds an ordered parameter
 * map and starts a ChangeFeeTask to send it.
 */
package com.jalrinor.pay;

import android.view.View;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

final class ChangeFeeClickListener implements View.OnClickListener
{
  final ChangeDFeeActivity activity;

  ChangeFeeClickListener(ChangeDFeeActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(View view) {
    this.activity.selectedFee = this.activity.feeTypeSpinner.getSelectedItemPosition();
    Map params = new LinkedHashMap();
    // the first spinner entry selects fee type 7, any other entry fee type 1
    int i;
    if (this.activity.selectedFee == 0) {
      i = 7;
    } else {
      i = 1;
    }
    // Example: with a current default of 7 and the first entry picked, i is 7, so only a toast is
    // shown and no request is sent.
    if (PosConfig.getInstance().defaultFeeType == i) {
      Toast.makeText(this.activity, "设置收款通道和当前通道相同,不用修改.", Toast.LENGTH_LONG).show();
      return;
    }
    params.put("ver_id", PosConfig.getInstance().productCode);
    params.put("cust_id", PosConfig.getInstance().custId);
    params.put("old_fee_type", String.valueOf(PosConfig.getInstance().defaultFeeType));
    params.put("fee_type", String.valueOf(i));
    // The activity is passed twice, as the owner and as the Context for the task's progress
    // dialog.
    new ChangeFeeTask(this.activity, this.activity).execute(new Map[] { params });
  }
}

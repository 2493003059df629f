/*
 * Handler that, when its message arrives, dismisses the recharge progress dialog, copies the
 * message's Bundle into a string map, and launches ValidateActivity with the amount, customer name
 * and certificate fields, the masked card number from PosConfig and the card data standard, then
 * finishes the recharge activity.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.Map;

final class ValidateLaunchHandler extends Handler
{
  final CreditRechargerActivity activity;

  ValidateLaunchHandler(CreditRechargerActivity activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message message) {
    this.activity.progressDialog.dismiss();
    Map<String, String> fields = new LinkedHashMap<String, String>();
    Bundle data = message.getData();
    for (String key : data.keySet()) {
      // Every Bundle value is cast to String, so a sender that puts any other type into the
      // message causes a ClassCastException here.
      fields.put(key, (String) data.get(key));
    }
    String amount = this.activity.cashInput.getText().toString();
    Intent intent = new Intent(this.activity, ValidateActivity.class);
    intent.putExtra("payamt", amount);
    // Unlike the dialog-driven launch, this one also passes result 2 and card_type "1" with the
    // customer fields.
    intent.putExtra("result", 2);
    intent.putExtra("cust_name", fields.get("cust_name"));
    intent.putExtra("cert_no", fields.get("cert_no"));
    intent.putExtra("cert_type", fields.get("cert_type"));
    intent.putExtra("card_type", "1");
    intent.putExtra("star_card_id", PosConfig.getInstance().maskedPan);
    intent.putExtra("card_data_standard", this.activity.cardDataStandard);
    this.activity.startActivityForResult(intent, 1);
    this.activity.finish();
  }
}

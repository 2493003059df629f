package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.Map;

final class OrderQueryHandler extends Handler
{
  final ConsumeActivity activity;

  OrderQueryHandler(ConsumeActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Runs when the delayed message arrives and queries the order in pendingOrderId.
   */
  public final void handleMessage(Message message) {
    Map params = new LinkedHashMap();
    params.put("ord_id", this.activity.pendingOrderId);
    new ConsumeTask(this.activity).execute(new Map[] { params });
  }
}

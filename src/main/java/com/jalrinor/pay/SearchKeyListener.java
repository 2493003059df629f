package com.jalrinor.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Attached to a dialog on the consume screen; all other keys keep their default handling.
 */
final class SearchKeyListener
  implements DialogInterface.OnKeyListener
{
  final ConsumeActivity activity;

  SearchKeyListener(ConsumeActivity activity)
  {
    this.activity = activity;
  }

  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // swallow the search key (84) so it cannot dismiss the dialog
    return keyCode == KeyEvent.KEYCODE_SEARCH;
  }
}

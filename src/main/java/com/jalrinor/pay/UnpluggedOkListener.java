/*
 * Finishes the ValidateActivity, reached through the ActionReceiver, when the unplugged dialog's
 * button is clicked.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class UnpluggedOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final ActionReceiver receiver;

    UnpluggedOkListener(ActionReceiver actionreceiver)
    {
        receiver = actionreceiver;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        receiver.activity.finish();
    }
}

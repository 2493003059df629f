/*
 * Resets the MyApplication singleton when the timeout dialog's button is clicked.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class ResetPwdOkListener
    implements android.content.DialogInterface.OnClickListener
{
    final ResetPwdReceiver receiver;

    ResetPwdOkListener(ResetPwdReceiver resetpwdreceiver)
    {
        receiver = resetpwdreceiver;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        MyApplication.getInstance().reset();
    }
}

/*
 * Clears a ValidateActivity's serialInput field for every message it receives, whatever the
 * message's what value.
 */
package com.jalrinor.pay;

import android.os.Handler;
import android.os.Message;

final class ValidateHandler extends Handler
{
    final ValidateActivity activity;

    ValidateHandler(ValidateActivity validateactivity)
    {
        activity = validateactivity;
    }

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        activity.serialInput.setText("");
    }
}

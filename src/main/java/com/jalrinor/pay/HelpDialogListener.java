/*
 * Handles a dialog button for HelpActivity; onClick is empty, so a click runs no code of its own.
 */
package com.jalrinor.pay;

import android.content.DialogInterface;

final class HelpDialogListener implements DialogInterface.OnClickListener {

    final HelpActivity activity;

    HelpDialogListener(HelpActivity helpActivity) {
        this.activity = helpActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}

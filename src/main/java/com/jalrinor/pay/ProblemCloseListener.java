/*
 * Click listener that closes the ProblemActivity it was built with, whichever view was clicked.
 */
package com.jalrinor.pay;

import android.view.View;

final class ProblemCloseListener implements View.OnClickListener {
   final ProblemActivity activity;

   ProblemCloseListener(ProblemActivity problemActivity) {
      this.activity = problemActivity;
   }

   public final void onClick(View view) {
      this.activity.finish();
   }
}

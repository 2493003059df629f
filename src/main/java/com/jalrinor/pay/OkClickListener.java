/*
 * Closes the SearchCardActivity when the view it is attached to is clicked; no result is set.
 */
package com.jalrinor.pay;

import android.view.View;

final class OkClickListener
    implements android.view.View.OnClickListener
{
    final SearchCardActivity activity;

    OkClickListener(SearchCardActivity searchcardactivity)
    {
        activity = searchcardactivity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }
}

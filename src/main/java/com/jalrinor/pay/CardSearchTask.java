/*
 * Fetches a page of card records off the main thread and applies it to a SearchCardActivity. The
 * activity's loading flag selects the mode. While it is false, a progress dialog is shown and a
 * new CardListAdapter replaces the list. Once it is true, results are appended to the existing
 * adapter with no dialog. record_allnum decides when the footer is removed and hasMore cleared,
 * and a failing response code shows RspMsg and closes the activity.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

final class CardSearchTask extends AsyncTask
{
    final SearchCardActivity activity;
    ProgressDialog progressDialog;
    /**
     * Written by doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * main thread.
     */
    Map result;

    public CardSearchTask(SearchCardActivity searchcardactivity, Context context)
    {
        progressDialog = null;
        activity = searchcardactivity;
        // The dialog exists only for the first load, and onPreExecute and onPostExecute repeat the
        // same check. When loading is already true, the dialog stays null and is never touched.
        if(!searchcardactivity.loading)
        {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");
        }
    }

    protected final Object doInBackground(Object... aobj)
    {
        // Only the first map of the arguments is sent, and the arguments must be a Map array at
        // runtime or the cast throws.
        result = PosConfig.getInstance().getServiceApi().queryCardRecords(((Map[])aobj)[0]);
        return null;
    }

    protected final void onPostExecute(Object obj)
    {
        int total;
        if(!activity.loading)
            progressDialog.dismiss();
        // A null or empty result is treated as a network failure: a toast is shown and the list is
        // left as it was.
        if(result == null || result.isEmpty() || result.size() == 0)
        {
            Toast.makeText(activity, R.string.newwork_wrong, 0).show();
            return;
        }
        PosConfig.getInstance();
        if(PosConfig.isSuccess((String)result.get("RspCod")))
        {
            total = 0;
            String allNumStr = (String)result.get("record_allnum");
            // A missing or empty record_allnum leaves total at 0, so any non-empty first page
            // counts as complete and removes the footer. A non-numeric value throws
            // NumberFormatException.
            if(allNumStr != null && allNumStr.length() > 0)
                total = Integer.parseInt(allNumStr);
            ArrayList records = (ArrayList)result.get("record");
            if(!activity.loading)
            {
                if(records.size() > 0)
                {
                    // Once loading is true, every later task for this activity appends instead of
                    // replacing and shows no dialog.
                    activity.loading = true;
                    activity.adapter = new CardListAdapter(activity, records, activity);
                    activity.listView.setAdapter(activity.adapter);
                    // For example, 6 rows against a total of 14 keep the footer; against a total
                    // of 6 they remove it.
                    if(activity.adapter.getCount() >= total)
                    {
                        activity.listView.removeFooterView(activity.footerView);
                        activity.hasMore = false;
                    }
                } else
                {
                    // An empty first page hides the list (8 is View.GONE) and leaves loading
                    // false.
                    activity.listView.setVisibility(8);
                }
            } else
            if(records.size() > 0)
            {
                activity.adapter.addRecords(records);
                activity.adapter.notifyDataSetChanged();
                // With pages of 6 and a total of 14, 12 rows restore the button text, and 14 rows
                // remove the footer.
                if(activity.adapter.getCount() < total)
                    activity.loadMoreButton.setText("\u67e5\u770b\u66f4\u591a...");
                else
                {
                    activity.listView.removeFooterView(activity.footerView);
                    activity.hasMore = false;
                }
            } else
            {
                // An empty later page ends paging whatever the total says.
                activity.listView.removeFooterView(activity.footerView);
                activity.hasMore = false;
            }
        } else
        {
            Toast.makeText(activity, (String)result.get("RspMsg"), 0).show();
            // A rejected response shows RspMsg and then closes the screen.
            activity.finish();
            return;
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        if(!activity.loading)
            progressDialog.show();
    }
}

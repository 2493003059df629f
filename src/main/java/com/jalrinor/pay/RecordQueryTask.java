/*
 * Fetches one page of payment or settlement history for DateChooserActivity, choosing the kind by
 * the activity's selectedIndex, and then fills or extends the list. A progress dialog exists only
 * for the first load, while hasLoaded is false; later page loads run without one. The same flag
 * decides in onPostExecute whether to create the RecordAdapter or append to it. The server's
 * record_allnum total decides when the load-more footer is removed and seted is cleared.
 */
package com.jalrinor.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

final class RecordQueryTask extends AsyncTask {

    final DateChooserActivity activity;
    ProgressDialog progressDialog;

    Map result;

    public RecordQueryTask(DateChooserActivity dateChooserActivity, Context context) {
        progressDialog = null;
        this.activity = dateChooserActivity;
        // Only the first load gets a dialog, so onPreExecute and onPostExecute check the same flag
        // before touching it.
        if (!this.activity.hasLoaded) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u5019...");
        }
    }

    protected final Object doInBackground(Object... objects) {
        Map[] map = (Map[]) objects;
        result = PosConfig.getInstance().getServiceApi().queryRecords(map[0], activity.selectedIndex);
        return null;
    }

    protected final void onPostExecute(Object obj) {
        if (!activity.hasLoaded)
            progressDialog.dismiss();
        if (result == null || result.isEmpty() || result.size() == 0) {
            Toast.makeText(activity, R.string.newwork_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PosConfig.getInstance().isSuccess((String) result.get("RspCod"))) {
            Toast.makeText(activity, (String) result.get("RspMsg"), Toast.LENGTH_SHORT).show();
            return;
        }
        int allNum = 0;
        String allNumStr = (String) result.get("record_allnum");
        // A missing or empty total counts as 0, so any non-empty first page already meets
        // getCount() >= allNum and drops the footer.
        if (allNumStr != null && allNumStr.length() > 0)
            allNum = Integer.parseInt(allNumStr);
        activity.chooseLayout.setVisibility(View.GONE);
        ArrayList recordList = (ArrayList) result.get("record");
        if (recordList == null)
            recordList = new ArrayList(); // a page with no <record> has no list
        // First page: a non-empty list installs a new adapter and marks the activity loaded; an
        // empty one hides the list and leaves hasLoaded false.
        if (!activity.hasLoaded) {
            if (recordList.size() > 0) {
                activity.hasLoaded = true;
                activity.recordLoader = new RecordAdapter(activity, recordList, activity);
                activity.listView.setAdapter(activity.recordLoader);
                if (activity.recordLoader.getCount() >= allNum) {
                    activity.listView.removeFooterView(activity.footerView);
                    activity.seted = false;
                }
            } else {
                activity.listView.setVisibility(View.GONE);
            }
        } else if (recordList.size() > 0) {
            activity.recordLoader.addItems(recordList);
            activity.recordLoader.notifyDataSetChanged();
            // Later pages: while fewer rows than the total are shown, the button text is reset and
            // the footer stays. For example, 20 of 45 keeps it, and 45 of 45 removes it.
            if (activity.recordLoader.getCount() < allNum) {
                activity.loadMoreButton.setText("查看更多...");
            } else {
                activity.listView.removeFooterView(activity.footerView);
                activity.seted = false;
            }
        } else {
            // An empty later page also ends paging by removing the footer.
            activity.listView.removeFooterView(activity.footerView);
            activity.seted = false;
        }

    }

    protected final void onPreExecute() {
        super.onPreExecute();
        if (!activity.hasLoaded)
            progressDialog.show();
    }
}

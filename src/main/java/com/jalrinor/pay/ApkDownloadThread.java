/*
 * Downloads an update package over HTTP on a background thread into the app's private files folder
 * and reports progress to the owning FlashActivity. When the device is not on Wi-Fi, the system
 * default proxy is set as the client's route before the request goes out. The content length is
 * posted to the UI handler as the progress maximum, and after every read the running byte total is
 * sent to the activity's progress handler. On success onDownloadFinished is called directly on
 * this thread, while a protocol or I/O failure posts a runnable that cancels the progress dialog
 * and shows the update dialog again.
 */
package com.jalrinor.pay;

import android.net.Proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ApkDownloadThread extends Thread {

    private final String url;
    final FlashActivity activity;

    ApkDownloadThread(FlashActivity flashActivity, String url) {
        this.activity = flashActivity;
        this.url = url;
    }

    public final void run() {
        int currentLength = 0;
        InputStream in = null;
        FileOutputStream fstream = null;

        HttpClient client = new DefaultHttpClient();

        // Off Wi-Fi the default proxy host and port are used; any exception while setting them is
        // only logged, and the request is then sent without a proxy.
        if (!FlashActivity.isWifiConnected()) {
            try {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                HttpHost proxy = new HttpHost(host, port);
                client.getParams().setParameter("http.route.default-proxy", proxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpGet httpget = new HttpGet(url);

        try {
            HttpResponse response = client.execute(httpget);

            HttpEntity entity = response.getEntity();

            // getContentLength returns -1 when the server gives no length, and the cast truncates
            // lengths above Integer.MAX_VALUE; the value goes to the dialog maximum unchanged.
            int total = (int) entity.getContentLength();

            activity.uiHandler.post(new ProgressMaxRunnable(this, total));

            in = entity.getContent();

            if (in != null) {
                // the app's own folder: shared storage would let another app swap the package
                File file = activity.getFilesDir();

                File apkFile = new File(file.getPath(), "updateapktemp.apk");
                // Any file left from an earlier download is deleted before the new one is written.
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                fstream = new FileOutputStream(apkFile);

                int count = 0;
                byte[] buf = new byte[1024];

                while ((count = in.read(buf)) != -1) {
                    fstream.write(buf, 0, count);
                    currentLength += count;
                    // The message's what field carries the cumulative byte count. For example,
                    // after three full 1024-byte reads it is 3072. ProgressHandler turns that
                    // count into a dialog progress update.
                    activity.progressHandler.sendEmptyMessageDelayed(currentLength, 100);
                }
            }
            fstream.flush();
            if (fstream != null) {
                fstream.close();
            }
            activity.onDownloadFinished();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            offerAgain();
        } catch (IOException e) {
            e.printStackTrace();
            offerAgain();
        } finally {
            // Both streams are closed again here so they are also released on the failure paths.
            try {
                if (in != null) {
                    in.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // A failed download closes the progress dialog and offers the update (or exit) again.
    private void offerAgain() {
        activity.uiHandler.post(new Runnable() {
            public void run() {
                activity.progressDialog.cancel();
                FlashActivity.showUpdateDialog(activity);
            }
        });
    }
}

/*
 * Runs the startup splash screen. With no usable network it shows a dialog whose only button goes
 * to an exit listener; otherwise it schedules FlashCheckRunnable one second later.
 * fetchVersionInfo reads a remote JSON list into the newVersion fields, and showUpdateDialog
 * compares them with the installed version. downloadApk shows progress and starts a download
 * thread, and onDownloadFinished posts installApk to the UI thread. installApk hands the package
 * to the system installer only when its package name and signatures match this app.
 */
package com.jalrinor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashActivity extends Activity {

	public ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so anything posted to it runs
	 * on the UI thread.
	 */
	Handler uiHandler = new Handler();

	int newVersionCode = 0;
	String newVersionName = "";
	String updateContent = "";

	Handler startupHandler = new StartupHandler(this);
	Handler progressHandler = new ProgressHandler(this);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash);
        ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
        // getActiveNetworkInfo returns null when there is no default network, so a null result
        // counts as not connected.
        boolean connected = (conn.getActiveNetworkInfo() != null) ? conn  
                .getActiveNetworkInfo().isAvailable() : false;
        if (!connected)
        {
	        AlertDialog.Builder alert = new AlertDialog.Builder(FlashActivity.this)
	        .setTitle("没有可用的网络")
	        .setMessage("请开启手机网络或WIFI网路连接后,再进入程序");
			alert.setPositiveButton("确定", new FlashExitClickListener(this)).create();

	        alert.show();
        }
        // The delay keeps the splash visible for about a second before the check runs, and the
        // check is scheduled only when a network is available.
        if (connected) new Handler().postDelayed(new FlashCheckRunnable(this), 1000);
	}

	/**
	 * Back on the splash screen ends the whole process, not just this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onDestroy();
		MyApplication.getInstance().onTerminate();
		System.exit(0);
	}

	/**
	 * Returns false on a null response or unparsable JSON. An empty array returns true with the
	 * fields unchanged, so newVersionCode stays 0. Otherwise only element 0 is read. A missing key
	 * or a non-numeric verCode resets the fields and returns false, with newVersionCode set to -1.
	 */
	final boolean fetchVersionInfo()
	{
		try{
	    	String verStr = HttpUtil.httpGet("http://update.example/downl/version.json");
	    	if (verStr != null)
	    	{
	    		JSONArray array = new JSONArray(verStr);
	    		if (array.length() > 0)
	    		{
	                JSONObject versionObj = array.getJSONObject(0);

	                try
	                {
		                // verCode arrives as a string and is parsed here: "12" gives 12, while
		                // "v12" throws and leads to the reset below.
		                newVersionCode = Integer.parseInt(versionObj.getString("verCode"));
		                newVersionName = versionObj.getString("verName");
		                updateContent = versionObj.getString("content");
		                if (updateContent == null) updateContent = "";
		                AppInfo.apkName = versionObj.getString("apkname");
	                }catch(Exception e)
	                {
	                	newVersionCode = -1;
	                	newVersionName = "";
	                	updateContent = "";
	                	return false;
	                }
	    		}
	    		return true;
	    	}
		}catch(Exception e)
		{

		}
    	return false;
	}

	/**
	 * Lets the download thread finish on its own thread while installation is moved onto
	 * uiHandler's thread.
	 */
	final void onDownloadFinished()
	{
		uiHandler.post(new InstallApkRunnable(this));
	}

	/**
	 * progressDialog is never assigned in this class, so it must be set before this is called or
	 * show() throws.
	 */
	final void downloadApk(String url)
	{
		progressDialog.show();

		(new ApkDownloadThread(this, url)).start();
	}

	/**
	 * The package sits in the app's private files folder. chmod 644 makes it readable by the
	 * system installer, which runs as another user. A failed chmod is only logged, and a signature
	 * mismatch returns silently with no message.
	 */
	final void installApk() {
		// ApkDownloadThread keeps the package in the app's own folder
		File filesDir = getFilesDir();
		File apkFile = new File(filesDir.getPath(), "updateapktemp.apk");
		String command = ("chmod 644" + "  " + apkFile.getAbsolutePath());
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!hasMatchingSignature(apkFile)) {
			return;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or the installed
	 * package cannot be found. Otherwise both the package name and the full signature arrays must
	 * match, element by element and in the same order.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 是否有已连接的WIFI网络
	static boolean isWifiConnected() {
		// Checks every network, not only the active one, and returns true at the first Wi-Fi entry
		// that is connected. A null manager or a null list gives false.
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getType() == ConnectivityManager.TYPE_WIFI && infos[i].isConnected()) {
						return true;
					}
				}
				return connected;
			}
		}
		return connected;
	}

	/**
	 * The message lists the installed name and code, then the new name and code, then the update
	 * content. The dialog offers only an update button and an exit button.
	 */
	static void showUpdateDialog(FlashActivity activity) {
		int versionCode = AppInfo.getVersionCode(activity);
		String versionName = AppInfo.getVersionName(activity);
		StringBuffer sb = new StringBuffer().append("当前版本:").append(versionName).append(" Code:")
				.append(versionCode).append(",发现新版本:").append(activity.newVersionName).append(" Code:")
				.append(activity.newVersionCode).append(", 是否更新?").append(activity.updateContent);
		new AlertDialog.Builder(activity).setTitle("软件更新").setMessage(sb.toString())
				.setPositiveButton("更新", new DownloadClickListener(activity))
				.setNegativeButton("退出程序", new ExitClickListener(activity)).create().show();
	}
}

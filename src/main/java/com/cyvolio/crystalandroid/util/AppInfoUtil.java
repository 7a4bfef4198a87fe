/*
 * Reads this package's info and device identifiers, and starts other apps or the system
 * downloader. Lookup failures become defaults instead of exceptions: "" for the version, 0 for the
 * update time, "" for an unreadable MAC address, and false for a missing package.
 */
package com.cyvolio.crystalandroid.util;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class AppInfoUtil {

	/**
	 * Shared by the version and update-time getters; it returns null only when the package manager
	 * cannot find this package.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static long getLastUpdateTime(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.lastUpdateTime;
	}

	public static String getMacAddr(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any failure while reading, including a missing Wi-Fi service, is caught below and
			// gives "".
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/** 设备序号（ANDROID_ID） */
	public static String getSerialNumber(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only the package's presence is checked, and any exception, not only
			// NameNotFoundException, counts as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 带登录态打开其他应用的界面 */
	public static void openPackage(Context context, String packageName, String activityName, long userid,
			String name, String sessionid, int businessType) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, activityName));
		// Needed because the context may not be an activity, and starting an activity from another
		// kind of context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userid", userid);
		intent.putExtra("name", name);
		intent.putExtra("sessionid", sessionid);
		intent.putExtra("businessType", businessType);
		// A target activity that cannot be found is not caught here, so startActivity's exception
		// reaches the caller.
		context.startActivity(intent);
	}

	/** 交给系统下载管理器下载 */
	public static void downloadUrl(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The system notification stays visible after the download completes; the returned
		// download id is not kept.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}

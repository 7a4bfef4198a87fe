/* Stand-in for the update SDK (not served). */
// Compares the app's versionCode with the newest release that a file publishes (stubs/update.json:
// {"versionCode":..,"version":"..","updateLog":".."}; tests may point it elsewhere with setReleaseFile) and answers
// the listener on the main thread; update() passes over a version ignored in the dialog, forceUpdate() does not.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class UmengUpdateAgent {
	private static String sReleaseFile = "stubs/update.json";
	private static boolean sAutoPopup = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDialogButtonListener sDialogListener;

	public static void setReleaseFile(String path) {
		sReleaseFile = path;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		check(context, false);
	}

	public static void forceUpdate(Context context) {
		check(context, true);
	}

	private static void check(final Context context, final boolean force) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse release = null;
				int status;
				try (Reader r = new InputStreamReader(new FileInputStream(sReleaseFile), "UTF-8")) {
					release = new Gson().fromJson(r, UpdateResponse.class);
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					boolean ignored = !force && release.versionCode == prefs(context).getInt("ignore", 0);
					status = release.versionCode > current && !ignored ? 0 : 1;
				} catch (Exception e) {
					status = 3;
				}
				if (status == 0 && sAutoPopup) {
					showUpdateDialog(context, release);
				}
				if (sUpdateListener != null) {
					sUpdateListener.onUpdateReturned(status, release);
				}
			}
		});
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse info) {
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Status 6 only reaches the listener here, and nothing is downloaded. The SDK
				// starts downloading the new package when its update button is pressed.
				int status = which == DialogInterface.BUTTON_POSITIVE ? 6 : which == DialogInterface.BUTTON_NEUTRAL ? 5 : 7;
				if (status == 5) {
					prefs(context).edit().putInt("ignore", info.versionCode).apply();
				}
				if (sDialogListener != null) {
					sDialogListener.onClick(status);
				}
			}
		};
		new AlertDialog.Builder(context).setTitle("发现新版本 " + info.version).setMessage(info.updateLog)
				.setPositiveButton("立即更新", buttons).setNeutralButton("忽略该版", buttons)
				.setNegativeButton("以后再说", buttons).setCancelable(false).show();
	}

	private static android.content.SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
	}
}

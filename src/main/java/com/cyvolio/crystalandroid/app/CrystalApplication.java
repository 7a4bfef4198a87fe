/*
 * Application object that sets up shared services and tracks open activities. onCreate runs the
 * setup in a fixed order, registers one connectivity receiver for the process, and records every
 * activity created and destroyed. The finish methods close all tracked screens or only the
 * change-phone flow, and exitAplication closes everything before killing the process.
 */
package com.cyvolio.crystalandroid.app;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;

import com.cyvolio.crystalandroid.ChangePhone1Activity;
import com.cyvolio.crystalandroid.ChangePhone2Activity;
import com.cyvolio.crystalandroid.ChangePhoneActivity;
import com.cyvolio.crystalandroid.ChangePhoneResultActivity;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.broadcast.GlobalBroadcast;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.crystalandroid.util.RegisterHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CrystalApplication extends Application {

	/**
	 * Assigned in onCreate; getInstance returns null before then.
	 */
	private static CrystalApplication mInstance;

	/**
	 * 打开着的界面（含非 BaseActivity 的游戏界面），创建时加入、销毁时移除
	 */
	private List<Activity> mActivityList = new LinkedList<Activity>();

	public static CrystalApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// PreferenceHelper first: AppRestClient reads it when its class loads.
		PreferenceHelper.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AppRestClient.init();
		// RegisterActivity attaches its listener to the register util, so it is set up here.
		RegisterHelper.getInstance().init(this);
		// The one connectivity receiver for the whole process; BaseActivity adds and removes its
		// listeners through GlobalBroadcast.
		registerReceiver(new GlobalBroadcast(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Every activity is tracked here, whatever base class it has, so the finish
				// methods reach all of them.
				mActivityList.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				mActivityList.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * An activity leaves the list before its finish() runs, so a finish() that calls back here
	 * (the change-phone screens do) does not finish it again.
	 */
	public void finishAllActivity() {
		// The loop walks a copy, because the list shrinks during the loop both here and when
		// onActivityDestroyed runs.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			if (mActivityList.remove(activity)) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭更换手机号的所有界面
	 */
	public void finishChangePhoneActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			// The four change-phone screens are matched by exact type; other open screens stay.
			if ((activity instanceof ChangePhoneActivity || activity instanceof ChangePhone1Activity
					|| activity instanceof ChangePhone2Activity || activity instanceof ChangePhoneResultActivity)
					&& mActivityList.remove(activity)) {
				activity.finish();
			}
		}
	}

	public void exitAplication() {
		// Screens are finished and the analytics session is closed before the process is killed,
		// because nothing runs after killProcess.
		finishAllActivity();
		MobclickAgent.onKillProcess(this);
		Process.killProcess(Process.myPid());
	}
}

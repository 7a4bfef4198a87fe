/* Stand-in for the push SDK's agent (not served). */
// An enabled flag and a registration id made on the first enable and kept on the device (preferences file
// "push_agent"); no messages arrive.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private final SharedPreferences mPrefs;

	private PushAgent(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("push_agent", Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		// This stub makes a new agent on every call, where the SDK returns one shared instance.
		// The flag and id live in preferences, so every agent sees the same ones.
		return new PushAgent(context);
	}

	public void onAppStart() {
		// nothing to count in this stand-in
	}

	public void enable() {
		enable(null);
	}

	/** Registers on the main thread when the device has no id yet, then tells the callback. */
	public void enable(final IUmengRegisterCallback callback) {
		mPrefs.edit().putBoolean("enabled", true).apply();
		if (getRegistrationId().isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String id = UUID.randomUUID().toString().replace("-", "");
					mPrefs.edit().putString("registration_id", id).apply();
					if (callback != null) {
						callback.onRegistered(id);
					}
				}
			});
		}
	}

	public void disable() {
		mPrefs.edit().putBoolean("enabled", false).apply();
	}

	public boolean isEnabled() {
		return mPrefs.getBoolean("enabled", false);
	}

	public String getRegistrationId() {
		return mPrefs.getString("registration_id", "");
	}
}

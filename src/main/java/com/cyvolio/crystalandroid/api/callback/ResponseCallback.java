/*
 * Lets callers of AppHttpHandler override only the outcome they care about; unoverridden outcomes
 * do nothing.
 */
package com.cyvolio.crystalandroid.api.callback;

import android.content.Context;

import org.json.JSONObject;

public abstract class ResponseCallback<T> {

	public ResponseCallback() {
	}

	public ResponseCallback(Context context) {
	}

	public void onSuccess(JSONObject json, T resp) {
	}

	public void onFailure(int statusCode, Throwable error) {
	}
}

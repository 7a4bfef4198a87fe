/*
 * Converts an async HTTP body into both a JSONObject and a typed bean, then hands both to a
 * ResponseCallback. onSuccess decodes the bytes as UTF-8 and parses the JSON. It reads T from the
 * subclass's generic superclass, and GsonHelper turns the body into T. Any exception, or a null
 * bean, goes through onFailure, so the callback gets exactly one of onSuccess or onFailure.
 */
package com.cyvolio.crystalandroid.api.callback;

import com.cyvolio.crystalandroid.api.GsonHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Turns the answer body into a JSONObject and into the bean T named by the anonymous subclass
 * (new AppHttpHandler<X>(cb) {}).
 */
public abstract class AppHttpHandler<T> extends AsyncHttpResponseHandler {

	private ResponseCallback<T> mCallback;

	public AppHttpHandler(ResponseCallback<T> callback) {
		mCallback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		T resp;
		JSONObject json;
		try {
			String body = new String(responseBody, "UTF-8");
			json = new JSONObject(body);
			// This works only when the runtime class directly extends AppHttpHandler with a
			// concrete type argument. A raw subclass makes the cast throw, and the catch below
			// reports that as a failure.
			Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			resp = GsonHelper.fromJson(body, type);
		} catch (Exception e) {
			onFailure(statusCode, headers, responseBody, e);
			return;
		}
		// A body that parses as JSON but yields no bean is reported as a failure with a synthetic
		// exception.
		if (resp == null) {
			onFailure(statusCode, headers, responseBody, new Exception("unparsable body"));
			return;
		}
		// With no callback, the parsed result is dropped.
		if (mCallback != null) {
			mCallback.onSuccess(json, resp);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (mCallback != null) {
			mCallback.onFailure(statusCode, error);
		}
	}
}

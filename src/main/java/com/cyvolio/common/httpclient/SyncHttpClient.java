/*
 * Wraps the asynchronous client so each request runs to completion on the calling thread and
 * returns its body as a String. The get, post, put and delete String overloads pass one shared
 * handler to the inherited request methods. sendRequest then runs the request inline, and the
 * handler's callbacks write the status code and result text into fields that the overload reads as
 * soon as the call returns. Because result and responseCode are instance fields, they hold only
 * the latest request's values.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;
import android.os.Message;

import com.cyvolio.common.httpclient.handler.HttpResponseHandler;
import com.cyvolio.common.httpclient.request.RequestParams;
import com.cyvolio.common.httpclient.request.RequestRunnable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class SyncHttpClient extends AsyncHttpClient {
	int responseCode;
	
	protected String result;
	
	protected HttpResponseHandler responseHandler = new HttpResponseHandler() {
		
		private void storeResult(String content) {
			result = content;
		}
		
		@Override
		public final void sendResponseMessage(HttpResponse response) {
			// The status code is recorded before the base handler dispatches, so getResponseCode
			// reflects failed responses too.
			responseCode = response.getStatusLine().getStatusCode();
			super.sendResponseMessage(response);
		}
		
		@Override
		protected final void sendMessage(Message msg) {
			//does not send messages, method was overriden to enforce sync behavior
			handleMessage(msg);
		}
		
		@Override
		public final void onSuccess(String content) {
			storeResult(content);
		}
		
		@Override
		public final void onFailure(Throwable error, byte[] responseBody) {
			// Whatever the subclass returns becomes what the String overloads hand back for a
			// failed request.
			result = onRequestFailed(error, responseBody);
		}
	};
	
	public abstract String onRequestFailed(Throwable error, byte[] responseBody);
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public String delete(String url) {
		delete(url, null, responseHandler);
		return result;
	}
	
	public String delete(String url, RequestParams params) {
		delete(url, params, responseHandler);
		return result;
	}
	
	public void delete(String url, RequestParams params, HttpResponseHandler responseHandler) {
		delete(getUrlWithQueryString(url, params), responseHandler);
	}
	
	public String get(String url) {
		get(url, null, responseHandler);
		return result;
	}
	
	public String get(String url, RequestParams params) {
		get(url, params, responseHandler);
		return result;
	}
	
	public String post(String url) {
		post(url, null, responseHandler);
		return result;
	}
	
	public String post(String url, RequestParams params) {
		post(url, params, responseHandler);
		return result;
	}
	
	public String put (String url) {
		put(url, null, responseHandler);
		return result;
	}
	
	public String put (String url, RequestParams params) {
		put(url, params, responseHandler);
		return result;
	}
	
	
	/**
	 * 同步Http请求
	 */
	@Override
	protected void sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, HttpResponseHandler responseHandler,
			Context context) {
		if(contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}
		// Calling run() directly rather than starting a thread makes the request and every handler
		// callback finish before this method returns, which lets the wrappers read result
		// immediately.
		new RequestRunnable(client, httpContext, uriRequest, responseHandler).run();
	}
}

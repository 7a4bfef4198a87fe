/*
 * Main-thread Handler that holds its MessageListener only through a weak reference, so a pending
 * message does not keep the listener alive.
 */
package com.cyvolio.crystalandroid.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

	public interface MessageListener {
		void handleMessage(Message msg);
	}

	/** 主线程 Handler，只弱引用监听者，不拖住 Activity */
	public static class StaticHandler extends Handler {
		private final WeakReference<MessageListener> mListener;

		public StaticHandler(MessageListener listener) {
			super(Looper.getMainLooper());
			mListener = new WeakReference<MessageListener>(listener);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageListener listener = mListener.get();
			// Once the listener has been collected, messages are dropped without notice.
			if (listener != null) {
				listener.handleMessage(msg);
			}
		}
	}
}

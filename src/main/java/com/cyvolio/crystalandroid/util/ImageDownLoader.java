/*
 * Loads bitmaps from URLs using a process-wide LRU memory cache, a shared pool of three download
 * threads, and a main-thread handler for each instance. downloadImage fetches on the pool, caches
 * any decoded bitmap under its URL, then calls the listener on the main thread. showCacheBitmap
 * only reads the cache and never touches the network.
 */
package com.cyvolio.crystalandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 图片下载：内存缓存 + 后台线程下载，结果回到主线程
 */
public class ImageDownLoader {
	/**
	 * The limit is counted in bytes, one eighth of the heap limit, e.g. a 64 MB heap allows 8 MB
	 * of bitmaps.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes held by the bitmap, e.g. 100 x 100 at 4 bytes per pixel is 400 x 100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService sPool = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public ImageDownLoader(Context context) {
	}

	public Bitmap showCacheBitmap(String url) {
		return url == null ? null : sCache.get(url);
	}

	public void downloadImage(final String url, final onImageLoaderListener listener) {
		sPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmapFromUrl(url);
				if (bitmap != null) {
					sCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Called even after a failed download, with a null bitmap, so the listener
						// must check for null.
						listener.onImageLoader(bitmap, url);
					}
				});
			}
		});
	}

	private Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives null, and so does an exception, which is logged
			// first.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			XLLog.e("ImageDownLoader", "download failed: ", url, " ", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

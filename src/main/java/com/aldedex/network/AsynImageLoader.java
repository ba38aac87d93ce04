/*
 * Puts a network image into an ImageView whose tag holds the URL. A hit in the in-memory LRU cache
 * is shown at once. Otherwise a new thread downloads and decodes the image, caches it, and posts
 * it through the given Handler, which must run on the UI thread's looper since the posted Runnable
 * touches the view.
 */
package com.aldedex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片(url放在ImageView的tag里)
 */
public class AsynImageLoader {
	private Handler handler;
	// 内存缓存
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

	public AsynImageLoader(Handler handler) {
		this.handler = handler;
	}

	public void loadBitmap(final ImageView iv) {
		final String url = (String) iv.getTag();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		// Each cache miss starts its own thread, so two calls for one URL before the first
		// download ends fetch it twice.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream is = conn.getInputStream();
					final Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					// decodeStream yields null for data that is not an image, and then nothing is
					// cached or shown.
					if (bmp == null) {
						return;
					}
					cache.put(url, bmp);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 列表复用时tag可能已换成别的url
							if (url.equals(iv.getTag())) {
								iv.setImageBitmap(bmp);
							}
						}
					});
				} catch (IOException e) {
					// On a network error the view keeps whatever it already shows.
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}

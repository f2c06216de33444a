/*
 * Builds, on the first call to getInstance, one started Volley request queue with a disk cache
 * under the cache directory. It also builds an image loader that checks a small in-memory bitmap
 * cache before sending requests through that same queue. Callers reach both through the one shared
 * instance.
 */
package com.ralrovex.thumbup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one Volley request queue and image loader.
 */
public class VolleyUtil {

	private static VolleyUtil mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyUtil(Context context) {
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
				new BasicNetwork(new HurlStack()));
		// The queue dispatches nothing until start runs, so requests added before it would wait
		// unserved.
		mRequestQueue.start();
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// sizeOf is not overridden, so the cache counts entries: at most 20 bitmaps stay, and
			// the least recently used one is dropped first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyUtil getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept rather than the caller's, so the instance does not
			// hold on to the activity that first asked for it; synchronized keeps creation to one
			// instance across threads.
			mInstance = new VolleyUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}

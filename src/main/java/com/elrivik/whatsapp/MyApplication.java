package com.elrivik.whatsapp;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application class: holds the app's one Volley request queue, initialises the image loader that
 * every grid uses and applies the stored language at start.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		SystemConfiguration.getInstance(this).changeApplicationLanguage();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Tags the request, so it can be told apart in the queue, and adds it to the app's queue.
	 */
	public <T> void addToRequestQueque(Request<T> request, String tag) {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this);

		request.setTag(tag);
		requestQueue.add(request);
	}
}

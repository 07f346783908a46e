package com.ixlefen.smiley.locker.util;

import android.app.Application;

import com.ixlefen.smiley.locker.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up glue: the ImageLoader must be initialised before DataLoadTask and the adapters load
 * images, and WebRequest gets the server address from R.string.server_url.
 */
public class LockerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		WebRequest.serverUrl = getString(R.string.server_url);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

/*
 * Base for the app's activities: each gets the ImageLoader singleton in imageLoader, and every
 * menu selection, home included, returns false, so none is consumed here.
 */
package com.ixlefen.smiley.locker.util;

import android.app.Activity;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();

		if (id == android.R.id.home) {
			return false;
		} 
		return false;  
	}
}

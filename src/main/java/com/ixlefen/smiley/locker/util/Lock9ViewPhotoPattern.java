package com.ixlefen.smiley.locker.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Base64;

import com.ixlefen.smiley.locker.R;

/**
 * Lock9View whose nodes are the two photo-pattern images of the photo-pattern design screen.
 */
public class Lock9ViewPhotoPattern extends Lock9View {

	public Lock9ViewPhotoPattern(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the masked photo (Base64 PNG) of each slot, or the slot's bare shape when none is saved.
	 */
	@Override
	public void refreshPattern() {
		nodeNormal = slot("set_pp_normal_shaped", "set_pp_shape_normal");
		nodeHover = slot("set_pp_light_shaped", "set_pp_shape_light");
		invalidate();
	}

	private Drawable slot(String shapedKey, String shapeKey) {
		String shaped = Utils.getPref(getContext(), shapedKey, null);
		if (shaped != null) {
			byte[] b = Base64.decode(shaped, Base64.DEFAULT);
			return new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
		}
		return ContextCompat.getDrawable(getContext(), Utils.getPref(getContext(), shapeKey, R.drawable.a1));
	}
}

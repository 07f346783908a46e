/*
 * Robolectric tests of the 3x3 pattern views used by the pattern, photo-pattern and pattern-design
 * activities. Helpers lay a view out at 300x300, send synthetic touches at node centres and render
 * the top-left cell to a bitmap. A pattern is drawn as DOWN, then a MOVE over each node, then UP.
 * The stored result is read back from Utils prefs as a string of node digits, and a pattern is
 * saved only after it has been drawn twice alike.
 */
package com.ixlefen.smiley.locker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.activity.DesignPatternPasswordActivity;
import com.ixlefen.smiley.locker.activity.DesignPhotoPatternPasswordActivity;
import com.ixlefen.smiley.locker.activity.PasswordPatternActivity;
import com.ixlefen.smiley.locker.activity.PasswordPhotoPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lock9ViewTest {

	/** Lays the view out at 300x300: node n (0..8) is centred at (50 + 100 * (n % 3), 50 + 100 * (n / 3)). */
	private static View size(View v) {
		// Exact 300x300 specs fix the node grid that touch() relies on, whatever size the
		// activity's layout first gave the view.
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 300);
		return v;
	}

	private static void touch(View v, int action, int node) {
		long t = SystemClock.uptimeMillis();
		// For example, node 5 maps to (250, 150): its column is 5 % 3 = 2 and its row is 5 / 3 =
		// 1.
		MotionEvent e = MotionEvent.obtain(t, t, action, 50 + 100 * (node % 3), 50 + 100 * (node / 3), 0);
		v.dispatchTouchEvent(e);
		// The obtained event goes back to the pool once it has been dispatched.
		e.recycle();
	}

	private static void draw(View v, int... nodes) {
		// The DOWN lands on the first node and its MOVE repeats it; for example, nodes 0,1,2,5
		// give DOWN at (50,50), MOVEs over 0, 1, 2 and 5, and UP at (250,150).
		touch(v, MotionEvent.ACTION_DOWN, nodes[0]);
		for (int n : nodes) {
			touch(v, MotionEvent.ACTION_MOVE, n);
		}
		touch(v, MotionEvent.ACTION_UP, nodes[nodes.length - 1]);
	}

	/** The top-left cell (node 0) as drawn. */
	private static Bitmap cell0(View v) {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The whole view is drawn first, then its first 100x100 cell is cut out.
		v.draw(new Canvas(b));
		return Bitmap.createBitmap(b, 0, 0, 100, 100);
	}

	private static String pref(String key) {
		return Utils.getPref(RuntimeEnvironment.getApplication(), key, null);
	}

	@Test
	public void patternDrawnTwiceIsStoredAndOtherStylesErased() {
		// A keypad code is seeded so the test can see that saving a pattern erases it.
		Utils.setPref(RuntimeEnvironment.getApplication(), "is_Keypad", "1234");
		Activity a = Robolectric.setupActivity(PasswordPatternActivity.class);
		View v = size(a.findViewById(R.id.lock_9_view));
		draw(v, 0, 1, 2, 5);
		draw(v, 0, 1, 2, 5);
		assertEquals("0125", pref("is_Pattern"));
		assertEquals("", pref("is_Keypad"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void shortOrDifferentPatternIsRefusedAndFirstKept() {
		Activity a = Robolectric.setupActivity(PasswordPatternActivity.class);
		View v = size(a.findViewById(R.id.lock_9_view));
		// Three dots fall short of the four-dot minimum, so the view rejects them and waits for a
		// new first pattern.
		draw(v, 0, 4, 8);
		assertEquals("Connect at least 4 dots. Try again.", ShadowToast.getTextOfLatestToast());
		draw(v, 6, 4, 2, 1);
		// 6425 differs from the first pattern 6421, so nothing is stored and 6421 stays as the
		// pattern to confirm.
		draw(v, 6, 4, 2, 5);
		assertEquals("Pattern not matched. Try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, pref("is_Pattern"));
		// Drawing the kept first pattern again now matches it, so it is stored.
		draw(v, 6, 4, 2, 1);
		assertEquals("6421", pref("is_Pattern"));
	}

	@Test
	public void photoPatternDrawsStoredImageAndIsStored() {
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The view is expected to load its node image from this pref, encoded with the design
		// activity's encodeTobase64.
		Utils.setPref(RuntimeEnvironment.getApplication(), "set_pp_normal_shaped", DesignPhotoPatternPasswordActivity.encodeTobase64(red));
		Activity a = Robolectric.setupActivity(PasswordPhotoPatternActivity.class);
		View v = size(a.findViewById(R.id.photo_lock_9_view));
		assertEquals(Color.RED, cell0(v).getPixel(50, 50));
		draw(v, 3, 4, 5, 8);
		draw(v, 3, 4, 5, 8);
		assertEquals("3458", pref("is_Photo_Pattern"));
	}

	@Test
	public void pickedShapeIsDrawn() {
		DesignPatternPasswordActivity a = Robolectric.setupActivity(DesignPatternPasswordActivity.class);
		View v = size(a.findViewById(R.id.patternView));
		Bitmap expected = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Drawable shape = ContextCompat.getDrawable(a, AppConst.arrPatternShapeOri[1]);
		// The shape is drawn inset by 16 pixels on each side of a 100-pixel cell, where the test
		// expects the view to draw the chosen shape.
		shape.setBounds(16, 16, 84, 84);
		shape.draw(new Canvas(expected));
		// Before any shape is picked, the cell must not already look like shape 1.
		assertFalse(cell0(v).sameAs(expected));
		RecyclerView rv = a.findViewById(R.id.rvShapes);
		// The RecyclerView is laid out by hand so that a view holder for position 1 exists to
		// click.
		size(rv);
		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgView).performClick();
		assertTrue(cell0(v).sameAs(expected));
	}
}

package com.ixlefen.smiley.locker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 3x3 pattern view. Nodes are numbered 0..8, row by row; a drag connects each node at most once
 * and lifting the finger hands the pattern to the CallBack, then clears it.
 */
public class Lock9View extends View {

	/**
	 * Fewest nodes a pattern needs.
	 */
	public static final int corSize = 4;

	protected Drawable nodeNormal, nodeHover;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Integer> selected = new ArrayList<>();
	private final Rect[] nodes = new Rect[9];
	private float touchX, touchY;
	private CallBack callBack;

	/**
	 * Both forms are called for every finished pattern; a caller overrides the one it needs.
	 */
	public interface CallBack {
		default void onFinish(int[] answer) {
		}

		default void onFinish(String password) {
		}
	}

	public Lock9View(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xAAFFFFFF);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (int i = 0; i < 9; i++) {
			nodes[i] = new Rect();
		}
		refreshPattern();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Reads the shapes stored by the pattern design screen again and redraws.
	 */
	public void refreshPattern() {
		nodeNormal = ContextCompat.getDrawable(getContext(), Utils.getPref(getContext(), "set_shape_ori", AppConst.arrPatternShapeOri[0]));
		nodeHover = ContextCompat.getDrawable(getContext(), Utils.getPref(getContext(), "set_shape_hover", AppConst.arrPatternShapeHover[0]));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int cell = Math.min(w, h) / 3, pad = cell / 6;
		int left = (w - 3 * cell) / 2, top = (h - 3 * cell) / 2;
		for (int i = 0; i < 9; i++) {
			int x = left + (i % 3) * cell, y = top + (i / 3) * cell;
			nodes[i].set(x + pad, y + pad, x + cell - pad, y + cell - pad);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < selected.size(); i++) {
			Rect from = nodes[selected.get(i)];
			if (i + 1 < selected.size()) {
				Rect to = nodes[selected.get(i + 1)];
				canvas.drawLine(from.exactCenterX(), from.exactCenterY(), to.exactCenterX(), to.exactCenterY(), paint);
			} else {
				canvas.drawLine(from.exactCenterX(), from.exactCenterY(), touchX, touchY, paint);
			}
		}
		for (int i = 0; i < 9; i++) {
			Drawable d = selected.contains(i) ? nodeHover : nodeNormal;
			d.setBounds(nodes[i]);
			d.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a parent ViewPager from taking the gesture while the pattern is drawn.
				getParent().requestDisallowInterceptTouchEvent(true);
				// falls through: the touched node is the first one
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < 9; i++) {
					if (nodes[i].contains((int) touchX, (int) touchY) && !selected.contains(i)) {
						selected.add(i);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!selected.isEmpty() && callBack != null) {
					int[] answer = new int[selected.size()];
					for (int i = 0; i < answer.length; i++) {
						answer[i] = selected.get(i);
					}
					callBack.onFinish(answer);
					callBack.onFinish(UnlockUtils.passwordToPinString(answer));
				}
				// falls through: the pattern is cleared after the CallBack
			case MotionEvent.ACTION_CANCEL:
				selected.clear();
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		invalidate();
		return true;
	}
}

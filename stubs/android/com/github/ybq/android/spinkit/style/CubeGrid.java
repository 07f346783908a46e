// Stand-in for SpinKit's CubeGrid: a Sprite that draws a still 3x3 grid of white squares
// filling its bounds (the original animates the cubes; this one does not).
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {

    public CubeGrid() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cell = Math.min(b.width(), b.height()) / 3f;
        float gap = cell / 10f;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float left = b.left + col * cell;
                float top = b.top + row * cell;
                canvas.drawRect(left + gap, top + gap, left + cell - gap, top + cell - gap, paint);
            }
        }
    }
}

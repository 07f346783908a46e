/*
 * Resets a pattern hint label to its white "Draw your pattern" prompt when run after a
 * wrong-pattern message.
 */
package com.ixlefen.smiley.locker.activity;

import android.graphics.Color;
import android.widget.TextView;

class PhotoPatternHintRunnable implements Runnable {
    private TextView hintView;

    PhotoPatternHintRunnable(TextView hintView) {
        this.hintView = hintView;
    }

    public void run() {
        hintView.setTextColor(Color.WHITE);
        hintView.setText("Draw your pattern");
    }
}

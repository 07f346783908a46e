/*
 * Restores a view to full opacity; onCodeClick posts this 100 ms after dimming a tapped slot.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

class ResetAlphaRunnable implements Runnable {

    private View view;

    ResetAlphaRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setAlpha(1);
    }
}

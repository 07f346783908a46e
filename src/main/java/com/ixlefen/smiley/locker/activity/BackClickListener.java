/*
 * Forwards a tap to the activity's onBackPressed, so this control exits with the same slide
 * transition as the back key.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity activity;

    BackClickListener(DesignPhotoPatternPasswordActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}

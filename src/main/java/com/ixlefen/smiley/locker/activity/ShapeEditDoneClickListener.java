/*
 * Closes the shape editor and brings back the edit buttons; the slot target and keys stay as the
 * edit listeners left them.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

class ShapeEditDoneClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity activity;

    ShapeEditDoneClickListener(DesignPhotoPatternPasswordActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.layoutPhotoPattern.setVisibility(View.GONE);
        activity.linViewPPEdit.setVisibility(View.VISIBLE);
    }
}

/*
 * Opens the shape editor for the normal slot. It shows the picker, hides the edit buttons, and
 * points targetImage and the keys at the normal slot, so later shape taps act on it.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

class NormalEditClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity activity;

    NormalEditClickListener(DesignPhotoPatternPasswordActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.layoutPhotoPattern.setVisibility(View.VISIBLE);
        activity.linViewPPEdit.setVisibility(View.GONE);

        activity.targetImage = activity.imgNormal;
        activity.oriPrefKey = "set_pp_normal_ori";
        activity.shapedPrefKey = "set_pp_normal_shaped";
        activity.shapePrefKey = "set_pp_shape_normal";
    }
}

/*
 * Opens the shape editor for the light slot. It shows the picker, hides the edit buttons, and
 * points targetImage and the keys at the light slot, so later shape taps act on it.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

class LightEditClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity activity;

    LightEditClickListener(DesignPhotoPatternPasswordActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.layoutPhotoPattern.setVisibility(View.VISIBLE);
        activity.linViewPPEdit.setVisibility(View.GONE);

        activity.targetImage = activity.imgLight;
        activity.oriPrefKey = "set_pp_light_ori";
        activity.shapedPrefKey = "set_pp_light_shaped";
        activity.shapePrefKey = "set_pp_shape_light";
    }
}

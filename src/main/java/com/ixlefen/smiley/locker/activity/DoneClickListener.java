/*
 * Ends the design step. Once both the normal and light slots have a stored shaped image, it opens
 * the photo-pattern password screen; otherwise it asks for images with a toast.
 */
package com.ixlefen.smiley.locker.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.Utils;

class DoneClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity activity;

    DoneClickListener(DesignPhotoPatternPasswordActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View view) {
        // A slot with only a chosen shape and no photo has no shaped entry, so it blocks this
        // step.
        if (Utils.getPref(activity, "set_pp_normal_shaped", null) != null && Utils.getPref(activity, "set_pp_light_shaped", null) != null) {
            Intent intent = new Intent(activity.getApplicationContext(), PasswordPhotoPatternActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_pull_in_right, R.anim.anim_push_out_left);
            // Finishing removes this screen, so back from the next screen does not return here.
            activity.finish();
        } else {
            Toast.makeText(activity, "Need to add images first!", Toast.LENGTH_SHORT).show();
        }
    }
}

package com.ixlefen.smiley.locker.activity;

import android.view.View;

class DesignPPasscodePasswordActivity$3 implements View.OnClickListener {

    private DesignPPasscodePasswordActivity activity;

    DesignPPasscodePasswordActivity$3(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
        this.activity= designPPasscodePasswordActivity;
    }

    @Override
    public void onClick(View view) {
        // Closes the shape picker. The chosen shape was already saved when it was tapped.
        activity.layoutShapes.setVisibility(View.GONE);
        activity.layoutDefault.setVisibility(View.VISIBLE);
    }
}

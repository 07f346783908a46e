package com.ixlefen.smiley.locker.activity;

import android.view.View;

class DesignPPasscodePasswordActivity$4 implements View.OnClickListener {

    private DesignPPasscodePasswordActivity activity;
    DesignPPasscodePasswordActivity$4(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
        this.activity= designPPasscodePasswordActivity;
    }

    @Override
    public void onClick(View view) {
        // Opens the shape picker; the two panels are swapped, one visible and one gone.
        activity.layoutShapes.setVisibility(View.VISIBLE);
        activity.layoutDefault.setVisibility(View.GONE);
    }
}

package com.ixlefen.smiley.locker.activity;

import android.view.View;

class DesignPPasscodePasswordActivity$1 implements View.OnClickListener {

    private DesignPPasscodePasswordActivity activity;

    DesignPPasscodePasswordActivity$1(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
        this.activity= designPPasscodePasswordActivity;
    }

    @Override
    public void onClick(View v) {
        // The back arrow acts like the system back key, including the exit animation.
        activity.onBackPressed();
    }
}

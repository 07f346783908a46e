package com.ixlefen.smiley.locker.activity;

import android.view.View;

class DesignPPasscodePasswordActivity$6 implements Runnable{
    private DesignPPasscodePasswordActivity activity;
    View view;
    DesignPPasscodePasswordActivity$6(DesignPPasscodePasswordActivity designPPasscodePasswordActivity,View view) {
        this.activity= designPPasscodePasswordActivity;
        this.view=view;
    }

    @Override
    public void run() {
        // Restores full opacity after onCodeClick dimmed the tapped slot to 0.5.
        view.setAlpha(1f);
    }
}

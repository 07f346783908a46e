package com.ixlefen.smiley.locker.activity;

import android.content.Intent;
import android.view.View;

import com.ixlefen.smiley.locker.R;

class DesignPPasscodePasswordActivity$2 implements View.OnClickListener {

    private DesignPPasscodePasswordActivity activity;

    DesignPPasscodePasswordActivity$2(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
        this.activity= designPPasscodePasswordActivity;
    }

    @Override
    public void onClick(View view) {
        // Moves on to PasswordPPasscodeActivity. Finishing here keeps back from returning to this
        // design step.
        Intent intent = new Intent(activity.getApplicationContext(), PasswordPPasscodeActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        activity.finish();
    }
}

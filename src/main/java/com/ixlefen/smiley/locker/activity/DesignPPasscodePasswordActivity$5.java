package com.ixlefen.smiley.locker.activity;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class DesignPPasscodePasswordActivity$5 implements ViewTreeObserver.OnGlobalLayoutListener {

    private DesignPPasscodePasswordActivity activity;
    DesignPPasscodePasswordActivity$5(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
        this.activity= designPPasscodePasswordActivity;
    }

    @Override
    public void onGlobalLayout() {
        // Makes the preview square by setting its height to its measured width.
        activity.layoutPreview.getLayoutParams().height = activity.layoutPreview.getMeasuredWidth();
        // Slot 0 gets 35% of the width; for example, a 1000 px width gives 350.
        int s1 = (int) (activity.layoutPreview.getMeasuredWidth() * 3.5 / 10);
        ViewGroup.LayoutParams paramImg = activity.layoutCode0.getLayoutParams();
        activity.layoutCode0.getLayoutParams().width = s1;
        paramImg.height = s1;
        Log.e("Tag", "width =  " + activity.layoutPreview.getMeasuredWidth());
        Log.e("Tag", "height =  " + activity.layoutPreview.getMeasuredHeight());
        // The other eight slots get two thirds of that in integer maths: 350 becomes 233.
        s1 = (s1 * 2) / 3;
        activity.layoutCode1.getLayoutParams().height = s1;
        activity.layoutCode2.getLayoutParams().height = s1;
        activity.layoutCode3.getLayoutParams().height = s1;
        activity.layoutCode4.getLayoutParams().height = s1;
        activity.layoutCode5.getLayoutParams().height = s1;
        activity.layoutCode6.getLayoutParams().height = s1;
        activity.layoutCode7.getLayoutParams().height = s1;
        // The listener stays registered, so this runs on every layout pass. The sizes depend only
        // on the width, so repeats give the same values.
        activity.layoutCode8.getLayoutParams().height = s1;
        activity.layoutCode1.getLayoutParams().width = s1;
        activity.layoutCode2.getLayoutParams().width = s1;
        activity.layoutCode3.getLayoutParams().width = s1;
        activity.layoutCode4.getLayoutParams().width = s1;
        activity.layoutCode5.getLayoutParams().width = s1;
        activity.layoutCode6.getLayoutParams().width = s1;
        activity.layoutCode7.getLayoutParams().width = s1;
        activity.layoutCode8.getLayoutParams().width = s1;
    }
}

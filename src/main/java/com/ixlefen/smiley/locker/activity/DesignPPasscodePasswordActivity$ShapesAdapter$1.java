package com.ixlefen.smiley.locker.activity;

import android.view.View;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

class DesignPPasscodePasswordActivity$ShapesAdapter$1 implements View.OnClickListener {

    private int position;
    private DesignPPasscodePasswordActivity$ShapesAdapter adapter;
    DesignPPasscodePasswordActivity$ShapesAdapter$1(DesignPPasscodePasswordActivity$ShapesAdapter shapesAdapter, int position) {
        this.adapter=shapesAdapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        // Stores the tapped shape's drawable id; doBack reads it from the activity.
        adapter.activity.selectedShape = AppConst.arrLoveShapes[position];
        // Here the default is shape_none, so with no saved shape any other choice counts as a
        // change. Tapping the current shape does nothing.
        if (Utils.getPref(adapter.activity, "set_ppasscode_shape", R.drawable.shape_none) != adapter.activity.selectedShape) {
            try {
                Utils.setPref(adapter.activity, "set_ppasscode_shape", adapter.activity.selectedShape);
                // Re-masks all saved originals with the new shape in the background.
                new DesignPPasscodePasswordActivity$doBack(adapter.activity).execute();
            } catch (Exception e) {

            } catch (OutOfMemoryError outOfMemoryError) {

            }
        }
    }


}

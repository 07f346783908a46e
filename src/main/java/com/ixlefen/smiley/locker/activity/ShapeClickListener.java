/*
 * Handles a tap on a shape in the picker. It records the shape for the current slot and, when that
 * shape differs from the saved one, saves it and rebuilds the slot's image.
 */
package com.ixlefen.smiley.locker.activity;

import android.view.View;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

class ShapeClickListener implements View.OnClickListener {

    private DesignPhotoPatternPasswordActivity.ShapesAdapter adapter;
    private int position;

    ShapeClickListener(DesignPhotoPatternPasswordActivity.ShapesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // position was fixed at bind time and indexes the same array that the adapter shows.
        adapter.activity.selectedShape = AppConst.arrLoveShapes[position];
        // Tapping the shape that is already saved does nothing. When the slot has no saved shape,
        // the comparison is made against R.drawable.shape_1.
        if (Utils.getPref(adapter.activity, adapter.activity.shapePrefKey, R.drawable.shape_1) != adapter.activity.selectedShape) {
            try {
                Utils.setPref(adapter.activity, adapter.activity.shapePrefKey, adapter.activity.selectedShape);
                // Errors while saving or starting the task are caught and dropped, with no message
                // to the user.
                new DesignPhotoPatternPasswordActivity.RemaskTask(adapter.activity).execute();
            } catch (OutOfMemoryError | Exception e) {
            }
        }
    }
}

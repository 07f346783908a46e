package com.ixlefen.smiley.locker.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixlefen.smiley.locker.R;

/**
 * Holds one shape thumbnail, inflated from layout_list_design_shape, with the image in listImage.
 */
public class DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder extends RecyclerView.ViewHolder {
    public ImageView imgView;
    private DesignPPasscodePasswordActivity$ShapesAdapter adapter;

    public DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder(DesignPPasscodePasswordActivity$ShapesAdapter shapesAdapter, View itemView) {
        super(itemView);
        this.adapter = shapesAdapter;
        imgView = (ImageView) itemView.findViewById(R.id.listImage);
    }
}

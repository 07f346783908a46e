package com.ixlefen.smiley.locker.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;

/**
 * Adapter for the horizontal shape list. The item count comes from dataSet, but images and clicks
 * use AppConst.arrLoveShapes. The activity passes that same array, so both must keep the same
 * length.
 */
public class DesignPPasscodePasswordActivity$ShapesAdapter extends RecyclerView.Adapter<DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder> {

    final DesignPPasscodePasswordActivity activity;
    private Context mContext;
    private Integer[] mDataSet;

    public DesignPPasscodePasswordActivity$ShapesAdapter(DesignPPasscodePasswordActivity activity1, Context context, Integer[] dataSet) {
        this.activity = activity1;
        mContext = context;
        mDataSet = dataSet;
    }

    @Override
    public DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_list_design_shape, parent, false);
        DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder vh = new DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder(this, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DesignPPasscodePasswordActivity$ShapesAdapter$ViewHolder holder, final int position) {

        holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
        // The listener keeps the position from bind time and uses it to index arrLoveShapes.
        holder.imgView.setOnClickListener(new DesignPPasscodePasswordActivity$ShapesAdapter$1(this, position));
    }

    @Override
    public int getItemCount() {
        return mDataSet.length;
    }
}

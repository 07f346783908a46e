/*
 * Shows emoji drawables as fixed-size square image cells. Cells are created once and reused, with
 * only the image changing per position.
 */
package com.ixlefen.smiley.locker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells of the emoji picker: one image per drawable id; the position is the emoji's index.
 */
public class EmojiSelAdapter extends BaseAdapter {

    private final Context context;
    private final Integer[] emojis;

    public EmojiSelAdapter(Context context, Integer[] emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable id, while the item id is the position.
        return emojis[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell is always an ImageView made below, so the cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 56dp in pixels. At density 2.0 that is 112, giving a 112x112 cell.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // FIT_CENTER keeps each emoji's aspect ratio inside the square.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(emojis[position]);
        return imageView;
    }
}

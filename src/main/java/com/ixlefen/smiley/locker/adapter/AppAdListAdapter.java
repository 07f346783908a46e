/*
 * Turns a JSONArray of app objects into list rows showing name, package and icon. Rows are reused
 * through convertView. Icons load asynchronously through the ImageLoader singleton, which must be
 * initialised before the first row is drawn.
 */
package com.ixlefen.smiley.locker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the promoted-app list in the exit dialog, one per entry of the server's app_list
 * (name, package, icon_url). The row's package text is what the click handler links to.
 */
public class AppAdListAdapter extends BaseAdapter {

    private final Activity activity;
    private final JSONArray apps;
    /**
     * The process-wide singleton, shared with the rest of the app.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public AppAdListAdapter(Activity activity, JSONArray apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index out of range or an entry that is not an object.
        return apps.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.row_app_ad, parent, false);
        }
        // Every entry must be a JSON object, because app is used without a null check. Missing
        // keys give "" through optString.
        JSONObject app = apps.optJSONObject(position);
        ((TextView) row.findViewById(R.id.tv_appName)).setText(app.optString("name"));
        ((TextView) row.findViewById(R.id.tv_appPkg)).setText(app.optString("package"));
        imageLoader.displayImage(app.optString("icon_url"), (ImageView) row.findViewById(R.id.img_appIcon));
        return row;
    }
}

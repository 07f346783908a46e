/*
 * Shows wallpapers from two sources in one grid and stores the one picked. walls mixes Integer
 * drawable ids and String urls, and the element's type decides how a cell is drawn and how a pick
 * is loaded. Built-ins are decoded directly, while urls are fetched on a background thread. Both
 * paths end in storeWallpaper. The seek bar writes the blur radius on every change.
 */
package com.ixlefen.smiley.locker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.BaseActivity;
import com.ixlefen.smiley.locker.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the built-in wallpapers (AppConst.arrPics) followed by the server's (hd_wallpaper_array).
 * A tap stores the picture as Base64 PNG under "set_bit_wallpaper_all" and closes the screen; the
 * seek bar stores the lock screen's blur radius (0 = none, 25 = the blur's limit).
 */
public class SelectWallpaperActivity extends BaseActivity {

    private static final String TAG = "SelectWallpaperActivity_";

    // Drawable ids (Integer) of the built-in wallpapers, then the server's image urls (String).
    private final List<Object> walls = new ArrayList<Object>(Arrays.asList(AppConst.arrPics));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wallpaper);

        // The preference holds a JSON array of urls. Without it, only the built-ins are listed.
        String json = Utils.getPref(this, "hd_wallpaper_array", null);
        if (json != null) {
            try {
                JSONArray imgList = new JSONArray(json);
                for (int i = 0; i < imgList.length(); i++) {
                    walls.add(imgList.getString(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "" + e);
            }
        }

        GridView gv_Wallpaper = (GridView) findViewById(R.id.gv_wallpaper);
        gv_Wallpaper.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return walls.size();
            }

            @Override
            public Object getItem(int position) {
                return walls.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.grid_item_image, parent, false));
                Object wall = walls.get(position);
                if (wall instanceof Integer) {
                    // A recycled cell may still have a url load pending, which would later
                    // overwrite the drawable. Cancelling it first prevents that.
                    imageLoader.cancelDisplayTask(img);
                    img.setImageResource((Integer) wall);
                } else {
                    // Loads the url asynchronously into the cell.
                    imageLoader.displayImage((String) wall, img);
                }
                return img;
            }
        });
        gv_Wallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object wall = walls.get(position);
                if (wall instanceof Integer) {
                    // Built-in wallpapers are decoded on the main thread.
                    storeWallpaper(BitmapFactory.decodeResource(getResources(), (Integer) wall));
                } else {
                    // A server wallpaper is downloaded off the main thread first.
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... urls) {
                            // loadImageSync blocks, which is why it runs here in doInBackground.
                            // It returns null when the load fails.
                            return imageLoader.loadImageSync(urls[0]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // On a failed load the screen stays open so another wallpaper can be
                            // picked.
                            if (bitmap != null) {
                                storeWallpaper(bitmap);
                            } else {
                                Toast.makeText(SelectWallpaperActivity.this, "Unable to load wallpaper", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute((String) wall);
                }
            }
        });

        SeekBar sb_Blur = (SeekBar) findViewById(R.id.sb_blur);
        // The radius is stored as a float and truncated to int here. The 0f literal selects the
        // float overload; an int 0 would call getInt on a float key.
        sb_Blur.setProgress((int) Utils.getPref(this, "lock_wallpaper_blur_radious", 0f));
        // The listener is attached after setProgress, so restoring the saved value does not write
        // it back.
        sb_Blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Utils.setPref(SelectWallpaperActivity.this, "lock_wallpaper_blur_radious", (float) progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Overwrites any earlier wallpaper and closes the screen. Both the built-in path and the
     * download path end here.
     */
    final void storeWallpaper(Bitmap bitmap) {
        Utils.setPref(this, "set_bit_wallpaper_all", DesignGridPhotoPasswordActivity.encodeTobase64(bitmap));
        Toast.makeText(this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
        finish();
    }
}

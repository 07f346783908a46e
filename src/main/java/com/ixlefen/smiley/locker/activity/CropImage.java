package com.ixlefen.smiley.locker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Cuts the image at "image-path" to the aspectX:aspectY ratio around its centre and writes it back
 * to the same file; the result carries "image-path". A file that cannot be read or written gives
 * RESULT_CANCELED. "scale" is not read: no output size is asked for, so there is nothing to scale to.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);

        Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
        if (src == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Keep the full width when the image is taller than the ratio asks, else the full height.
        if (w * aspectY <= h * aspectX) {
            h = w * aspectY / aspectX;
        } else {
            w = h * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}

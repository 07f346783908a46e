/*
 * Builds a framed lock-style picture in steps. A grid tap records the style and asks for storage
 * permission. The gallery pick is copied to mFileTemp, and CropImage squares that file in place.
 * makeStyleImage then masks and frames the result, which is stored in preferences. selectedStyle
 * and mFileTemp carry state from the tap to the later results.
 */
package com.ixlefen.smiley.locker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Grid of the 30 lock styles. Tapping style i picks a gallery photo, crops it, cuts it with
 * arrLockStyleMask[i], lays the frame arrLockStyle[i] over it and stores the result as Base64 PNG
 * under "lock_style_photo_" + i; "lock_style_photo" names that key for the lock screen's slide page.
 */
public class SelectLockStyleActivity extends RuntimePermissionsActivity {
    /**
     * These two codes tell the two startActivityForResult calls apart in onActivityResult.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_GALLERY = 0;
    private static final String TAG = "SelectLockStyleActivity_";
    /**
     * One file is shared by the gallery copy, the crop screen and the decode after cropping.
     */
    private File mFileTemp;
    /**
     * Index into the AppConst style arrays. It is set on tap and read when the crop result
     * arrives.
     */
    int selectedStyle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lock_style);

        // Uses external storage when it is mounted, otherwise the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), AppConst.TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), AppConst.TEMP_PHOTO_FILE_NAME);
        }

        GridView gv_LockStyle = (GridView) findViewById(R.id.gv_lockstyle);
        gv_LockStyle.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count comes from the preview array, and the same position indexes
                // arrLockStyleMask and arrLockStyle. Those arrays need at least as many entries.
                return AppConst.arrLockStylePreview.length;
            }

            @Override
            public Object getItem(int position) {
                return AppConst.arrLockStylePreview[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.grid_item_image, parent, false));
                img.setImageResource(AppConst.arrLockStylePreview[position]);
                return img;
            }
        });
        gv_LockStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedStyle = position;
                // Reaches onPermissionsGranted(200) either at once when the permission is held or
                // after the permission dialog.
                startGallaryCheck();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only 200, the gallery code, is acted on.
        if (requestCode == 200) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * A denial drops the tap, and nothing else happens.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        // 4:4 makes CropImage cut a centred square. For an 800x600 photo, 3200 > 2400, so w =
        // 600*4/4 = 600 and x starts at 100.
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip both cases, but super is still called.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    // The picked image is copied to mFileTemp so the crop screen works on a
                    // plain file path.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        DesignGridPhotoPasswordActivity.copyStream(inputStream, fileOutputStream);
                        // Cropping starts only if the copy succeeded. On failure the error is
                        // logged and the flow stops.
                        startCropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // Returns before the super call when no path comes back.
                    if (data.getStringExtra("image-path") == null) {
                        return;
                    }
                    try {
                        // mFileTemp now holds the cropped PNG that CropImage wrote over it.
                        Bitmap photo = makeStyleImage(BitmapFactory.decodeFile(mFileTemp.getPath()),
                                AppConst.arrLockStyleMask[selectedStyle], AppConst.arrLockStyle[selectedStyle]);
                        String key = "lock_style_photo_" + selectedStyle;
                        Utils.setPref(this, key, DesignGridPhotoPasswordActivity.encodeTobase64(photo));
                        // Each style keeps its own last picture under its own key, and
                        // "lock_style_photo" only names which key is current.
                        Utils.setPref(this, "lock_style_photo", key);
                        Toast.makeText(this, "Lock Style Set", Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Cuts the photo to the mask's shape (at the mask's size) and draws the frame over it.
    private Bitmap makeStyleImage(Bitmap src, int maskId, int frameId) {
        // The mask's size sets the output size. With a 300x300 mask, the photo and frame are both
        // stretched to 300x300.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), maskId);
        Bitmap frame = BitmapFactory.decodeResource(getResources(), frameId);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), false), 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo's pixels only where the mask is opaque, scaling them by the
        // mask's alpha. The photo must therefore be drawn before the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        // The frame is drawn last with no xfermode, so it lies over the cut photo unclipped.
        canvas.drawBitmap(Bitmap.createScaledBitmap(frame, mask.getWidth(), mask.getHeight(), false), 0, 0, null);
        return result;
    }
}

/*
 * Lets the user pick a gallery photo, crop it to 3:4, cut it into a chosen shape, and save both
 * the original and the shaped result as Base64 image preferences. Tapping the photo area ends in
 * onPermissionsGranted, which opens the gallery; onActivityResult copies the pick into mFileTemp,
 * sends that path to CropImage, then masks the crop and stores it. Choosing a shape in the list
 * runs RemaskTask, which masks the stored original again and refreshes the preview through
 * setPhotoShape. The done button only moves on to PasswordGridPhotoActivity once an original
 * ("set_code_ori_") has been saved.
 */
package com.ixlefen.smiley.locker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DesignGridPhotoPasswordActivity extends RuntimePermissionsActivity {
    /**
     * Request codes tell the two onActivityResult branches apart: 0 for the gallery pick, 3 for
     * the crop.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_GALLERY = 0;
    public static final String TAG = "Tag";
    LinearLayout photoContainer;
    RelativeLayout pinGridLayout;
    RelativeLayout pinShapeLayout;
    /**
     * Drawable id of the mask chosen in ShapesAdapter. It is stays 0 until a shape is tapped, and
     * the click handler sets it before RemaskTask reads it.
     */
    int maskShape = 0;
    /**
     * Kept as a field so RemaskTask.onPostExecute can dismiss the dialog that dlg_Set_Shape opened
     * in onPreExecute.
     */
    Dialog progressDialog;
    private ImageView imgBack, imgPinDone, imgPinEdit, imgPinShapeDone;
    /**
     * Fixed file in internal storage shared by the gallery copy, CropImage and the crop result
     * decode, so each new pick overwrites the last.
     */
    private File mFileTemp;

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
     * 2500-byte stream is written as 1024, 1024 and 452. Neither stream is closed here, since the
     * caller's try-with-resources does that.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    /**
     * Base64.DEFAULT matches encodeTobase64. BitmapFactory returns null if the bytes
     * are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Builds a translucent dialog with no title and a CubeGrid spinner, then shows it while the
     * re-mask runs. A failure is only logged, so the shape change still goes ahead without a
     * spinner.
     */
    final void dlg_Set_Shape() {
        try {
            progressDialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog_shape);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.spin_kit);
            progressBar.setIndeterminateDrawable(new CubeGrid());

            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored; the bytes are Base64.DEFAULT-encoded,
     * which decodeBase64 reverses.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    private void openGallery() {
        // ACTION_PICK restricted to images; the chosen content Uri comes back to the
        // REQUEST_CODE_GALLERY branch.
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        startActivityForResult(gallery, REQUEST_CODE_GALLERY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void startCropImage() {

        // CropImage receives the temp file path with a 3:4 aspect, matching the 1.333 height ratio
        // that onCreate gives photoContainer.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Cuts the source to the mask's shape and lays it over a white copy of that shape.
    public Bitmap makeMaskImage(Bitmap src, int id) {
        // The output takes the mask's size, and the source is stretched to it without filtering
        // (false), so a differently shaped crop is distorted rather than cropped.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), id);

        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap scaledSrcBmp = Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), false);
        Canvas mCanvas = new Canvas(result);


        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the destination (the photo) only where the mask has alpha, multiplying the
        // photo's alpha by the mask's, so everything outside the shape becomes transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(scaledSrcBmp, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);


        // A white copy of the shape is made by masking an all-white bitmap the same way; drawing
        // it first and the masked photo on top fills any transparent photo pixels inside the shape
        // with white.
        Bitmap background = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap result2 = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        result2.eraseColor(Color.WHITE);
        Bitmap maskedBackground = Bitmap.createBitmap(result2.getWidth(), result2.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(maskedBackground);
        mCanvas.drawBitmap(result2, 0, 0, null);
        mCanvas.drawBitmap(Bitmap.createScaledBitmap(mask, result2.getWidth(), result2.getHeight(), false), 0, 0, mPaint);
        mPaint.setXfermode(null);

        mCanvas = new Canvas(background);
        mCanvas.drawBitmap(maskedBackground, 0, 0, null);
        mCanvas.drawBitmap(result, 0, 0, null);
        return background;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here before super is called.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                // The picked image is copied into mFileTemp before cropping, so CropImage works on
                // a local file path instead of the content Uri.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);

                    startCropImage();

                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The extra is only checked for presence; the cropped image itself is read back
                // from mFileTemp.
                String path = data.getStringExtra("image-path");
                if (path == null)
                    return;

                Bitmap mBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                try {
                    // The unmasked original is kept so a later shape change can re-mask it in
                    // RemaskTask. "set_code_" holds the masked result that setPhotoShape shows.
                    Utils.setPref(this, "set_code_ori_", encodeTobase64(mBitmap));

                    // The shape is read from "set_code_shape", with cat_shape_1 passed as the
                    // fallback argument.
                    BitmapDrawable image = new BitmapDrawable(getResources(), makeMaskImage(mBitmap, Utils.getPref(this, "set_code_shape", R.drawable.cat_shape_1)));
                    photoContainer.setBackground(image);
                    Utils.setPref(this, "set_code_", encodeTobase64(makeMaskImage(mBitmap, Utils.getPref(this, "set_code_shape", R.drawable.cat_shape_1))));

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_grid_photo_password);

        mFileTemp = new File(getFilesDir(), "temp_photo.jpg");

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgPinDone = (ImageView) findViewById(R.id.imgPinDone);
        imgPinEdit = (ImageView) findViewById(R.id.imgPinEdit);
        imgPinShapeDone = (ImageView) findViewById(R.id.imgPinShapeDone);
        photoContainer = (LinearLayout) findViewById(R.id.photoContainer);
        pinGridLayout = (RelativeLayout) findViewById(R.id.pinGridLayout);
        pinShapeLayout = (RelativeLayout) findViewById(R.id.pinShapeLayout);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setAdapter(new ShapesAdapter(this, this, AppConst.arrPinShapes));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgPinDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a saved original photo, the same check imgPinEdit makes below, before
                // leaving for PasswordGridPhotoActivity.
                if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null) != null) {
                    Intent i = new Intent(getApplicationContext(), PasswordGridPhotoActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgPinShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Only swaps which panel is visible; the grid and shape layouts are shown one
                    // at a time.
                    pinGridLayout.setVisibility(View.GONE);
                    pinShapeLayout.setVisibility(View.VISIBLE);
            }
        });

        imgPinEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.getPref(DesignGridPhotoPasswordActivity.this, "set_code_ori_", null) != null) {
                    pinGridLayout.setVisibility(View.VISIBLE);
                    pinShapeLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(DesignGridPhotoPasswordActivity.this, "Need to add image first!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs on every layout pass and sets the height to width × 1.333; a 600 px width gives 799
        // px (799.8 truncated), a 3:4 box.
        photoContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        photoContainer.getLayoutParams().height = (int) (photoContainer.getMeasuredWidth()*1.333);
                    }
                });

        photoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startGallaryCheck();

            }
        });

        setPhotoShape();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only request code 200 leads to the gallery; a denied request does nothing.
        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }

    /**
     * With a saved masked photo, it is decoded and masked again with the current shape. Without
     * one, the stored shape id itself becomes the background, with key_card_round passed as the
     * fallback here instead of cat_shape_1.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, "set_code_", null) != null) {
            BitmapDrawable image = new BitmapDrawable(getResources(), makeMaskImage(decodeBase64(Utils.getPref(this, "set_code_", null)), Utils.getPref(this, "set_code_shape", R.drawable.cat_shape_1)));
            photoContainer.setBackground(image);
        } else {
            photoContainer.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.key_card_round));
        }

    }

    /**
     * Masks again from the unmasked original in "set_code_ori_", so switching shapes several times
     * never stacks one mask on another. The work order is spinner on the UI thread, mask and save
     * in the background, then refresh the preview and dismiss the spinner on the UI thread.
     */
    static class RemaskTask extends AsyncTask<Void, Void, Void> {
        private DesignGridPhotoPasswordActivity activity;

        public RemaskTask(DesignGridPhotoPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without an original photo nothing is written, and onPostExecute just shows the bare
            // shape through setPhotoShape.
            if (Utils.getPref(activity, "set_code_ori_", null) != null) {
                Bitmap mBitmap = activity.makeMaskImage(decodeBase64(Utils.getPref(activity, "set_code_ori_", null)), activity.maskShape);
                Utils.setPref(activity, "set_code_", encodeTobase64(mBitmap));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.dlg_Set_Shape();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.setPhotoShape();
            // The dismiss happens after setPhotoShape, so the spinner covers the foreground
            // re-mask of the preview too.
            if (activity.progressDialog.isShowing()){
                activity.progressDialog.dismiss();
            }
        }
    }

    /**
     * The list icons come from AppConst.arrPinShapes and a tap maps the same position into
     * AppConst.arrPinMaskingShapes. Both arrays therefore need an entry for every position up to
     * mDataSet.length.
     */
    public static class ShapesAdapter extends RecyclerView.Adapter {
        private Integer[] mDataSet;
        private Context mContext;
        final DesignGridPhotoPasswordActivity activity;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = (ImageView) v.findViewById(R.id.imgView);
            }
        }

        public ShapesAdapter(DesignGridPhotoPasswordActivity activity, Context context, Integer[] dataSet) {
            this.activity = activity;
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.row_shapes, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
            // The framework's untyped bind call is forwarded to the typed overload below by
            // casting the holder.
            onBindViewHolder((ViewHolder) holder, listPosition);
        }

        public void onBindViewHolder(ViewHolder holder, final int listPosition) {
            holder.imgView.setImageResource(AppConst.arrPinShapes[listPosition]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.maskShape = AppConst.arrPinMaskingShapes[listPosition];
                    // Tapping the shape already stored is ignored, so no re-mask or spinner runs
                    // for it.
                    if (Utils.getPref(activity, "set_code_shape", R.drawable.cat_shape_1) != activity.maskShape) {
                        try {
                            // The new shape is saved before the task starts, so setPhotoShape in
                            // onPostExecute reads the new value.
                            Utils.setPref(activity, "set_code_shape", activity.maskShape);
                            new RemaskTask(activity).execute();
                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {

                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the array given to the constructor, while binding indexes the
            // AppConst arrays directly.
            return mDataSet.length;
        }
    }

}

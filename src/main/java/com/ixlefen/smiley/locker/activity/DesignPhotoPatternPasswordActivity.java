/*
 * Lets the user fill two image slots, normal and light, with a gallery photo that is cropped, cut
 * to a shape drawable over a white backing, and saved as Base64 PNG text in preferences. A slot is
 * chosen by setting targetImage and the three key fields, either in onCodeClick or in the edit
 * listeners. onCodeClick starts the gallery check, and when onPermissionsGranted gets code 200 the
 * gallery opens. The picked photo is copied into mFileTemp, passed to the crop screen, and read
 * back in onActivityResult, which stores the cropped photo and its shaped version. Tapping another
 * shape in the list runs RemaskTask, which rebuilds the shaped image from the stored photo off the
 * UI thread and then refreshes the slot.
 */
package com.ixlefen.smiley.locker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

public class DesignPhotoPatternPasswordActivity
        extends RuntimePermissionsActivity {

    /**
     * Name of the one scratch file used for every pick; each new gallery pick overwrites it.
     */
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * These are the two request codes that onActivityResult switches on; a result with any other
     * code is only passed to super.
     */
    public final int REQUEST_CODE_GALLERY = 0;
    public final int REQUEST_CODE_CROP_IMAGE = 3;
    public final String TAG = "Tag";
    private ImageView imgBack, imgPPDone, imgPPEditNormal, imgPPEditLight, imgPPShapeDone;
    /**
     * Set in onCreate. It holds the picked photo, and it is also the file decoded after cropping.
     */
    private File mFileTemp;
    ImageView targetImage = null, imgNormal, imgLight;
    LinearLayout linViewPPEdit;
    RelativeLayout layoutPhotoPattern;
    Dialog progressDialog;

    /**
     * These keys and targetImage choose the slot that onActivityResult, setPhotoShape and RemaskTask
     * act on. They must be set before any of those run.
     */
    String oriPrefKey = null, shapedPrefKey = null, shapePrefKey = null;
    /**
     * Drawable id of the last shape tapped in the list; ShapeClickListener sets it and RemaskTask
     * uses it as the mask.
     */
    int selectedShape = 0;


    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both, as the try-with-resources in onActivityResult does.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Base64.DEFAULT accepts the line breaks that encodeTobase64 inserts. Returns
     * null if the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Shows the modal spinner that RemaskTask dismisses when it finishes. It is kept in progressDialog
     * for that reason. Failures are only logged.
     */
    final void dlg_Set_Shape() {

        try {

            // Assigned first, so if a later step here throws, onPostExecute still finds a dialog
            // object that is simply not showing.
            progressDialog = new Dialog(DesignPhotoPatternPasswordActivity.this, R.style.myDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.rate_dialog);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.spin_kit);
            progressBar.setIndeterminateDrawable(new CubeGrid());
            progressDialog.show();

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; decodeBase64 reverses this encoding. A
     * null image throws NullPointerException at compress.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_GALLERY, with the picked item's
     * URI in the data.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Hands the crop screen the temp file path. After cropping, onActivityResult decodes mFileTemp
     * itself and uses the returned image-path extra only as a null check.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * The output always takes the mask's size. The photo is scaled to that size without keeping
     * its aspect ratio, so an 800x600 photo on a 200x200 mask is squeezed to 200x200.
     */
    public Bitmap makeMaskImage(Bitmap org, int idShape) {

        Bitmap mask = BitmapFactory.decodeResource(this.getResources(), idShape);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                Config.ARGB_8888);
        Bitmap partalBmp = Bitmap.createScaledBitmap(org, mask.getWidth(), mask.getHeight(), false);

        Canvas mCanvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps what is already drawn only where the next source is opaque, and scales its
        // alpha by the source alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(partalBmp, 0, 0, null);

        // result now holds the photo cut to the mask's shape; wherever the mask is transparent,
        // the photo becomes transparent.
        mCanvas.drawBitmap(mask, 0, 0, paint);

        Bitmap result2 = Bitmap.createBitmap(result.getWidth(),
                result.getHeight(), Config.ARGB_8888);

        // imageBG is an all-white sheet. Drawing the mask onto it with the same DST_IN paint
        // leaves a white silhouette of the shape in target.
        Bitmap imageBG = Bitmap.createBitmap(result2.getWidth(),
                result2.getHeight(), Config.ARGB_8888);
        imageBG.eraseColor(Color.WHITE);

        Bitmap target = Bitmap.createBitmap(imageBG.getWidth(),
                imageBG.getHeight(), Config.ARGB_8888);
        Canvas c = new Canvas(target);
        c.drawBitmap(imageBG, 0, 0, null);
        partalBmp = Bitmap.createScaledBitmap(mask, imageBG.getWidth(), imageBG.getHeight(), false);
        c.drawBitmap(partalBmp, 0, 0, paint);
        paint.setXfermode(null);
        // result2 stacks the photo cutout over the white silhouette. Semi-transparent parts of the
        // photo show white inside the shape, and everything outside the shape stays transparent.
        Canvas mCanvas2 = new Canvas(result2);
        mCanvas2.drawBitmap(target, 0, 0, null);
        mCanvas2.drawBitmap(result, 0, 0, null);

        return result2;

    }

    /**
     * Everything here runs only for RESULT_OK. A cancelled pick or crop leaves the slot and
     * preferences unchanged and skips super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:

                    // Both streams close after the copy. A failed open or copy is only logged, and
                    // the crop screen is not started.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                        startCropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    String path = data.getStringExtra("image-path");
                    // A null image-path ends handling here, before super is called.
                    if (path == null) {
                        return;
                    }


                    // If decoding fails this is null, so encodeTobase64 throws and the catch below
                    // leaves both preferences unchanged.
                    Bitmap oriBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                    try {

                        // The cropped photo is stored before masking, so RemaskTask can later
                        // re-cut it with a different shape without asking for a new photo.
                        Utils.setPref(DesignPhotoPatternPasswordActivity.this, oriPrefKey, DesignPhotoPatternPasswordActivity.encodeTobase64(oriBitmap));

                        // Masks with the shape saved for this slot, or with R.drawable.a1 if none
                        // was saved.
                        Bitmap shapedBitmap = makeMaskImage(oriBitmap, Utils.getPref(DesignPhotoPatternPasswordActivity.this, shapePrefKey, R.drawable.a1));

                        targetImage.setImageBitmap(shapedBitmap);
                        Utils.setPref(DesignPhotoPatternPasswordActivity.this, shapedPrefKey, DesignPhotoPatternPasswordActivity.encodeTobase64(shapedBitmap));
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_photo_pattern_password);

        // The temp photo goes to the external storage root when that storage is mounted, and
        // otherwise to the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        imgNormal = findViewById(R.id.imgNormal);
        imgLight = findViewById(R.id.imgLight);
        imgBack = findViewById(R.id.imgBack);
        imgPPDone = findViewById(R.id.imgPPDone);
        imgPPEditNormal = findViewById(R.id.imgPPEditNormal);
        imgPPEditLight = findViewById(R.id.imgPPEditLight);
        imgPPShapeDone = findViewById(R.id.imgPPShapeDone);
        linViewPPEdit = findViewById(R.id.linViewPPEdit);
        layoutPhotoPattern = findViewById(R.id.layoutPhotoPattern);

        RecyclerView mRecyclerView = findViewById(R.id.RecyclerView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ShapesAdapter mAdapter = new ShapesAdapter(this, this, AppConst.arrLoveShapes);
        mRecyclerView.setAdapter(mAdapter);
        // Runs after both slot views are found, because it writes to imgNormal and imgLight.
        setPhotoShape2();
        imgBack.setOnClickListener(new BackClickListener(this));

        imgPPDone.setOnClickListener(new DoneClickListener(this));

        imgPPShapeDone.setOnClickListener(new ShapeEditDoneClickListener(this));

        imgPPEditNormal.setOnClickListener(new NormalEditClickListener(this));

        imgPPEditLight.setOnClickListener(new LightEditClickListener(this));
    }

    /**
     * A refusal does nothing: the slot keys stay set and no gallery opens.
     */
    @Override
    public void onPermissionsDenied(int i) {
    }

    @Override
    public void onPermissionsGranted(int i) {
        // Only request code 200 opens the gallery; grants for any other code are ignored.
        if (i == 200)
            openGallery();

    }

    /**
     * Handles a tap on a slot view. The tapped view becomes targetImage and is dimmed to half
     * opacity, which ResetAlphaRunnable restores 100 ms later. An id other than the two slots
     * keeps whatever keys were set before.
     */
    public void onCodeClick(View v) {

        targetImage = (ImageView) v;

        v.setAlpha(0.5f);

        switch (v.getId()) {


            case R.id.imgNormal:
                oriPrefKey = "set_pp_normal_ori";
                shapedPrefKey = "set_pp_normal_shaped";
                shapePrefKey = "set_pp_shape_normal";
                break;

            case R.id.imgLight:
                oriPrefKey = "set_pp_light_ori";
                shapedPrefKey = "set_pp_light_shaped";
                shapePrefKey = "set_pp_shape_light";
                break;


        }
        // The keys are set first because the gallery flow that ends in onActivityResult reads
        // them.
        startGallaryCheck();

        new Handler().postDelayed(new ResetAlphaRunnable(v), 100L);
    }

    /**
     * Shows the current slot's shaped image if one is stored, and otherwise the plain shape
     * drawable saved for the slot, defaulting to R.drawable.a1.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, shapedPrefKey, null) != null) {
            targetImage.setImageBitmap(decodeBase64(Utils.getPref(this, shapedPrefKey, null)));
        } else {

            targetImage.setImageResource(Utils.getPref(this, shapePrefKey, R.drawable.a1));
        }
    }

    /**
     * Does what setPhotoShape does, but for both slots with fixed keys. It therefore works before
     * any slot is chosen and leaves targetImage and the key fields untouched.
     */
    public void setPhotoShape2() {

        //Normal
        if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null) != null) {
            Bitmap shapedBitmap = decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_normal_shaped", null));

            imgNormal.setImageBitmap(shapedBitmap);

        } else {

            imgNormal.setImageResource(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_shape_normal", R.drawable.a1));
        }


        //Light
        if (Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null) != null) {

            Bitmap shapedBitmap = decodeBase64(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_light_shaped", null));

            imgLight.setImageBitmap(shapedBitmap);

        } else {

            imgLight.setImageResource(Utils.getPref(DesignPhotoPatternPasswordActivity.this, "set_pp_shape_light", R.drawable.a1));
        }

    }

    /**
     * super finishes the activity, and the transition then replaces the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_slide_out_left);
    }

    /**
     * A horizontal list of shape drawables. Each bound item gets a ShapeClickListener holding its
     * position, and that listener reaches the activity through the activity field.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<DesignPhotoPatternPasswordActivity.ShapesAdapter.ViewHolder> {

        private Context mContext;
        private Integer[] mDataSet;

        final DesignPhotoPatternPasswordActivity activity;

        public ShapesAdapter(DesignPhotoPatternPasswordActivity a, Context context, Integer[] dataSet) {
            super();
            this.activity = a;
            this.mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        @Override
        public void onBindViewHolder(DesignPhotoPatternPasswordActivity.ShapesAdapter.ViewHolder holder, final int position) {
            // Reads AppConst.arrLoveShapes rather than mDataSet, so the images agree with
            // getItemCount only while onCreate passes that same array.
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            holder.imgView.setOnClickListener(new ShapeClickListener(this, position));
        }

        @Override
        public DesignPhotoPatternPasswordActivity.ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View contactView = inflater.inflate(R.layout.shape_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = itemView.findViewById(R.id.imgView);
            }
        }
    }

    /**
     * Re-cuts the current slot's stored photo with selectedShape off the UI thread. It reads the
     * activity's slot keys and selectedShape when doInBackground runs, not when the task is
     * constructed. If no photo is stored for the slot, nothing is masked, and onPostExecute shows
     * the bare shape drawable that ShapeClickListener has just saved.
     */
    static class RemaskTask extends AsyncTask {

        private DesignPhotoPatternPasswordActivity activity;

        public RemaskTask(DesignPhotoPatternPasswordActivity a){
            this.activity = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner on the UI thread before the background work starts; onPostExecute
            // dismisses it.
            activity.dlg_Set_Shape();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (Utils.getPref(activity, activity.oriPrefKey, null) != null) {
                Bitmap oriBitmap = DesignPhotoPatternPasswordActivity.decodeBase64(Utils.getPref(activity, activity.oriPrefKey, null));
                // Uses the drawable id directly rather than the preference, which
                // ShapeClickListener has already set to the same value.
                Bitmap shapedBitmap = activity.makeMaskImage(oriBitmap, activity.selectedShape);
                Utils.setPref(activity, activity.shapedPrefKey, DesignPhotoPatternPasswordActivity.encodeTobase64(shapedBitmap));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Runs on the UI thread, where the view can be updated; the spinner is dismissed only
            // if it is showing.
            activity.setPhotoShape();
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }

    }
}

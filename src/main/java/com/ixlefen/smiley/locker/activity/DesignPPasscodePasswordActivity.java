/*
 * Lets the user give each passcode tile its own photo and pick one shape that clips all of them,
 * keeping the results as Base64 PNG strings in preferences. Tapping a tile sets selectedImgView,
 * prefSrt and prefOri, and these must be set before any crop result arrives. The gallery pick is
 * then copied into mFileTemp and cropped by CropImage. The result is stored twice: unmasked under
 * the "set_ppasscode_ori_" key and shape-masked under the "set_ppasscode_" key. Choosing a new
 * shape saves it and runs RemaskTask, which rebuilds every masked string from its original off the
 * UI thread and then redraws the tiles through setPhotoShape.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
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

/**
 * Extends RuntimePermissionsActivity, so the gallery opens only from the onPermissionsGranted
 * callback. The static nested listeners each hold a reference to this activity and reach its
 * package-private layout fields directly.
 */
public class DesignPPasscodePasswordActivity extends RuntimePermissionsActivity {
    public static final String TAG = "Tag";
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final int REQUEST_CODE_GALLERY = 0;
    private ImageView imgBack;
    private ImageView imgPPDone, imgPPEdit, imgPPShapeDone;
    RelativeLayout layoutDefault, layoutShapes;
    private ImageView selectedImgView = null;
    /**
     * Preference keys for the tile being edited: prefSrt holds the masked image and prefOri the
     * unmasked crop. Both stay null until onCodeClick matches a tile id.
     */
    private String prefSrt = null, prefOri = null;
    /**
     * Drawable resource id of the shape last tapped in the list, not a list index. It stays 0
     * until a shape is tapped, and RemaskTask uses it as the mask.
     */
    int selectedShape = 0;
    RelativeLayout layoutPreview;
    RelativeLayout layoutCode0;
    RelativeLayout layoutCode1;
    RelativeLayout layoutCode2;
    RelativeLayout layoutCode3;
    RelativeLayout layoutCode4;
    RelativeLayout layoutCode5;
    RelativeLayout layoutCode6;
    RelativeLayout layoutCode7;
    RelativeLayout layoutCode8;
    /**
     * Created by dlg_Set_Shape and dismissed by RemaskTask.onPostExecute, so it holds a dialog
     * only after a remask has started.
     */
    Dialog progressDialog;

    /**
     * Finds the views, wires the listeners and fills the shape list, then draws the saved tiles
     * with setPhotoShape. It also decides where mFileTemp lives before any gallery result can need
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_ppasscode);

        imgBack = (ImageView) findViewById(R.id.btnBack);
        imgPPDone = (ImageView) findViewById(R.id.imgPPDone);
        imgPPEdit = (ImageView) findViewById(R.id.imgPPEdit);
        imgPPShapeDone = (ImageView) findViewById(R.id.imgPPShapeDone);
        layoutDefault = (RelativeLayout) findViewById(R.id.layoutDefault);
        layoutShapes = (RelativeLayout) findViewById(R.id.layoutShapes);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listShapes);
        layoutPreview = (RelativeLayout) findViewById(R.id.layoutPreviw);
        layoutCode0 = (RelativeLayout) findViewById(R.id.code0);
        layoutCode1 = (RelativeLayout) findViewById(R.id.code1);
        layoutCode2 = (RelativeLayout) findViewById(R.id.code2);
        layoutCode3 = (RelativeLayout) findViewById(R.id.code3);
        layoutCode4 = (RelativeLayout) findViewById(R.id.code4);
        layoutCode5 = (RelativeLayout) findViewById(R.id.code5);
        layoutCode6 = (RelativeLayout) findViewById(R.id.code6);
        layoutCode7 = (RelativeLayout) findViewById(R.id.code7);
        layoutCode8 = (RelativeLayout) findViewById(R.id.code8);

        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(DesignPPasscodePasswordActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        ShapesAdapter shapesAdapter =
                new ShapesAdapter(this, DesignPPasscodePasswordActivity.this, AppConst.arrLoveShapes);
        recyclerView.setAdapter(shapesAdapter);

        imgBack.setOnClickListener(new BackButtonListener(this));

        imgPPDone.setOnClickListener(new DoneButtonListener(this));

        imgPPShapeDone.setOnClickListener(new ShapeDoneButtonListener(this));

        imgPPEdit.setOnClickListener(new EditButtonListener(this));

        // This listener is never removed, so it resizes the preview and tiles again on every
        // global layout pass.
        layoutPreview.getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener(this));

        setPhotoShape();

        // Uses external storage when it is mounted and falls back to the app's private files
        // directory. Either way the same fixed file name is reused, so each pick overwrites the
        // last one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onPermissionsGranted(final int requestCode) {
        // Only request code 200 leads anywhere; a grant for any other code, or any denial, does
        // nothing.
        switch (requestCode) {
            case 200:
                openGallery();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode) {
    }

    /**
     * Scratch file that takes the copied gallery image. Its path is handed to CropImage, and the
     * cropped bitmap is decoded from it again afterwards.
     */
    private File mFileTemp;

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Passes mFileTemp's path and equal aspect values of 4 and 4, which asks CropImage for a
     * square crop. The result comes back under REQUEST_CODE_CROP_IMAGE.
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
     * Drives a two-step chain: a gallery result is copied and starts the crop, and a crop result
     * is masked and saved. A failure in the gallery step is logged and the crop never starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any cancelled or failed result stops here, before super is called and before data is
        // read.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // try-with-resources closes both streams even if the copy throws; copyStream
                // itself closes neither.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);
                    startCropImage();
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }

                break;
            // Continues only if the crop returned an "image-path" extra, but the bitmap is read
            // from mFileTemp itself.
            case REQUEST_CODE_CROP_IMAGE:
                String path = data.getStringExtra("image-path");
                if (path == null) {

                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                try {
                    // Stores the unmasked crop under prefOri first, so RemaskTask can later
                    // re-clip it with a different shape.
                    Utils.setPref(DesignPPasscodePasswordActivity.this, prefOri, encodeTobase64(bitmap));
                    // Masks with the saved shape preference, which defaults to shape_1, rather
                    // than with selectedShape.
                    selectedImgView.setImageBitmap(makeMaskImage(bitmap, Utils.getPref(this, "set_ppasscode_shape", R.drawable.shape_1)));
                    String base64Img = encodeTobase64(makeMaskImage(bitmap, Utils.getPref(this, "set_ppasscode_shape", R.drawable.shape_1)));
                    // The masked string under prefSrt is what setPhotoShape reads when the screen
                    // is built.
                    Utils.setPref(DesignPPasscodePasswordActivity.this, prefSrt, base64Img);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte input
     * takes writes of 1024, 1024 and 452.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect, and PNG keeps the alpha
        // outside the shape.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT adds line breaks; decodeBase64 reads them back with the same flag.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * Reverses encodeTobase64. decodeByteArray returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Click handler for the tiles code0 to code8; the method name suggests it is bound from the
     * layout. It dims the tile, points selectedImgView and both keys at that tile's slot, then
     * starts the gallery flow. An id outside the switch leaves the previous selection in place.
     */
    public void onCodeClick(View view) {

        view.setAlpha(0.5f);
        switch (view.getId()) {
            case R.id.code0:
                selectedImgView = (ImageView) findViewById(R.id.img_code_0);
                prefSrt = "set_ppasscode_0";
                prefOri = "set_ppasscode_ori_0";
                break;
            case R.id.code1:
                selectedImgView = (ImageView) findViewById(R.id.img_code_1);
                prefSrt = "set_ppasscode_1";
                prefOri = "set_ppasscode_ori_1";
                break;
            case R.id.code2:
                selectedImgView = (ImageView) findViewById(R.id.img_code_2);
                prefSrt = "set_ppasscode_2";
                prefOri = "set_ppasscode_ori_2";
                break;
            case R.id.code3:
                selectedImgView = (ImageView) findViewById(R.id.img_code_3);
                prefSrt = "set_ppasscode_3";
                prefOri = "set_ppasscode_ori_3";
                break;
            case R.id.code4:
                selectedImgView = (ImageView) findViewById(R.id.img_code_4);
                prefSrt = "set_ppasscode_4";
                prefOri = "set_ppasscode_ori_4";
                break;
            case R.id.code5:
                selectedImgView = (ImageView) findViewById(R.id.img_code_5);
                prefSrt = "set_ppasscode_5";
                prefOri = "set_ppasscode_ori_5";
                break;
            case R.id.code6:
                selectedImgView = (ImageView) findViewById(R.id.img_code_6);
                prefSrt = "set_ppasscode_6";
                prefOri = "set_ppasscode_ori_6";
                break;
            case R.id.code7:
                selectedImgView = (ImageView) findViewById(R.id.img_code_7);
                prefSrt = "set_ppasscode_7";
                prefOri = "set_ppasscode_ori_7";
                break;
            case R.id.code8:
                selectedImgView = (ImageView) findViewById(R.id.img_code_8);
                prefSrt = "set_ppasscode_8";
                prefOri = "set_ppasscode_ori_8";
                break;
        }

        startGallaryCheck();
        final Handler handler = new Handler();
        // Puts the alpha back to 1 after 100 ms, so the tap shows as a short dimming.
        handler.postDelayed(new RestoreAlphaRunnable(view), 100);
    }

    /**
     * Index i in AppConst.arrImgPPasscode pairs with key "set_ppasscode_" + i. Tiles with no saved
     * image show the saved shape drawable, or shape_1 if none has been chosen.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView imageViewShape = (ImageView) findViewById(AppConst.arrImgPPasscode[i]);
            if (Utils.getPref(this, "set_ppasscode_" + i, null) != null) {
                imageViewShape.setImageBitmap(decodeBase64(Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_" + i, null)));
            } else {
                imageViewShape.setImageResource(Utils.getPref(DesignPPasscodePasswordActivity.this, "set_ppasscode_shape", R.drawable.shape_1));
            }
        }
    }

    // Cuts the image to the given shape resource and lays it over a white copy of the shape
    public Bitmap makeMaskImage(Bitmap image, int mask) {

        // The mask resource sets the output size. For a 200x180 shape, the photo is stretched to
        // 200x180 whatever its own aspect ratio.
        Bitmap rcBitmap = BitmapFactory.decodeResource(getResources(), mask);

        Bitmap mutableBitmap = Bitmap.createBitmap(rcBitmap.getWidth(), rcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap circularBitmap = Bitmap.createScaledBitmap(image, rcBitmap.getWidth(), rcBitmap.getHeight(), false);

        Canvas canvas = new Canvas(mutableBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already on the canvas only where the drawn source is opaque, scaled
        // by the source alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draws the photo first so the next draw with DST_IN can cut it to the mask's opaque area.
        canvas.drawBitmap(circularBitmap, 0, 0, null);
        canvas.drawBitmap(rcBitmap, 0, 0, paint);

        Bitmap mutablebit = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap white = Bitmap.createBitmap(mutablebit.getWidth(), mutablebit.getHeight(), Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);

        Bitmap whiteShape = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas cWhite = new Canvas(whiteShape);

        cWhite.drawBitmap(white, 0, 0, null);
        // Uses the same DST_IN paint, turning the solid white sheet into a white copy of the
        // shape.
        cWhite.drawBitmap(Bitmap.createScaledBitmap(rcBitmap, white.getWidth(), white.getHeight(), false), 0, 0, paint);

        // Clears the transfer mode; the two draws onto mutablebit below pass a null paint.
        paint.setXfermode(null);

        Canvas coverImg = new Canvas(mutablebit);
        // White shape goes underneath, so any transparent pixels of the photo inside the shape
        // show white.
        coverImg.drawBitmap(whiteShape, 0, 0, null);
        coverImg.drawBitmap(mutableBitmap, 0, 0, null);

        return mutablebit;
    }

    /**
     * Shows a modal CubeGrid loading dialog and keeps it in progressDialog so RemaskTask can dismiss
     * it. A failure is only logged.
     */
    final void dlg_Set_Shape() {
        try {
            progressDialog = new Dialog(DesignPPasscodePasswordActivity.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog_loading);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
            progressBar.setIndeterminateDrawable(new CubeGrid());
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

    }

    /**
     * Routes the back icon through onBackPressed so it plays the same reverse animation as the
     * system back key.
     */
    static class BackButtonListener implements View.OnClickListener {

        private DesignPPasscodePasswordActivity activity;

        BackButtonListener(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
            this.activity = designPPasscodePasswordActivity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * Leaves for PasswordPPasscodeActivity and finishes this screen, so pressing back there does
     * not return here.
     */
    static class DoneButtonListener implements View.OnClickListener {

        private DesignPPasscodePasswordActivity activity;

        DoneButtonListener(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
            this.activity = designPPasscodePasswordActivity;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity.getApplicationContext(), PasswordPPasscodeActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            activity.finish();
        }
    }

    /**
     * Hides the shape picker and shows the default panel again. EditButtonListener does the
     * reverse.
     */
    static class ShapeDoneButtonListener implements View.OnClickListener {

        private DesignPPasscodePasswordActivity activity;

        ShapeDoneButtonListener(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
            this.activity = designPPasscodePasswordActivity;
        }

        @Override
        public void onClick(View view) {
            activity.layoutShapes.setVisibility(View.GONE);
            activity.layoutDefault.setVisibility(View.VISIBLE);
        }
    }

    static class EditButtonListener implements View.OnClickListener {

        private DesignPPasscodePasswordActivity activity;
        EditButtonListener(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
            this.activity = designPPasscodePasswordActivity;
        }

        @Override
        public void onClick(View view) {
            activity.layoutShapes.setVisibility(View.VISIBLE);
            activity.layoutDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the preview square and sizes the tiles from its measured width. For a width of 1000,
     * s1 = 1000 * 3.5 / 10 = 350, so code0 becomes 350x350.
     */
    static class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private DesignPPasscodePasswordActivity activity;
        PreviewLayoutListener(DesignPPasscodePasswordActivity designPPasscodePasswordActivity) {
            this.activity = designPPasscodePasswordActivity;
        }

        @Override
        public void onGlobalLayout() {
            activity.layoutPreview.getLayoutParams().height = activity.layoutPreview.getMeasuredWidth();
            int s1 = (int) (activity.layoutPreview.getMeasuredWidth() * 3.5 / 10);
            // paramImg and code0's getLayoutParams() are the same object, so both lines edit a
            // single params instance.
            ViewGroup.LayoutParams paramImg = activity.layoutCode0.getLayoutParams();
            activity.layoutCode0.getLayoutParams().width = s1;
            paramImg.height = s1;
            Log.e(TAG, "width =  " + activity.layoutPreview.getMeasuredWidth());
            Log.e(TAG, "height =  " + activity.layoutPreview.getMeasuredHeight());
            // The other eight tiles get two thirds of code0's side with integer division, so 350
            // becomes 233.
            s1 = (s1 * 2) / 3;
            activity.layoutCode1.getLayoutParams().height = s1;
            activity.layoutCode2.getLayoutParams().height = s1;
            activity.layoutCode3.getLayoutParams().height = s1;
            activity.layoutCode4.getLayoutParams().height = s1;
            activity.layoutCode5.getLayoutParams().height = s1;
            activity.layoutCode6.getLayoutParams().height = s1;
            activity.layoutCode7.getLayoutParams().height = s1;
            activity.layoutCode8.getLayoutParams().height = s1;
            activity.layoutCode1.getLayoutParams().width = s1;
            activity.layoutCode2.getLayoutParams().width = s1;
            activity.layoutCode3.getLayoutParams().width = s1;
            activity.layoutCode4.getLayoutParams().width = s1;
            activity.layoutCode5.getLayoutParams().width = s1;
            activity.layoutCode6.getLayoutParams().width = s1;
            activity.layoutCode7.getLayoutParams().width = s1;
            activity.layoutCode8.getLayoutParams().width = s1;
        }
    }

    static class RestoreAlphaRunnable implements Runnable {
        private View view;

        RestoreAlphaRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setAlpha(1f);
        }
    }

    /**
     * Horizontal list of shape drawables. The item count comes from mDataSet while images and
     * clicks read AppConst.arrLoveShapes; onCreate passes that same array, so the two stay in
     * step.
     */
    public static class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        final DesignPPasscodePasswordActivity activity;
        private Context mContext;
        private Integer[] mDataSet;

        public ShapesAdapter(DesignPPasscodePasswordActivity activity1, Context context, Integer[] dataSet) {
            this.activity = activity1;
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_list_design_shape, parent, false);
            ShapesAdapter.ViewHolder vh = new ShapesAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ShapesAdapter.ViewHolder holder, final int position) {

            // A new click listener is bound on each bind, so a recycled holder always carries the
            // current position.
            holder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            holder.imgView.setOnClickListener(new ShapeItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.listImage);
            }
        }

        /**
         * Holds the adapter rather than the activity and reaches the activity through
         * adapter.activity.
         */
        static class ShapeItemClickListener implements View.OnClickListener {

            private int position;
            private ShapesAdapter adapter;
            ShapeItemClickListener(ShapesAdapter shapesAdapter, int position) {
                this.adapter = shapesAdapter;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Stores the tapped shape's drawable id; RemaskTask reads it from the activity.
                adapter.activity.selectedShape = AppConst.arrLoveShapes[position];
                // Compares against the saved shape, defaulting to shape_none. Tapping the shape
                // already in use does nothing, so no needless remask runs.
                if (Utils.getPref(adapter.activity, "set_ppasscode_shape", R.drawable.shape_none) != adapter.activity.selectedShape) {
                    try {
                        // The preference is saved before the task starts. Later crops in
                        // onActivityResult read this value, while RemaskTask reads selectedShape.
                        Utils.setPref(adapter.activity, "set_ppasscode_shape", adapter.activity.selectedShape);
                        new RemaskTask(adapter.activity).execute();
                    } catch (Exception e) {

                    } catch (OutOfMemoryError outOfMemoryError) {

                    }
                }
            }
        }
    }

    /**
     * Runs a remask in three stages: onPreExecute shows the dialog on the UI thread,
     * doInBackground re-clips the images off it, and onPostExecute redraws and dismisses.
     */
    static class RemaskTask extends AsyncTask<Void, Void, Void> {

        private DesignPPasscodePasswordActivity activity;

        public RemaskTask(DesignPPasscodePasswordActivity activity1){
            activity=activity1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
                // Slots with no stored original are skipped and keep whatever masked value they
                // had.
                if (Utils.getPref(activity, "set_ppasscode_ori_" + i, null) != null) {
                    Bitmap bitmap = activity.makeMaskImage(DesignPPasscodePasswordActivity.decodeBase64(Utils.getPref(activity, "set_ppasscode_ori_" + i, null)),
                            activity.selectedShape);
                    // Overwrites only the masked key; the original stays unchanged so the next
                    // shape change can start from it again.
                    Utils.setPref(activity, "set_ppasscode_" + i, DesignPPasscodePasswordActivity.encodeTobase64(bitmap));
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Reloads every tile from the updated preferences. This has to happen here on the UI
            // thread, not in doInBackground.
            activity.setPhotoShape();
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        }

        /**
         * Shows the loading dialog before any background work starts, so onPostExecute has a
         * dialog to dismiss.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.dlg_Set_Shape();
        }

    }
}

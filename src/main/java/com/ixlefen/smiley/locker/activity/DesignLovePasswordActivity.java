/*
 * Lets the user build a picture passcode from ten slots laid out in a heart-like pattern, each
 * filled with a photo clipped to the chosen outline shape. A tapped slot records its target image
 * view and two preference keys, then the permission check opens the gallery. The picked image is
 * copied to a temp file and sent to the crop screen, and onActivityResult reads the crop back from
 * that file. It stores the unmasked photo under the "ori" key and the masked one under the display
 * key. Picking a new outline in the horizontal list re-masks every stored original in an AsyncTask
 * behind a loading dialog, then setPhotoShape redraws all slots.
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
import android.os.Build;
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

public class DesignLovePasswordActivity extends RuntimePermissionsActivity {

    private ImageView imgBack;
    private ImageView imgLoveDone;
    private ImageView imgLoveEdit;
    private ImageView imgLoveShapeDone;

    RelativeLayout shapePanel;
    RelativeLayout editPanel;

    //Shapes Grid Panel
    RelativeLayout codeGrid;
    RelativeLayout codeSlot0;
    RelativeLayout codeSlot1;
    RelativeLayout codeSlot2;
    RelativeLayout codeSlot3;
    RelativeLayout codeSlot4;
    RelativeLayout codeSlot5;
    RelativeLayout codeSlot6;
    RelativeLayout codeSlot7;
    RelativeLayout codeSlot8;
    RelativeLayout codeSlot9;


    /**
     * Scratch file shared by the gallery copy, the crop screen and the crop result; both steps
     * must see the same path.
     */
    private File mFileTemp;
    public final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public final int REQUEST_CODE_GALLERY = 0;
    public final int REQUEST_CODE_CROP_IMAGE = 3;
    public final String TAG = "Tag";
    Dialog loadingDialog;
    /**
     * Set by onCodeClick and read in onActivityResult, so a slot tap must come before the crop
     * result arrives; the default branch of onCodeClick leaves the previous values in place.
     */
    private ImageView selectedImgView = null;
    private String prefSrt = null;
    private String prefOri = null;
    /**
     * Drawable resource id of the outline picked in the shape list; 0 until a shape is tapped, and
     * RemaskTask masks with whatever value it holds when it runs.
     */
    int selectedShape = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_love_password);

        // The temp photo goes to external storage root when mounted, otherwise to the app's
        // private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgLoveDone = (ImageView) findViewById(R.id.imgLoveDone);
        imgLoveEdit = (ImageView) findViewById(R.id.imgLoveEdit);
        imgLoveShapeDone = (ImageView) findViewById(R.id.imgLoveShapeDone);

        shapePanel = (RelativeLayout) findViewById(R.id.shapePanel);
        editPanel = (RelativeLayout) findViewById(R.id.editPanel);

        RecyclerView rv_shapes = (RecyclerView) findViewById(R.id.rv_shapes);

        codeGrid = (RelativeLayout) findViewById(R.id.codeGrid);

        codeSlot0 = (RelativeLayout) findViewById(R.id.codeSlot0);
        codeSlot1 = (RelativeLayout) findViewById(R.id.codeSlot1);
        codeSlot2 = (RelativeLayout) findViewById(R.id.codeSlot2);
        codeSlot3 = (RelativeLayout) findViewById(R.id.codeSlot3);
        codeSlot4 = (RelativeLayout) findViewById(R.id.codeSlot4);
        codeSlot5 = (RelativeLayout) findViewById(R.id.codeSlot5);
        codeSlot6 = (RelativeLayout) findViewById(R.id.codeSlot6);
        codeSlot7 = (RelativeLayout) findViewById(R.id.codeSlot7);
        codeSlot8 = (RelativeLayout) findViewById(R.id.codeSlot8);
        codeSlot9 = (RelativeLayout) findViewById(R.id.codeSlot9);

        rv_shapes.setLayoutManager(new LinearLayoutManager(DesignLovePasswordActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given AppConst.arrLoveShapes, the same array onBindViewHolder indexes
        // directly, so item positions and shape ids line up.
        rv_shapes.setAdapter(new ShapesAdapter(this, DesignLovePasswordActivity.this, AppConst.arrLoveShapes));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Moves on to the password screen and finishes this one, so going back from there does not
        // return here.
        imgLoveDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PasswordLoveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                finish();
            }
        });

        // The two buttons toggle between the edit panel and the shape panel; exactly one is
        // visible after each tap.
        imgLoveShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPanel.setVisibility(View.GONE);
                shapePanel.setVisibility(View.VISIBLE);
            }
        });

        imgLoveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPanel.setVisibility(View.VISIBLE);
                shapePanel.setVisibility(View.GONE);
            }
        });

        // Slot sizes depend on the grid's measured width, which is only known after the first
        // layout pass.
        ViewTreeObserver vto = codeGrid.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once, even though the layout-param changes
                // below cause another layout pass.
                codeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int gridWidth = codeGrid.getMeasuredWidth();
                // Each slot is two elevenths of the grid width and the grid is 4.4 slots tall; for
                // a 1080 px grid, size = 2160 / 11 = 196 and the height becomes (int) 862.4 = 862.
                int size = (gridWidth * 2) / 11;
                codeGrid.getLayoutParams().height = (int) (size * 4.4);
                codeSlot0.getLayoutParams().width = size;
                codeSlot0.getLayoutParams().height = size;
                codeSlot1.getLayoutParams().width = size;
                codeSlot1.getLayoutParams().height = size;
                codeSlot2.getLayoutParams().width = size;
                codeSlot2.getLayoutParams().height = size;
                codeSlot3.getLayoutParams().width = size;
                codeSlot3.getLayoutParams().height = size;
                codeSlot4.getLayoutParams().width = size;
                codeSlot4.getLayoutParams().height = size;
                codeSlot5.getLayoutParams().width = size;
                codeSlot5.getLayoutParams().height = size;
                codeSlot6.getLayoutParams().width = size;
                codeSlot6.getLayoutParams().height = size;
                codeSlot7.getLayoutParams().width = size;
                codeSlot7.getLayoutParams().height = size;
                codeSlot8.getLayoutParams().width = size;
                codeSlot8.getLayoutParams().height = size;
                codeSlot9.getLayoutParams().width = size;
                codeSlot9.getLayoutParams().height = size;

                // Slot 5 keeps its layout-file placement and anchors the chain; negative margins
                // overlap neighbours by a quarter slot.
                RelativeLayout.LayoutParams paramSlot6 = new RelativeLayout.LayoutParams(size, size);
                // For size 196 the right margin is -49, pulling slot 6 a quarter slot into slot 5,
                // and the bottom margin lifts it by 147 px.
                paramSlot6.setMargins(0, 0, -(size / 4), (int) (size * 0.75));
                paramSlot6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramSlot6.addRule(RelativeLayout.LEFT_OF, R.id.codeSlot5);
                codeSlot6.setLayoutParams(paramSlot6);

                RelativeLayout.LayoutParams paramSlot4 = new RelativeLayout.LayoutParams(size, size);
                // Mirror of slot 6 on the right of slot 5, overlapping it by the same quarter slot
                // and lifted by the same three quarters.
                paramSlot4.setMargins(-(size / 4), 0, 0, (int) (size * 0.75));
                paramSlot4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                paramSlot4.addRule(RelativeLayout.RIGHT_OF, R.id.codeSlot5);
                codeSlot4.setLayoutParams(paramSlot4);

                RelativeLayout.LayoutParams paramSlot7 = new RelativeLayout.LayoutParams(size, size);
                // Slot 7 sits diagonally up-left of slot 6; the negative right and bottom margins
                // pull it back down and in by a quarter slot (49 px for size 196).
                paramSlot7.setMargins(0, 0, -(size / 4), -(size / 4));
                paramSlot7.addRule(RelativeLayout.ABOVE, R.id.codeSlot6);
                paramSlot7.addRule(RelativeLayout.LEFT_OF, R.id.codeSlot6);
                codeSlot7.setLayoutParams(paramSlot7);

                RelativeLayout.LayoutParams paramSlot3 = new RelativeLayout.LayoutParams(size, size);
                // Mirror of slot 7, diagonally up-right of slot 4.
                paramSlot3.setMargins(-(size / 4), 0, 0, -(size / 4));
                paramSlot3.addRule(RelativeLayout.ABOVE, R.id.codeSlot4);
                paramSlot3.addRule(RelativeLayout.RIGHT_OF, R.id.codeSlot4);
                codeSlot3.setLayoutParams(paramSlot3);

                RelativeLayout.LayoutParams paramSlot8 = new RelativeLayout.LayoutParams(size, size);
                // Stacked straight above slot 7, nudged a quarter slot outward and raised by a
                // twentieth (9 px for size 196).
                paramSlot8.setMargins(-(size / 4), 0, 0, (size / 20));
                paramSlot8.addRule(RelativeLayout.ABOVE, R.id.codeSlot7);
                paramSlot8.addRule(RelativeLayout.ALIGN_LEFT, R.id.codeSlot7);
                // ALIGN_START only exists from API 17, so it is added only there; older devices
                // rely on ALIGN_LEFT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    paramSlot8.addRule(RelativeLayout.ALIGN_START, R.id.codeSlot7);
                }
                codeSlot8.setLayoutParams(paramSlot8);

                RelativeLayout.LayoutParams paramSlot2 = new RelativeLayout.LayoutParams(size, size);
                // Stacked above slot 3, mirroring slot 8 on the other side.
                paramSlot2.setMargins((size / 4), 0, 0, (size / 20));
                paramSlot2.addRule(RelativeLayout.ABOVE, R.id.codeSlot3);
                paramSlot2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.codeSlot3);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    paramSlot2.addRule(RelativeLayout.ALIGN_START, R.id.codeSlot3);
                }
                codeSlot2.setLayoutParams(paramSlot2);

                RelativeLayout.LayoutParams paramSlot9 = new RelativeLayout.LayoutParams(size, size);
                // Slot 9 goes up-right of slot 8, overlapping it by a quarter slot each way.
                paramSlot9.setMargins(-(size / 4), 0, 0, -(size / 4));
                paramSlot9.addRule(RelativeLayout.ABOVE, R.id.codeSlot8);
                paramSlot9.addRule(RelativeLayout.RIGHT_OF, R.id.codeSlot8);
                codeSlot9.setLayoutParams(paramSlot9);

                RelativeLayout.LayoutParams paramSlot1 = new RelativeLayout.LayoutParams(size, size);
                // Slot 1 goes up-left of slot 2; its right margin is half a slot (98 px for size
                // 196), twice the overlap used on the other side.
                paramSlot1.setMargins(0, 0, -(size / 2), -(size / 4));
                paramSlot1.addRule(RelativeLayout.ABOVE, R.id.codeSlot2);
                paramSlot1.addRule(RelativeLayout.LEFT_OF, R.id.codeSlot2);
                codeSlot1.setLayoutParams(paramSlot1);

                RelativeLayout.LayoutParams paramSlot0 = new RelativeLayout.LayoutParams(size, size);
                // Slot 0 is centred horizontally below slot 9 and pulled up a third of a slot (65
                // px for size 196).
                paramSlot0.setMargins(0, -(size / 3), 0, 0);
                paramSlot0.addRule(RelativeLayout.BELOW, R.id.codeSlot9);
                paramSlot0.addRule(RelativeLayout.CENTER_HORIZONTAL);
                codeSlot0.setLayoutParams(paramSlot0);
            }
        });

        // Fills every slot from stored images, or with the current outline as a placeholder.
        setPhotoShape();
    }

    /**
     * Horizontal list of outline drawables; tapping one saves it as the current shape and re-masks
     * the stored photos.
     */
    public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

        private Integer[] mDataSet;
        private Context mContext;
        /**
         * Needed because the click handler writes selectedShape and starts RemaskTask on this
         * activity.
         */
        private final DesignLovePasswordActivity activity;


        public ShapesAdapter(DesignLovePasswordActivity activity, Context context, Integer[] dataSet) {
            this.activity = activity;
            mContext = context;
            mDataSet = dataSet;
        }

        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View app_shapes = LayoutInflater.from(mContext).inflate(R.layout.row_shapes, viewGroup, false);
            return new ViewHolder(app_shapes);
        }

        @Override
        public void onBindViewHolder(ShapesAdapter.ViewHolder viewHolder, final int position) {

            viewHolder.imgView.setImageResource(AppConst.arrLoveShapes[position]);
            viewHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    activity.selectedShape = AppConst.arrLoveShapes[position];

                    // Only a shape different from the stored one, read with shape_1 as the default
                    // argument, is saved and triggers the re-mask, so tapping the current shape
                    // does nothing.
                    if (Utils.getPref(activity, "set_love_code_shape", R.drawable.shape_1) != activity.selectedShape) {
                        try {
                            Utils.setPref(activity, "set_love_code_shape", activity.selectedShape);
                            // The preference is written before the task starts because
                            // setPhotoShape uses it for empty slots once the task finishes.
                            new RemaskTask(activity).execute();
                        } catch (Exception e) {
                        } catch (OutOfMemoryError outOfMemoryError) {
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Count comes from the array given to the constructor, while binding reads
            // AppConst.arrLoveShapes directly; both are the same array as built in onCreate.
            return mDataSet.length;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                imgView = (ImageView) v.findViewById(R.id.imgView);
            }

        }

    }


    /**
     * The transition is overridden after super so the slide-right animation applies to the finish
     * that super starts.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Click handler for the ten slot views; the switch maps the tapped slot id to its image view
     * and its two preference keys, the masked display key and the "ori" original key.
     */
    public void onCodeClick(final View view) {

        // Dims the tapped slot as press feedback; the delayed runnable below restores it after 100
        // ms.
        view.setAlpha(0.5f);
        int id = view.getId();
        switch (id) {
            case R.id.codeSlot0:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView0);
                prefSrt = "set_love_code_0";
                prefOri = "set_love_code_ori_0";
                break;
            case R.id.codeSlot1:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView1);
                prefSrt = "set_love_code_1";
                prefOri = "set_love_code_ori_1";
                break;
            case R.id.codeSlot2:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView2);
                prefSrt = "set_love_code_2";
                prefOri = "set_love_code_ori_2";
                break;
            case R.id.codeSlot3:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView3);
                prefSrt = "set_love_code_3";
                prefOri = "set_love_code_ori_3";
                break;
            case R.id.codeSlot4:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView4);
                prefSrt = "set_love_code_4";
                prefOri = "set_love_code_ori_4";
                break;
            case R.id.codeSlot5:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView5);
                prefSrt = "set_love_code_5";
                prefOri = "set_love_code_ori_5";
                break;
            case R.id.codeSlot6:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView6);
                prefSrt = "set_love_code_6";
                prefOri = "set_love_code_ori_6";
                break;
            case R.id.codeSlot7:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView7);
                prefSrt = "set_love_code_7";
                prefOri = "set_love_code_ori_7";
                break;
            case R.id.codeSlot8:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView8);
                prefSrt = "set_love_code_8";
                prefOri = "set_love_code_ori_8";
                break;
            case R.id.codeSlot9:
                selectedImgView = (ImageView) findViewById(R.id.codeImgView9);
                prefSrt = "set_love_code_9";
                prefOri = "set_love_code_ori_9";
                break;
            default:
                break;
        }
        // Starts the permission flow; a grant for request code 200 leads to openGallery.
        startGallaryCheck();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                view.setAlpha(1f);
            }
        };
        handler.postDelayed(runnable, 100);
    }


    //////////////////////////////////////////START GALLERY CHECK////////////////////////////////////////////////
    @Override
    public void onPermissionsGranted(int requestCode) {
        // 200 is the only request code answered here, by opening the gallery; denial is ignored.
        if (requestCode == 200) {
            openGallery();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
    }
//////////////////////////////////////////END GALLERY CHECK////////////////////////////////////////////////


    private void openGallery() {
        // Lets the user pick any image; the result comes back to onActivityResult under
        // REQUEST_CODE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void
    onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled or failed results are ignored entirely, including the super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:

                    // Try-with-resources closes both streams; copyStream itself closes neither.
                    try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                        // Cropping is started only after the whole picked image is in mFileTemp,
                        // since the crop screen reads that path.
                        startCropImage();

                    } catch (Exception e) {

                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A missing path returns before anything is stored, leaving the slot
                    // unchanged.
                    String path = intent.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    }
                    // The cropped image is read from mFileTemp, not from the returned path.
                    Bitmap myBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                    try {

                        // The unmasked crop is saved first so RemaskTask can later rebuild this
                        // slot with another outline without compounding masks.
                        Utils.setPref(DesignLovePasswordActivity.this, prefOri, encodeTobase64(myBitmap));
                        // Masks with the stored outline, falling back to love_code_1; the masked
                        // bitmap is both shown now and persisted for setPhotoShape.
                        myBitmap = makeMaskImage(myBitmap, Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_shape", R.drawable.love_code_1));
                        selectedImgView.setImageBitmap(myBitmap);
                        Utils.setPref(DesignLovePasswordActivity.this, prefSrt, encodeTobase64(myBitmap));

                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        outOfMemoryError.printStackTrace();
                    }

                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Sends the temp file path to the crop screen with a 4:4, i.e. square, aspect matching the
     * square slots.
     */
    private void startCropImage() {
        Intent intent = new Intent(DesignLovePasswordActivity.this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Builds and shows a title-less transparent dialog with a CubeGrid spinner, kept in
     * loadingDialog so RemaskTask can dismiss it.
     */
    final void dlg_Set_Shape() {
        try {
            loadingDialog = new Dialog(DesignLovePasswordActivity.this, R.style.TransparentProgressDialog);
            // The no-title feature must be requested before setContentView, or the window rejects
            // it.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);

            ProgressBar progress = (ProgressBar) loadingDialog.findViewById(R.id.cubeGrid);
            progress.setIndeterminateDrawable(new CubeGrid());
            loadingDialog.show();
        } catch (Exception e) {
            Log.e(TAG, e + "");
        }

    }

    /**
     * Re-masks every stored original with selectedShape; the dialog is shown in onPreExecute and
     * closed in onPostExecute, both on the UI thread.
     */
    class RemaskTask extends AsyncTask<Void, Void, Void> {

        private DesignLovePasswordActivity activity;

        public RemaskTask(DesignLovePasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg_Set_Shape();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Iterates over the same slot indices setPhotoShape uses; slots with no stored
            // original are skipped and keep whatever masked image they have.
            for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {

                if (Utils.getPref(activity, "set_love_code_ori_" + i, null) != null) {
                    Bitmap bitmap = DesignLovePasswordActivity.decodeBase64(Utils.getPref(activity, "set_love_code_ori_" + i, null));
                    // Each slot starts from its unmasked original, so switching outlines
                    // repeatedly never stacks masks.
                    bitmap = makeMaskImage(bitmap, selectedShape);
                    Utils.setPref(activity, "set_love_code_" + i, DesignLovePasswordActivity.encodeTobase64(bitmap));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Redraws all slots from the newly written preferences before the dialog is closed.
            setPhotoShape();
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Clips src to the shape of the mask drawable and returns a bitmap the size of that drawable:
     * the photo where the mask is opaque, a white silhouette behind it and transparency outside.
     */
    public Bitmap makeMaskImage(final Bitmap src, final int mask) {

        Bitmap image = BitmapFactory.decodeResource(getResources(), mask);
        Bitmap bit = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The photo is stretched to the mask's exact size without filtering, so a non-square
        // source is distorted rather than cropped.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, image.getWidth(), image.getHeight(), false);
        Canvas tempCanvas = new Canvas(bit);
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the already drawn photo only where the mask is opaque, scaling its alpha by
        // the mask's alpha.
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tempCanvas.drawBitmap(scaledBitmap, 0, 0, null);
        tempCanvas.drawBitmap(image, 0, 0, tempPaint);


        Bitmap resultBitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap mutableBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A solid white sheet; the DST_IN draw below cuts it to the mask outline.
        mutableBitmap.eraseColor(Color.WHITE);

        Bitmap resizePhoto = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(resizePhoto);
        mCanvas.drawBitmap(mutableBitmap, 0, 0, null);
        Bitmap scaled = Bitmap.createScaledBitmap(image, mutableBitmap.getWidth(), mutableBitmap.getHeight(), false);
        // Still uses DST_IN, so the xfermode may only be cleared after this draw.
        mCanvas.drawBitmap(scaled, 0, 0, tempPaint);
        tempPaint.setXfermode(null);

        Canvas resultCanvas = new Canvas(resultBitmap);
        // White silhouette first, then the masked photo on top, so semi-transparent photo pixels
        // show white behind them instead of the screen.
        resultCanvas.drawBitmap(resizePhoto, 0, 0, null);
        resultCanvas.drawBitmap(bit, 0, 0, null);

        return resultBitmap;

    }

    /**
     * Copies in 1 KB chunks until read returns -1; an empty input writes nothing.
     */
    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {

        final byte[] buffer = new byte[1024];

        int readCount = 0;
        while ((readCount = input.read(buffer)) != -1) {
            output.write(buffer, 0, readCount);
        }
    }

    /**
     * Inverse of encodeTobase64; decodeByteArray yields null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64(final String base64Str) {
        final byte[] decodedBytes = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static String encodeTobase64(final Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and keeps the transparency outside the mask; the quality value is
        // ignored for PNG.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The same flag decodeBase64 uses.
        final String imageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * Shows each slot's stored masked image, or the current outline drawable when the slot has
     * none; slot i reads the key "set_love_code_" + i written by onCodeClick and RemaskTask.
     */
    public void setPhotoShape() {
        ImageView img;
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {

            img = (ImageView) findViewById(AppConst.arrImgLoveCode[i]);

            if (Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_" + i, null) != null) {
                Bitmap bitmap = decodeBase64(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_" + i, null));
                img.setImageBitmap(bitmap);
            } else {
                img.setImageResource(Utils.getPref(DesignLovePasswordActivity.this, "set_love_code_shape", R.drawable.love_code_1));
            }
        }

    }
}

/*
 * Lets the user choose a background shape for the ten digit buttons of a PIN keypad and preview it
 * on those buttons. onCreate binds the views, fills a horizontal list with the shapes in
 * AppConst.arrPatternShapeOri through ShapesAdapter, and restores the last choice from the
 * "set_keypad_shape" preference. Tapping a shape saves its drawable id under that key and calls
 * set_Txt_Bg, which repaints every digit button. The edit and shape-done icons swap between the
 * shape picker and the keypad panels, and the done icon moves on to PasswordKeypadActivity.
 * set_Txt_Bg needs the button fields that onCreate assigns, so onCreate must run first.
 */
package com.ixlefen.smiley.locker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

public class DesignKeypadPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgBack, imgKeypadDone, imgKeypadEdit, imgKeypadShapeDone;
    private RecyclerView rv_shapes;
    private TextView mOneButton;
    private TextView mTwoButton;
    private TextView mThreeButton;
    private TextView mFourButton;
    private TextView mFiveButton;
    private TextView mSixButton;
    private TextView mSevenButton;
    private TextView mEightButton;
    private TextView mNineButton;
    private TextView mZeroButton;
    /**
     * The two panels that the edit and shape-done handlers toggle: each handler shows one and sets
     * the other to GONE.
     */
    RelativeLayout layoutShapePicker, layoutKeypad;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the back_in/back_out animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_keypad_password_layout);

        // Any exception thrown while binding views or restoring the shape is only printed.
        // onCreate then returns normally and leaves every later step in this block undone.
        try {
            mOneButton = (TextView) findViewById(R.id.PinLockView_one);
            mTwoButton = (TextView) findViewById(R.id.PinLockView_two);
            mThreeButton = (TextView) findViewById(R.id.PinLockView_three);
            mFourButton = (TextView) findViewById(R.id.PinLockView_four);
            mFiveButton = (TextView) findViewById(R.id.PinLockView_five);
            mSixButton = (TextView) findViewById(R.id.PinLockView_six);
            mSevenButton = (TextView) findViewById(R.id.PinLockView_seven);
            mEightButton = (TextView) findViewById(R.id.PinLockView_eight);
            mNineButton = (TextView) findViewById(R.id.PinLockView_nine);
            mZeroButton = (TextView) findViewById(R.id.PinLockView_zero);

            imgBack = (ImageView) findViewById(R.id.imgClose);
            imgKeypadDone = (ImageView) findViewById(R.id.imgKeypadDone);
            rv_shapes = (RecyclerView) findViewById(R.id.rv_shapes);
            imgKeypadEdit = findViewById(R.id.imgKeypadEdit);
            imgKeypadShapeDone = findViewById(R.id.imgKeypadShapeDone);
            layoutShapePicker = findViewById(R.id.layoutShapePicker);
            layoutKeypad = findViewById(R.id.layoutKeypad);

            // Horizontal and not reversed, so the shapes scroll left to right in array order.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(DesignKeypadPasswordActivity.this, LinearLayoutManager.HORIZONTAL, false);
            rv_shapes.setLayoutManager(layoutManager);
            // The activity is passed twice: once as the owner whose buttons get repainted and once
            // as the Context that inflates rows.
            final ShapesAdapter shapesAdapter = new ShapesAdapter(this, DesignKeypadPasswordActivity.this, AppConst.arrPatternShapeOri);
            rv_shapes.setAdapter(shapesAdapter);

            imgKeypadShapeDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutShapePicker.setVisibility(View.GONE);
                    layoutKeypad.setVisibility(View.VISIBLE);
                }
            });
            imgKeypadEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutShapePicker.setVisibility(View.VISIBLE);
                    layoutKeypad.setVisibility(View.GONE);
                }
            });
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            imgKeypadDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() after startActivity removes this screen from the back stack, so
                    // going back from PasswordKeypadActivity does not return here.
                    Intent mainIntent = new Intent(getApplicationContext(), PasswordKeypadActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    finish();
                }
            });

            mOneButton.setOnClickListener(this);
            mTwoButton.setOnClickListener(this);
            mThreeButton.setOnClickListener(this);
            mFourButton.setOnClickListener(this);
            mFiveButton.setOnClickListener(this);
            mSixButton.setOnClickListener(this);
            mSevenButton.setOnClickListener(this);
            mEightButton.setOnClickListener(this);
            mNineButton.setOnClickListener(this);
            mZeroButton.setOnClickListener(this);

            // Reads the saved drawable id. R.drawable.shape_circle is used when nothing has been
            // saved yet, so a first visit shows circles.
            int imgDefLock = Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.shape_circle);
            set_Txt_Bg(imgDefLock);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows one tappable image per shape drawable id. A tap both persists the choice and repaints
     * the owning activity's keypad.
     */
    public static class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {
        private Context mContext;
        private Integer[] mDataSet;
        final DesignKeypadPasswordActivity activity;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView.findViewById(R.id.imgView);
            }
        }

        public ShapesAdapter(DesignKeypadPasswordActivity activity, Context mContext, Integer[] mDataSet) {
            this.activity = activity;
            this.mContext = mContext;
            this.mDataSet = mDataSet;
        }

        @Override
        public int getItemCount() {
            // The count comes from mDataSet, but binding and clicks index
            // AppConst.arrPatternShapeOri directly. The two agree only while the caller passes
            // that same array, as onCreate does.
            return mDataSet.length;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            holder.imgView.setImageResource(AppConst.arrPatternShapeOri[position]);
            // Store the chosen shape and apply it to the keypad buttons
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same key that onCreate reads, so the choice survives restarts. The
                    // position captured at bind time selects the entry, for example position 2
                    // stores arrPatternShapeOri[2].
                    Utils.setPref(activity.getApplicationContext(), "set_keypad_shape", AppConst.arrPatternShapeOri[position].intValue());
                    // Repaints immediately, so the preview does not wait for the activity to be
                    // recreated.
                    activity.set_Txt_Bg(AppConst.arrPatternShapeOri[position]);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //Inflating the layout of a shape item.
            View listItem = LayoutInflater.from(mContext).inflate(R.layout.shape_row_item, parent, false);
            // Inflated against the parent with attachToRoot false, because RecyclerView attaches
            // the row itself and only the parent's layout params are needed.
            return new ViewHolder(listItem);
        }
    }

    /**
     * Sets the same drawable resource as the background of all ten digit buttons. It is called
     * both from onCreate with the saved id and from ShapesAdapter on each tap.
     */
    final void set_Txt_Bg(int imgDrawableUsed) {

        mOneButton.setBackgroundResource(imgDrawableUsed);
        mTwoButton.setBackgroundResource(imgDrawableUsed);
        mThreeButton.setBackgroundResource(imgDrawableUsed);
        mFourButton.setBackgroundResource(imgDrawableUsed);
        mFiveButton.setBackgroundResource(imgDrawableUsed);
        mSixButton.setBackgroundResource(imgDrawableUsed);
        mSevenButton.setBackgroundResource(imgDrawableUsed);
        mEightButton.setBackgroundResource(imgDrawableUsed);
        mNineButton.setBackgroundResource(imgDrawableUsed);
        mZeroButton.setBackgroundResource(imgDrawableUsed);

    }
}

/*
 * Lets the user pick the shape used to draw the pattern lock, with two panels swapped by
 * visibility. patternLayout holds the Lock9View preview and shapeLayout holds a horizontal list of
 * shapes. Tapping a shape saves a pair of drawable ids to preferences and asks the pattern view to
 * refresh, so the preview changes at once. The done button moves on to PasswordPatternActivity and
 * closes this screen, while back slides out to the right.
 */
package com.ixlefen.smiley.locker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Lock9View;
import com.ixlefen.smiley.locker.util.Utils;

public class DesignPatternPasswordActivity extends AppCompatActivity {

    /**
     * Left package-private so ShapesAdapter can call refreshPattern through its activity
     * reference.
     */
    Lock9View patternView;
    RelativeLayout shapeLayout;
    RelativeLayout patternLayout;
    private ImageView imgBack;
    private ImageView imgPatternDone;
    private RecyclerView rv_shapes;
    private ImageView imgPatternEdit;
    private ImageView imgPatternShapeDone;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation is applied to the finish it
        // triggers.
        overridePendingTransition(R.anim.no_animation, R.anim.pull_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_pattern_password);

        imgBack = (ImageView) findViewById(R.id.imgPatternBack);
        imgPatternDone = (ImageView) findViewById(R.id.imgPatternDone);
        patternView = (Lock9View) findViewById(R.id.patternView);
        rv_shapes = (RecyclerView) findViewById(R.id.rvShapes);

        imgPatternEdit = (ImageView) findViewById(R.id.imgPatternEdit);
        imgPatternShapeDone = (ImageView) findViewById(R.id.imgPatternShapeDone);
        patternLayout = (RelativeLayout) findViewById(R.id.patternLayout);
        shapeLayout = (RelativeLayout) findViewById(R.id.shapeLayout);

        // Horizontal and not reversed, so shapes scroll side by side from the left.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_shapes.setLayoutManager(llm);

        // The activity is passed twice: once to reach patternView, and once as the Context for
        // inflating rows.
        ShapesAdapter adapter = new ShapesAdapter(this, this, AppConst.arrPatternShapeOri);
        rv_shapes.setAdapter(adapter);

        // Hides the pattern preview and shows the shape picker; the edit listener below does the
        // reverse, so exactly one panel is visible after either tap.
        imgPatternShapeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternLayout.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.VISIBLE);
            }
        });

        imgPatternEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternLayout.setVisibility(View.VISIBLE);
                shapeLayout.setVisibility(View.GONE);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the on-screen back button gets the same exit
                // animation as the system back key.
                onBackPressed();
            }
        });

        imgPatternDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PasswordPatternActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_right_to_left, R.anim.keep);
                // Finishing removes this screen from the back stack, so backing out of
                // PasswordPatternActivity does not return here.
                finish();
            }
        });
    }

    public static class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {


        private Context mContext;
        private Integer[] mDataSet;
        private final DesignPatternPasswordActivity activity;

        /**
         * Only the length of patternShapeOri is used. Binding indexes AppConst.arrPatternShapeOri
         * and arrPatternShapeHover by position, so both need at least that many entries.
         */
        public ShapesAdapter(DesignPatternPasswordActivity activity, Context context, Integer[] patternShapeOri) {
            this.activity = activity;
            this.mContext = context;
            this.mDataSet = patternShapeOri;


        }

        @Override
        public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // create a new view
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_shapes, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public int getItemCount() {
            return mDataSet.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int i) {

            // The position indexes two parallel arrays. For example, row 2 shows
            // arrPatternShapeOri[2], and tapping it stores that id together with
            // arrPatternShapeHover[2].
            holder.imgView.setImageResource(AppConst.arrPatternShapeOri[i]);
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both preferences are written before refreshPattern runs, so the refresh
                    // happens only after the complete new pair has been saved.
                    Utils.setPref(activity.getApplicationContext(),"set_shape_ori",AppConst.arrPatternShapeOri[i]);
                    Utils.setPref(activity.getApplicationContext(),"set_shape_hover",AppConst.arrPatternShapeHover[i]);
                    activity.patternView.refreshPattern();
                }
            });

        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgView;

            public ViewHolder(View v) {
                super(v);
                // Looks up the row's image inside the view inflated from row_shapes.
                imgView = (ImageView) v.findViewById(R.id.imgView);
            }
        }
    }
}

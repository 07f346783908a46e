/*
 * Lets the user choose a four-digit passcode on a number pad shown over a picture or shape
 * background, entering it twice to confirm. Digit taps append to a hidden EditText, and its
 * TextWatcher fills one of four round dots per digit. At four digits the watcher either keeps the
 * entry as the first one or compares the confirmation with it. A match calls
 * AppConst.erasePassword, saves the digits under the preference "is_GridPhoto" and leaves the
 * screen; a mismatch shakes the shape area and clears the entry. The shape area's background comes
 * from a Base64 picture in preferences or, if there is none, from a stored drawable id.
 */
package com.ixlefen.smiley.locker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordGridPhotoActivity extends AppCompatActivity {

    private RelativeLayout ll_App_Bg;

    /**
     * Log tag for exceptions caught in the text watcher.
     */
    private static final String TAG = "LockScreenActivity_";
    /**
     * Hidden digit buffer. Its length is the count of filled dots, and each change runs the
     * watcher from setEditTextListener.
     */
    EditText pinEditText;


    TextView titleText;
    LinearLayout shapeLayout;

    /**
     * The first entry, held for comparison while chkSetPass is 2.
     */
    String def_PIN;
    /**
     * 1 awaits the first entry and 2 its confirmation; a mismatch keeps 2, and a match resets to
     * 1.
     */
    int chkSetPass = 1;

    /**
     * BitmapFactory returns null when the bytes are not a decodable
     * image. Base64.decode throws on malformed input.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    private void setEditTextListener() {

        // onRefreshDot clears the text from inside afterTextChanged, which re-enters this watcher
        // with length 0. That nested call fills no dot and skips the four-digit branch.
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    changeRoundPinBG(pinEditText.getText().length());

                    // At four digits, a first entry is stored and cleared for confirmation, and a
                    // confirmation is saved on a match or rejected otherwise. Example: 5812 then
                    // 5812 saves "5812"; 5812 then 5821 shakes and asks again.
                    if (pinEditText.getText().length() == USER_PIN_MAX_CHAR) {

                        if (chkSetPass == 2) {
                            if (def_PIN.equals(pinEditText.getText().toString())) {
                                // AppConst.erasePassword runs before the new digits are written,
                                // and the Toast and back navigation follow the write.
                                AppConst.erasePassword(PasswordGridPhotoActivity.this);
                                Utils.setPref(getApplicationContext(),"is_GridPhoto",pinEditText.getText().toString());
                                Toast.makeText(getApplicationContext(), "Password set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASS();
                                onRefreshDot();
                            }

                        } else {
                            titleText.setText("Re-Enter Passcode");
                            def_PIN = pinEditText.getText().toString();
                            onRefreshDot();
                            chkSetPass++;
                        }

                    }
                } catch (Exception ex) {
                    // Exceptions from the entry logic are logged under TAG instead of leaving the
                    // watcher.
                    Log.e(TAG, "" + ex);
                }
            }
        });

    }

    private InterstitialAd mInterstitialAd;

    /**
     * Uses the same flag that decides in onCreate whether the ad object is created, and shows the
     * ad only after it has loaded.
     */
    private void showInterstitial() {
        if (getResources().getBoolean(R.bool.is_ads_load))
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_photo_grid);

        if (getResources().getBoolean(R.bool.is_ads_load)) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.ad_inter_id));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ll_App_Bg = (RelativeLayout) findViewById(R.id.rl_main_back);

            ll_App_Bg.setBackgroundResource(R.drawable.bg);
            pinEditText = (EditText) findViewById(R.id.edt_pass);

            // Input comes only from the on-screen pad buttons.
            pinEditText.setVisibility(View.GONE);

            titleText = (TextView) findViewById(R.id.tv_title);
            imgRound_1 = (ImageView) findViewById(R.id.img_round1);
            imgRound_2 = (ImageView) findViewById(R.id.img_round2);
            imgRound_3 = (ImageView) findViewById(R.id.img_round3);
            imgRound_4 = (ImageView) findViewById(R.id.img_round4);
            shapeLayout = (LinearLayout) findViewById(R.id.linear_shape);


            ViewTreeObserver vto = shapeLayout.getViewTreeObserver();
            // Keeps the shape area at about a 4:3 height-to-width ratio. Example: a measured width
            // of 600 gives 600 * 1.333 = 799.8, truncated to 799. The listener stays registered,
            // so it runs again on every later layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = shapeLayout.getLayoutParams();
                    params.height = (int) (shapeLayout.getMeasuredWidth() * 1.333);
                }
            });

            // The background is applied first. The dots are then cleared before the watcher is
            // attached, which keeps this first reset out of the entry logic.
            setPhotoShape();
            onRefreshDot();
            setEditTextListener();    /*EditText Listener To Change Number DOT*/

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    /**
     * Passcode length, tied to the four dot views declared below.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;

    /**
     * The delete button clears the whole entry. Every other button maps its view id to a fixed
     * digit and appends it only while fewer than four digits are held.
     */
    public void onClickEnter(View view) {
        int i = view.getId();
        if (i == R.id.img_num_del) {
            onRefreshDot();
        } else {
            switch (view.getId()) {
                case R.id.img_num_0:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("0");

                    break;
                case R.id.img_num_1:

                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("1");

                    break;
                case R.id.img_num_2:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("2");

                    break;
                case R.id.img_num_3:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("3");

                    break;
                case R.id.img_num_4:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("4");

                    break;
                case R.id.img_num_5:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("5");

                    break;
                case R.id.img_num_6:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("6");

                    break;
                case R.id.img_num_7:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("7");

                    break;
                case R.id.img_num_8:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("8");

                    break;
                case R.id.img_num_9:


                    if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                        pinEditText.append("9");

                    break;


            }

        }

    }


    /**
     * Returns all four dots to the outline drawable and empties the buffer. After the watcher is
     * attached, this clear re-runs it with length 0, which changes nothing.
     */
    public void onRefreshDot() {

        imgRound_1.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_2.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_3.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_4.setBackgroundResource(R.drawable.shape_border_circle);

        pinEditText.setText("");
    }


    /**
     * roundNo is the buffer length after a change: 1 to 4 fill that dot, and the 0 after a clear
     * fills none. Dots are emptied only together, by onRefreshDot.
     */
    public void changeRoundPinBG(int roundNo) {
        if (roundNo == 1) {
            imgRound_1.setBackgroundResource(R.drawable.shape_fill_circle);
        } else if (roundNo == 2) {
            imgRound_2.setBackgroundResource(R.drawable.shape_fill_circle);
        } else if (roundNo == 3) {
            imgRound_3.setBackgroundResource(R.drawable.shape_fill_circle);
        } else if (roundNo == 4) {
            imgRound_4.setBackgroundResource(R.drawable.shape_fill_circle);
        }


    }

    /**
     * Shakes the shape area on a confirmation mismatch; the caller clears the entry.
     */
    public void animWrongPASS() {

        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.shake);
        shapeLayout.startAnimation(anim);

    }


    /**
     * A Base64 image stored under "set_code_" takes precedence; it is decoded with decodeBase64
     * and wrapped as a drawable. Otherwise "set_code_shape" supplies a drawable id, with
     * R.drawable.shape_1 as the default.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, "set_code_", null) != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(),decodeBase64(Utils.getPref(this, "set_code_", null)));
            shapeLayout.setBackground(drawable);
        } else {
            shapeLayout.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.shape_1));

        }

    }
}

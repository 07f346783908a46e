/*
 * Runs a two-step passcode setup on a screen whose ten digit buttons are sized and placed in code:
 * a four-digit entry is typed, then typed again, and a match is saved under "is_Love" after
 * AppConst.erasePassword runs. Taps in onClickEnter append to a hidden EditText. Its TextWatcher
 * fills one dot per digit and, at four digits, stores the first entry in def_PIN or checks the
 * confirmation, with chkSetPass tracking the step. A one-time layout listener derives a button
 * size from the container width and gives nine of the digit buttons new RelativeLayout rules and
 * overlapping negative margins. Image views listed in AppConst.arrImgLoveCode show a saved Base64
 * image or a shared shape drawable, and onBackPressed shows a loaded interstitial before
 * finishing.
 */
package com.ixlefen.smiley.locker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordLoveActivity extends AppCompatActivity {

    /**
     * Length cap used by the append guards and by the completion check in the watcher; it matches
     * the four dot views.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    EditText pinInput;
    /**
     * Holds the digit buttons: its width sets their size, its height is set from that size, and
     * the mismatch animation shakes it.
     */
    RelativeLayout container;
    /**
     * Each digit key is a RelativeLayout, not a TextView; the layout listener resizes these and
     * places them relative to one another.
     */
    RelativeLayout button1, button2, button3, button4, button5, button6, button7, button8, button9, button0;
    TextView messageView;
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    private RelativeLayout ll_App_Bg;
    /**
     * First complete entry, read only on the confirmation pass once chkSetPass is 2.
     */
    String def_PIN;
    /**
     * 1 during the first entry and 2 during confirmation. Only a match resets it to 1; a mismatch
     * keeps it at 2, so retries compare against the same first entry.
     */
    int chkSetPass = 1;
    /**
     * Null when the banner_ads flag is false; showInterstitial checks that flag before using it.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_love);
        // The ad is created and loaded only when banner_ads is true; failures are printed and the
        // screen setup below still runs.
        if (getResources().getBoolean(R.bool.banner_ads)) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @SuppressWarnings("deprecation")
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
        // Any exception in this block is caught without logging, and the steps after the failing
        // line are skipped, including attaching the watcher.
        try {
            ll_App_Bg = (RelativeLayout) findViewById(R.id.ll_lovepassword_bg);
            ll_App_Bg.setBackgroundResource(R.drawable.bg);
            pinInput = (EditText) findViewById(R.id.Password2);
            // The hidden EditText is only a digit buffer that onClickEnter fills.
            pinInput.setVisibility(View.GONE);
            container = (RelativeLayout) findViewById(R.id.container);
            button0 = (RelativeLayout) findViewById(R.id.numPad0);
            button1 = (RelativeLayout) findViewById(R.id.numPad1);
            button2 = (RelativeLayout) findViewById(R.id.numPad2);
            button3 = (RelativeLayout) findViewById(R.id.numPad3);
            button4 = (RelativeLayout) findViewById(R.id.numPad4);
            button5 = (RelativeLayout) findViewById(R.id.numPad5);
            button6 = (RelativeLayout) findViewById(R.id.numPad6);
            button7 = (RelativeLayout) findViewById(R.id.numPad7);
            button8 = (RelativeLayout) findViewById(R.id.numPad8);
            button9 = (RelativeLayout) findViewById(R.id.numPad9);
            messageView = (TextView) findViewById(R.id.love_message);
            imgRound_1 = (ImageView) findViewById(R.id.iv_round_1);
            imgRound_2 = (ImageView) findViewById(R.id.iv_round_2);
            imgRound_3 = (ImageView) findViewById(R.id.iv_round_3);
            imgRound_4 = (ImageView) findViewById(R.id.iv_round_4);

            // Runs once, on the first global layout pass, and sizes all digit buttons from the
            // container's measured width.
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first stops the layout-param changes below,
                            // which request a new layout, from running this code again on every
                            // pass.
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // The measured width is known only after layout, which is why this
                            // runs inside a global layout listener rather than directly in
                            // onCreate.
                            int containerWidth = container.getMeasuredWidth();
                            // Multiplying before dividing keeps integer precision: a 1080 px
                            // container gives 2160 / 11 = 196 px per button.
                            int buttondimen = containerWidth * 2 / 11;
                            // The container height becomes 4.4 button sizes, changed in place on
                            // its existing params: 196 * 4.4 = 862.4, truncated to 862 px.
                            container.getLayoutParams().height = (int) (buttondimen * 4.4);
                            // Each three-line group writes the button size into the button's
                            // current params twice over, once through a fresh getLayoutParams call
                            // for width and once through the local for height; both reach the same
                            // object.
                            ViewGroup.LayoutParams layoutParams0 = button0.getLayoutParams();
                            button0.getLayoutParams().width = buttondimen;
                            layoutParams0.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams1 = button1.getLayoutParams();
                            button1.getLayoutParams().width = buttondimen;
                            layoutParams1.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams2 = button2.getLayoutParams();
                            button2.getLayoutParams().width = buttondimen;
                            layoutParams2.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams3 = button3.getLayoutParams();
                            button3.getLayoutParams().width = buttondimen;
                            layoutParams3.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams4 = button4.getLayoutParams();
                            button4.getLayoutParams().width = buttondimen;
                            layoutParams4.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams5 = button5.getLayoutParams();
                            button5.getLayoutParams().width = buttondimen;
                            layoutParams5.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams6 = button6.getLayoutParams();
                            button6.getLayoutParams().width = buttondimen;
                            layoutParams6.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams7 = button7.getLayoutParams();
                            button7.getLayoutParams().width = buttondimen;
                            layoutParams7.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams8 = button8.getLayoutParams();
                            button8.getLayoutParams().width = buttondimen;
                            layoutParams8.height = buttondimen;

                            ViewGroup.LayoutParams layoutParams9 = button9.getLayoutParams();
                            button9.getLayoutParams().width = buttondimen;
                            layoutParams9.height = buttondimen;

                            // Every button except 5 now gets new params, which drop the rules from
                            // the XML. Button 5 keeps its XML rules and is the anchor the others
                            // are placed from. Sizes are copied from other buttons' params, which
                            // all equal buttondimen by this point.
                            RelativeLayout.LayoutParams button6Params = new RelativeLayout.LayoutParams(
                                    layoutParams5.width, layoutParams5.height);

                            // Button 6 sits left of 5 on the bottom edge, raised by three quarters
                            // of a button (147 px at 196). Its negative right margin (-49 px)
                            // pulls it a quarter button toward 5 so the two overlap.
                            button6Params.setMargins(0, 0, -buttondimen / 4, (int) (buttondimen * 0.75));
                            button6Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            button6Params.addRule(RelativeLayout.LEFT_OF, R.id.numPad5);
                            button6.setLayoutParams(button6Params);

                            RelativeLayout.LayoutParams button4Params = new RelativeLayout.LayoutParams(
                                    layoutParams4.width, layoutParams4.height);
                            // Button 4 mirrors 6 on the right of 5, overlapping it through a
                            // negative left margin.
                            button4Params.setMargins(-buttondimen / 4, 0, 0, (int) (buttondimen * 0.75));
                            button4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            button4Params.addRule(RelativeLayout.RIGHT_OF, R.id.numPad5);
                            button4.setLayoutParams(button4Params);

                            RelativeLayout.LayoutParams button7Params = new RelativeLayout.LayoutParams(
                                    layoutParams8.width, layoutParams8.height);
                            // Button 7 goes above and left of 6, with negative right and bottom
                            // margins that draw it a quarter button inward on both axes.
                            button7Params.setMargins(0, 0, -buttondimen / 4, -buttondimen / 4);
                            button7Params.addRule(RelativeLayout.ABOVE, R.id.numPad6);
                            button7Params.addRule(RelativeLayout.LEFT_OF, R.id.numPad6);
                            button7.setLayoutParams(button7Params);

                            RelativeLayout.LayoutParams button3Params = new RelativeLayout.LayoutParams(
                                    layoutParams1.width, layoutParams1.height);
                            // Button 3 mirrors 7, placed above and right of 4.
                            button3Params.setMargins(-buttondimen / 4, 0, 0, -buttondimen / 4);
                            button3Params.addRule(RelativeLayout.ABOVE, R.id.numPad4);
                            button3Params.addRule(RelativeLayout.RIGHT_OF, R.id.numPad4);
                            button3.setLayoutParams(button3Params);

                            RelativeLayout.LayoutParams button8Params = new RelativeLayout.LayoutParams(
                                    layoutParams3.width, layoutParams3.height);
                            // Button 8 goes above 7 with its left edge aligned to 7, then is
                            // shifted a quarter button left. A bottom margin of 1/20 button (9 px
                            // at 196) leaves a small gap.
                            button8Params.setMargins(-buttondimen / 4, 0, 0, buttondimen / 20);
                            button8Params.addRule(RelativeLayout.ABOVE, R.id.numPad7);
                            button8Params.addRule(RelativeLayout.ALIGN_LEFT, R.id.numPad7);
                            // ALIGN_START exists only from API 17, hence the version check; older
                            // devices use the ALIGN_LEFT rule alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                button8Params.addRule(RelativeLayout.ALIGN_START, R.id.numPad7);
                            }
                            button8.setLayoutParams(button8Params);

                            RelativeLayout.LayoutParams button2Params = new RelativeLayout.LayoutParams(
                                    layoutParams7.width, layoutParams7.height);
                            // Button 2 goes above 3 with right edges aligned; unlike 8, its left
                            // margin is a positive quarter button.
                            button2Params.setMargins(buttondimen / 4, 0, 0, buttondimen / 20);
                            button2Params.addRule(RelativeLayout.ABOVE, R.id.numPad3);
                            button2Params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.numPad3);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                button2Params.addRule(RelativeLayout.ALIGN_START, R.id.numPad3);
                            }
                            button2.setLayoutParams(button2Params);

                            RelativeLayout.LayoutParams button9Params = new RelativeLayout.LayoutParams(
                                    layoutParams9.width, layoutParams9.height);
                            // Button 9 goes above and right of 8 and is pulled a quarter button
                            // inward on both axes.
                            button9Params.setMargins(-buttondimen / 4, 0, 0, -buttondimen / 4);
                            button9Params.addRule(RelativeLayout.ABOVE, R.id.numPad8);
                            button9Params.addRule(RelativeLayout.RIGHT_OF, R.id.numPad8);
                            button9.setLayoutParams(button9Params);

                            RelativeLayout.LayoutParams button1Params = new RelativeLayout.LayoutParams(
                                    layoutParams2.width, layoutParams2.height);
                            // Button 1 goes above and left of 2. Its right margin is minus half a
                            // button, twice the pull used elsewhere, so 1 overlaps 2 more than the
                            // other pairs overlap.
                            button1Params.setMargins(0, 0, -buttondimen / 2, -buttondimen / 4);
                            button1Params.addRule(RelativeLayout.ABOVE, R.id.numPad2);
                            button1Params.addRule(RelativeLayout.LEFT_OF, R.id.numPad2);
                            button1.setLayoutParams(button1Params);

                            RelativeLayout.LayoutParams button0Params = new RelativeLayout.LayoutParams(
                                    layoutParams0.width, layoutParams0.height);
                            // Button 0 goes below 9, centred horizontally in the container, and is
                            // lifted a third of a button (65 px at 196) by the negative top
                            // margin.
                            button0Params.setMargins(0, -buttondimen / 3, 0, 0);
                            button0Params.addRule(RelativeLayout.BELOW, R.id.numPad9);
                            button0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            button0.setLayoutParams(button0Params);
                        }
                    });

            // Runs after the listener is registered but before it fires: images are set now, and
            // the sizes apply at the first layout.
            setLovePhotoShape();
            onRefreshDotLove();
            // Attached after onRefreshDotLove, so that call's setText("") does not trigger the
            // watcher.
            setEditTextListenerLove();
        } catch (Exception e) {
        }
    }

    private void setEditTextListenerLove() {
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Fills only the dot whose number equals the new length; typing 2 then 5 fills
                    // dot 1 and then dot 2. Length 0 fills nothing.
                    changeRoundLoveBG(pinInput.getText().length());
                    if (pinInput.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {
                            // Second pass: a match saves and leaves the screen; any other four
                            // digits shake the container and clear it for another try.
                            if (def_PIN.equals(pinInput.getText().toString())) {
                                // erasePassword is called before the new passcode is written, so
                                // the "is_Love" value written next is the last write in this
                                // branch.
                                AppConst.erasePassword(PasswordLoveActivity.this);
                                Utils.setPref(getApplicationContext(), "is_Love", pinInput.getText().toString());
                                Toast.makeText(getApplicationContext(), "Password set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASSLove();
                                onRefreshDotLove();
                            }
                        } else {
                            messageView.setText("Re-Enter Passcode");
                            // Must be read before onRefreshDotLove empties the buffer; in the
                            // other order def_PIN would be empty and no confirmation could match.
                            def_PIN = pinInput.getText().toString();
                            // The setText("") inside this call runs afterTextChanged again with
                            // length 0, which does nothing.
                            onRefreshDotLove();
                            chkSetPass++;
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private void showInterstitial() {
        if (getResources().getBoolean(R.bool.banner_ads)) {
            // The isLoaded check skips the ad if loading has not finished or has failed.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
        // Placed after super.onBackPressed so the custom exit animation applies to the finish that
        // call starts.
        overridePendingTransition(R.anim.anim_no_change, R.anim.activity_finish);
    }

    public void onClickEnter(final View v) {
        // Dims the tapped key as press feedback; the Runnable posted below restores full opacity
        // after 100 ms, whichever branch ran.
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.numPad0:
                // Each digit is appended only while fewer than four are held, so a tap arriving at
                // four is ignored.
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("0");
                }
                break;
            case R.id.numPad1:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("1");
                }
                break;
            case R.id.numPad2:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("2");
                }
                break;
            case R.id.numPad3:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("3");
                }
                break;
            case R.id.numPad4:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("4");
                }
                break;
            case R.id.numPad5:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("5");
                }
                break;
            case R.id.numPad6:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("6");
                }
                break;
            case R.id.numPad7:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("7");
                }
                break;
            case R.id.numPad8:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("8");
                }
                break;
            case R.id.numPad9:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR) {
                    pinInput.append("9");
                }
                break;
            // Delete clears the whole entry and all dots, not one digit; chkSetPass is not
            // changed, so during confirmation only that pass restarts.
            case R.id.numDel:
                onRefreshDotLove();
                break;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);
    }

    public void animWrongPASSLove() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lock_view_anim);
        // Shakes the whole button container with lock_view_anim to show a mismatch.
        container.startAnimation(anim);
    }

    /**
     * A length of 0 or above 4 changes nothing; only onRefreshDotLove clears the dots.
     */
    public void changeRoundLoveBG(int length) {
        if (length == 1)
            imgRound_1.setBackgroundResource(R.drawable.dot_filled_keypad);
        else if (length == 2)
            imgRound_2.setBackgroundResource(R.drawable.dot_filled_keypad);
        else if (length == 3)
            imgRound_3.setBackgroundResource(R.drawable.dot_filled_keypad);
        else if (length == 4)
            imgRound_4.setBackgroundResource(R.drawable.dot_filled_keypad);
    }

    /**
     * Resets all four dots and empties the buffer; the setText call runs the watcher with length
     * 0.
     */
    public void onRefreshDotLove() {
        imgRound_1.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_2.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_3.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_4.setBackgroundResource(R.drawable.dot_plain_keypad);
        pinInput.setText("");
    }

    /**
     * Index i of AppConst.arrImgLoveCode is paired with the preference "set_love_code_" + i, so a
     * change to the array order changes which saved image each view shows.
     */
    public void setLovePhotoShape() {
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView mImg = (ImageView) findViewById(AppConst.arrImgLoveCode[i]);
            // A saved string is decoded as a Base64 image; if none is saved, the view gets the
            // drawable id stored under "set_love_code_shape", or love_code_shape by default. The
            // preference is read twice, once to test it and once to decode it.
            if (Utils.getPref(this, "set_love_code_" + i, null) != null) {
                mImg.setImageBitmap(decodeBase64(Utils.getPref(this, "set_love_code_" + i, null)));
            } else {
                mImg.setImageResource(Utils.getPref(this, "set_love_code_shape", R.drawable.love_code_shape));
            }
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input.
     * BitmapFactory returns null when the bytes are not a decodable image, which leaves the slot
     * blank.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}

/*
 * Runs a two-step PIN setup screen: a four-digit code is tapped on a custom keypad and then tapped
 * again, and a match is saved under the "is_Keypad" preference after AppConst.erasePassword runs.
 * Digit taps in onClickEnter append to a hidden EditText. That EditText's TextWatcher fills one
 * progress dot per digit and, at four digits, either stores the first entry or checks the
 * confirmation. The fields chkSetPass and def_PIN carry the current step and the first entry
 * between the two passes. Leaving, after a match or by Back, goes through onBackPressed, which
 * shows an interstitial ad first if one has loaded.
 */
package com.ixlefen.smiley.locker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordKeypadActivity extends AppCompatActivity {

    /**
     * Length cap used by the append guards in onClickEnter and by the completion check in the
     * watcher; the four dot views also assume exactly four digits.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    EditText pinInput;
    TextView messageView;
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    private RelativeLayout ll_App_Bg;
    /**
     * First four-digit entry, kept for the confirmation pass. It is null until that entry
     * completes, but it is read only when chkSetPass is 2, and that value is set just after it is
     * assigned.
     */
    String def_PIN;
    /**
     * Step counter: 1 while the first entry is typed, 2 while the confirmation is typed. It goes
     * back to 1 only on a match; a mismatch leaves it at 2, so later tries are checked against the
     * same first entry.
     */
    int chkSetPass = 1;
    private TableLayout table_layout;
    /**
     * Stays null when the banner_ads flag is false; showInterstitial checks the same flag before
     * using it.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_keypad);
        // The ad is created and loaded only when the banner_ads resource is true; any exception
        // here is printed and the rest of onCreate still runs.
        if (getResources().getBoolean(R.bool.banner_ads)) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Loading starts now so the ad can be ready when onBackPressed calls
                // showInterstitial; a slow or failed load means no ad is shown.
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
        try {
            ll_App_Bg = (RelativeLayout) findViewById(R.id.ll_keypad_bg);
            ll_App_Bg.setBackgroundResource(R.drawable.bg);
            pinInput = (EditText) findViewById(R.id.Password1);
            // The EditText is hidden and acts only as the digit buffer; digits reach it through
            // onClickEnter.
            pinInput.setVisibility(View.GONE);
            table_layout = (TableLayout) findViewById(R.id.grid);
            messageView = (TextView) findViewById(R.id.message);
            imgRound_1 = (ImageView) findViewById(R.id.iv_round_1);
            imgRound_2 = (ImageView) findViewById(R.id.iv_round_2);
            imgRound_3 = (ImageView) findViewById(R.id.iv_round_3);
            imgRound_4 = (ImageView) findViewById(R.id.iv_round_4);
            // Every keypad button gets the drawable id saved under "set_keypad_shape", or
            // keypad_emoji when none was saved.
            set_Txt_Bg(Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.keypad_emoji));
            onRefreshDotKeypad();
            // The watcher is attached last, so the setText("") inside onRefreshDotKeypad just
            // above does not trigger it.
            setEditTextListenerKeypad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEditTextListenerKeypad() {
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Fills only the dot at the new length, so dots fill one per appended digit:
                    // typing 7 then 3 fills dot 1 and then dot 2. A length of 0 fills nothing,
                    // because onRefreshDotKeypad has already reset all four dots.
                    changeRoundKeypadBG(pinInput.getText().length());
                    if (pinInput.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {
                            // Second pass: a match saves the PIN and leaves the screen; any other
                            // entry shakes the keypad and clears it for another confirmation try.
                            if (def_PIN.equals(pinInput.getText().toString())) {
                                // erasePassword is called before the PIN is written, so the
                                // "is_Keypad" value written next is the last write in this branch.
                                AppConst.erasePassword(PasswordKeypadActivity.this);
                                Utils.setPref(getApplicationContext(), "is_Keypad", pinInput.getText().toString());
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }
                        } else {
                            messageView.setText("Re-Enter Passcode");
                            // def_PIN must be read before onRefreshDotKeypad empties the buffer;
                            // if these steps were swapped it would hold an empty string and no
                            // confirmation could match.
                            def_PIN = pinInput.getText().toString();
                            // The setText("") inside this call runs afterTextChanged again with
                            // length 0, which fills no dot and fails the length check, so the
                            // nested call does nothing.
                            onRefreshDotKeypad();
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

    private void set_Txt_Bg(int drawableID) {
        // An id that is not in this layout gives a null view and an exception here; onCreate's
        // catch handles it and skips the setup steps after this call.
        for (int i = 0; i < AppConst.arrKeypadButtons.length; i++) {
            TextView button = (TextView) findViewById(AppConst.arrKeypadButtons[i]);
            button.setBackgroundResource(drawableID);
        }
    }

    private void showInterstitial() {
        if (getResources().getBoolean(R.bool.banner_ads)) {
            // The isLoaded check skips the ad when loading has not finished or has failed, and
            // Back then just closes the screen.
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
        // Dims the tapped view as press feedback; the Runnable posted below restores full opacity
        // 100 ms later, whichever branch ran.
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.numPad0:
                // Digits are appended only while the buffer holds fewer than four characters, so a
                // tap arriving at four is ignored.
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
            // Delete clears the whole entry and all four dots, not just the last digit. chkSetPass
            // is not changed, so during confirmation only that pass restarts.
            case R.id.numDel:
                onRefreshDotKeypad();
                break;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);
    }

    /**
     * Shakes the whole keypad table with lock_view_anim to show a mismatch.
     */
    public void animWrongPASSKeypad() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lock_view_anim);
        table_layout.startAnimation(anim);
    }

    /**
     * A length of 0 or above 4 changes nothing; clearing the dots is done only by
     * onRefreshDotKeypad.
     */
    public void changeRoundKeypadBG(int length) {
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
    public void onRefreshDotKeypad() {
        imgRound_1.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_2.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_3.setBackgroundResource(R.drawable.dot_plain_keypad);
        imgRound_4.setBackgroundResource(R.drawable.dot_plain_keypad);
        pinInput.setText("");
    }
}

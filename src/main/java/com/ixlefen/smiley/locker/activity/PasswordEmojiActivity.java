/*
 * Lets the user choose a four-digit passcode by tapping a grid of emoji images, each tied to a
 * fixed digit, and then entering the same code a second time. Each tap appends a digit to a hidden
 * EditText. Its TextWatcher paints the matching one of four round slots with the tapped emoji's
 * image. Once four digits exist, the watcher either keeps them as the first entry or compares them
 * with it. A match calls AppConst.erasePassword, saves the digits under the preference "is_emoji"
 * and leaves the screen; a mismatch shakes the grid and clears the entry for another confirmation
 * try.
 */
package com.ixlefen.smiley.locker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordEmojiActivity extends AppCompatActivity {
    

    private LinearLayout ll_App_Bg;

    /**
     * Hidden buffer for the digits typed so far. Its text length equals the number of painted
     * slots, and every change to it runs the watcher attached in setEditTextListenerEmoji.
     */
    EditText pinEditText;

    TextView titleText;
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    /**
     * The first four-digit entry, kept so the second entry can be compared with it; it is only
     * read while chkSetPass is 2.
     */
    String def_PIN;
    /**
     * Entry phase: 1 while the first passcode is awaited, 2 while its confirmation is awaited. It
     * becomes 2 after the first full entry and returns to 1 on a match; a mismatch leaves it at 2.
     */
    int chkSetPass = 1;

    private TableLayout table_layout;
    /**
     * Passcode length, matched to the four slot views; a larger value would accept digits that
     * have no slot to show them.
     */
    public static final int USER_PIN_MAX_CHAR = 4;

    private void setEditTextListenerEmoji() {

        // Clearing the text inside afterTextChanged through onRefreshDotKeypad fires this watcher
        // again with length 0. That nested call paints no slot and fails the length check, so it
        // does nothing.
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
                    // The length after the change picks the slot: the second digit paints
                    // imgRound_2, and so on.
                    changeRoundEmojiBG(pinEditText.getText().length());

                    if (pinEditText.getText().length() == USER_PIN_MAX_CHAR) {

                        // This is the second full entry, checked against the first. Example: 1234
                        // then 1243 shakes and clears while staying in phase 2; entering 1234
                        // again then saves "1234".
                        if (chkSetPass == 2) {
                            if (def_PIN.equals(pinEditText.getText().toString())) {
                                AppConst.erasePassword(PasswordEmojiActivity.this);
                                Utils.setPref(getApplicationContext(), "is_emoji", pinEditText.getText().toString());
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }

                        } else {
                            // First full entry: prompt for re-entry, keep the digits, clear the
                            // slots and move to phase 2.
                            titleText.setText("Re-Enter Passcode");
                            def_PIN = pinEditText.getText().toString();
                            onRefreshDotKeypad();
                            chkSetPass++;
                        }

                    }
                } catch (Exception ex) {
                }
            }
        });

    }

    /**
     * Shows each cell's chosen emoji. Preference "set_emoji_code_<i>" holds the image number for
     * cell i, read with 20 as the default; a cell whose read returns 20 keeps its layout
     * background. Example: cell 3 storing 7 gets the drawable named btn_emo_7.
     */
    private void set_Emojis() {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            ImageView img = (ImageView) findViewById(AppConst.arrImgEmoji[i]);
            if (Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 20) != 20) {
                String str = "drawable/btn_emo_" + Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 0);
                img.setBackgroundResource(getResources().getIdentifier(str, null, getPackageName()));
            }
        }
    }

    /**
     * Tags each cell with its drawable name so changeRoundEmojiBG can copy that image into a slot.
     * Unlike set_Emojis, the read default here is 0, so a cell with no stored code is tagged
     * btn_emo_0.
     */
    private void set_Tags() {
        for (int i = 0; i < AppConst.arrImgEmoji.length; i++) {
            ImageView img = (ImageView) findViewById(AppConst.arrImgEmoji[i]);
            img.setTag("btn_emo_" + Utils.getPref(getApplicationContext(), "set_emoji_code_" + i, 0));
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Checks the same resource flag that decides whether onCreate builds mInterstitialAd, and
     * shows the ad only once it has finished loading.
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
        setContentView(R.layout.activity_password_emoji);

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
            ll_App_Bg = (LinearLayout) findViewById(R.id.ll_main_back);

            ll_App_Bg.setBackgroundResource(R.drawable.bg);
            pinEditText = (EditText) findViewById(R.id.edt_secret);

            // The field is only a buffer; input comes from the emoji taps, not from the keyboard.
            pinEditText.setVisibility(View.GONE);
            table_layout = (TableLayout) findViewById(R.id.table_layout);
            titleText = (TextView) findViewById(R.id.title_text);
            
            imgRound_1 = (ImageView) findViewById(R.id.img_round1);
            imgRound_2 = (ImageView) findViewById(R.id.img_round2);
            imgRound_3 = (ImageView) findViewById(R.id.img_round3);
            imgRound_4 = (ImageView) findViewById(R.id.img_round4);

            // Tags and backgrounds are set before any tap so that changeRoundEmojiBG can resolve
            // the tapped cell's image.
            set_Tags();
            set_Emojis();
            // This runs before the watcher is attached, so the first clear does not reach the
            // entry logic.
            onRefreshDotKeypad();
            setEditTextListenerEmoji();    /*EditText Listener To Change Number DOT*/


            // The delete button clears the whole entry rather than removing one digit.
            findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 onRefreshDotKeypad();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the activity finishes. The transition override after
        // super.onBackPressed sets the exit animation.
        showInterstitial();
        super.onBackPressed();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    private ImageView tappedEmoji;

    /**
     * tappedEmoji must be set before append, because append runs afterTextChanged at once and that
     * reads tappedEmoji's tag. At most USER_PIN_MAX_CHAR digits are accepted.
     */
    public void onEmojiClick(View view) {
        tappedEmoji = (ImageView) view;
        // The digit comes from the cell's view id, not from the emoji it shows, so the saved code
        // is made of digits 0 to 9 whatever images the cells display.
        switch (view.getId()) {
            case R.id.img_emo_0:

                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("0");

                break;
            case R.id.img_emo_1:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("1");

                break;
            case R.id.img_emo_2:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("2");

                break;
            case R.id.img_emo_3:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("3");

                break;
            case R.id.img_emo_4:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("4");

                break;
            case R.id.img_emo_5:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("5");

                break;
            case R.id.img_emo_6:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("6");

                break;
            case R.id.img_emo_7:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("7");

                break;
            case R.id.img_emo_8:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("8");

                break;
            case R.id.img_emo_9:


                if (pinEditText.getText().length() < USER_PIN_MAX_CHAR)
                    pinEditText.append("9");

                break;


        }

    }

    /**
     * Resets all four slots to the empty outline and empties the buffer. Once the watcher is
     * attached, this clear also fires it with length 0.
     */
    public void onRefreshDotKeypad() {

        imgRound_1.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_2.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_3.setBackgroundResource(R.drawable.shape_border_circle);
        imgRound_4.setBackgroundResource(R.drawable.shape_border_circle);
        pinEditText.setText("");

    }

    public void changeRoundEmojiBG(int roundNo) {

        // The tag set in set_Tags is a drawable name. getIdentifier turns for example
        // "drawable/btn_emo_5" into that resource's id in this package.
        String str = "drawable/" + tappedEmoji.getTag().toString();
        int resId = getResources().getIdentifier(str, null, getPackageName());

        // Only lengths 1 to 4 paint a slot; the 0 that follows a clear matches none of them.
        if (roundNo == 1) {
            imgRound_1.setBackgroundResource(resId);
        } else if (roundNo == 2) {
            imgRound_2.setBackgroundResource(resId);
        } else if (roundNo == 3) {
            imgRound_3.setBackgroundResource(resId);
        } else if (roundNo == 4) {
            imgRound_4.setBackgroundResource(resId);
        }


    }

    /**
     * Shakes the emoji grid to signal a confirmation mismatch; clearing the entry is left to the
     * caller.
     */
    public void animWrongPASSKeypad() {

        Animation anim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.shake);
        table_layout.startAnimation(anim);

    }

}

/*
 * Lets the user choose a four-digit passcode on a keypad of photo or shape keys. The passcode is
 * entered twice and saved only when both entries match. Taps on the nine digit keys append to a
 * hidden EditText. Its TextWatcher lights one dot per digit. At four digits it either stores the
 * first entry and moves to the confirm step, or compares the second entry with the first.
 * chkSetPass and def_PIN carry that two-step state between entries. On a match,
 * AppConst.erasePassword is called, the code is stored as the is_Photo_Passcode preference, and
 * the screen closes, possibly after an interstitial ad.
 */
package com.ixlefen.smiley.locker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordPPasscodeActivity extends AppCompatActivity {

    /**
     * The digit buttons stop appending at this length, and the text listener acts when it is
     * reached.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    private static final String TAG = "LockScreenActivity_";
    /**
     * Step of the two-entry flow: 1 while taking the first entry, 2 while taking the confirmation.
     * It goes back to 1 after a successful save.
     */
    int chkSetPass = 1;
    /**
     * Buffer holding the digits typed so far. It is hidden, so only the on-screen keys write to
     * it.
     */
    EditText pinInput;
    /**
     * The first four-digit entry, kept while the confirmation is typed. A mismatched confirmation
     * leaves it unchanged, so the user can retry against the same code.
     */
    String def_PIN;
    RelativeLayout digitButton0;
    RelativeLayout digitButton1;
    RelativeLayout digitButton2;
    RelativeLayout digitButton3;
    RelativeLayout digitButton4;
    RelativeLayout digitButton5;
    RelativeLayout digitButton6;
    RelativeLayout digitButton7;
    RelativeLayout digitButton8;
    TextView messageView;
    RelativeLayout pinArea;
    /**
     * Four progress dots; dot n is highlighted when the entry reaches length n.
     */
    private ImageView imgRound_1;
    private ImageView imgRound_2;
    private ImageView imgRound_3;
    private ImageView imgRound_4;
    private RelativeLayout ll_App_Bg;

    /**
     * Created in onCreate only when the b_show_admob_lock_application flag is true.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Base64.decode throws on malformed input, and decodeByteArray
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Create Listener on Change Edit Text.
     */

    private void setEditTextListener() {
        pinInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // The watcher runs for every change, including the clears done by onRefreshDot, which
            // arrive here with length 0.
            public void afterTextChanged(Editable s) {
                try {
                    // Only the dot for the new length is lit here. Dots for shorter lengths keep
                    // the highlight they got on earlier calls.
                    changeRoundPinBG(pinInput.getText().length());
                    // Nothing else happens until the fourth digit arrives.
                    if (pinInput.getText().length() == USER_PIN_MAX_CHAR) {
                        if (chkSetPass == 2) {

                            // Example: 1234 then 1234 saves the code, while 1234 then 1243 shakes,
                            // clears, and waits for another confirmation against 1234.
                            if (def_PIN.equals(pinInput.getText().toString())) {
                                AppConst.erasePassword(PasswordPPasscodeActivity.this);

                                Utils.setPref(getApplicationContext(), "is_Photo_Passcode", pinInput.getText().toString());

                                Toast.makeText(getApplicationContext(), "Passcode set successfully", Toast.LENGTH_SHORT).show();
                                // Resetting the step matters only if this screen stays alive after
                                // onBackPressed.
                                chkSetPass = 1;
                                onBackPressed();
                            } else {

                                // A wrong confirmation keeps chkSetPass at 2 and def_PIN as it
                                // was.
                                animWrongPASS();
                                onRefreshDot();
                            }
                        } else {
                            messageView.setText("Re-Enter Passcode");
                            // def_PIN must be copied before onRefreshDot empties the field, or the
                            // saved first entry would be empty.
                            def_PIN = pinInput.getText().toString();
                            onRefreshDot();
                            chkSetPass++;
                        }

                    }
                } catch (Exception e) {
                    // Any exception in this handling is logged and discarded, so it never reaches
                    // the framework.
                    Log.e(TAG, "" + e);
                }
            }
        });
    }

    /**
     * The flag is tested first, so mInterstitialAd, which is not created when the flag is false,
     * is not touched in that case. An ad that has not finished loading is skipped.
     */
    private void showInterstitial() {
        // Show the ad if it's ready
        if (getResources().getBoolean(R.bool.b_show_admob_lock_application) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Signals a wrong confirmation by playing shake_anim on the whole pin area.
     */
    public void animWrongPASS() {
        Animation shake = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.shake_anim);
        pinArea.startAnimation(shake);
    }

    /**
     * Highlights the dot matching lenPass, for values 1 to 4. Any other value, including 0,
     * changes nothing, so only onRefreshDot turns dots off.
     */
    public void changeRoundPinBG(int lenPass) {

        if (lenPass == 1) {
            imgRound_1
                    .setBackgroundResource(R.drawable.pinto_round_background_selected);

        } else if (lenPass == 2) {
            imgRound_2
                    .setBackgroundResource(R.drawable.pinto_round_background_selected);


        } else if (lenPass == 3) {
            imgRound_3
                    .setBackgroundResource(R.drawable.pinto_round_background_selected);


        } else if (lenPass == 4) {
            imgRound_4
                    .setBackgroundResource(R.drawable.pinto_round_background_selected);


        }

    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
        // The slide transition is set after super.onBackPressed so it replaces the animation of
        // the finish that call starts.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Click handler for the keypad views. It dims the tapped view, applies its digit or clear
     * action, then restores full opacity 100 ms later.
     */
    public void onClickEnter(final View v) {
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.digitButton0:
                // Each digit is appended only below four characters, so the entry never grows past
                // USER_PIN_MAX_CHAR.
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("0");
                break;
            case R.id.digitButton1:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("1");
                break;
            case R.id.digitButton2:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("2");
                break;
            case R.id.digitButton3:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("3");
                break;
            case R.id.digitButton4:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("4");
                break;
            case R.id.digitButton5:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("5");
                break;
            case R.id.digitButton6:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("6");
                break;
            case R.id.digitButton7:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("7");
                break;
            case R.id.digitButton8:
                if (pinInput.getText().length() < USER_PIN_MAX_CHAR)
                    pinInput.append("8");
                break;

            // The digitButton11 key clears the entry and the dots without changing the step.
            case R.id.digitButton11:

                onRefreshDot();
                break;


            default:
                break;
        }
        // The no-argument Handler uses the looper of the calling thread, here the UI thread, so
        // the alpha is restored there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_create);

        // The interstitial is loaded up front so it may be ready when the screen is left. Its
        // listener does nothing on load or failure.
        if (getResources().getBoolean(R.bool.b_show_admob_lock_application)) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd
                        .setAdUnitId(getString(R.string.admob_unit_id_interstitial_full_screen));

                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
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

        // An exception anywhere in this block ends the rest of the setup and is discarded.
        try {

            ll_App_Bg = (RelativeLayout) findViewById(R.id.ll_App_Bg);

            ll_App_Bg.setBackgroundResource(R.drawable.bg);

            // Setup PinInput
            this.pinInput = (EditText) this.findViewById(R.id.pinInput);
            // Hidden on purpose: digits reach it only through onClickEnter.
            this.pinInput.setVisibility(View.GONE);

            // Setup messageView
            this.messageView = (TextView) this.findViewById(R.id.messageView);

            // Setup View for hidden password
            this.imgRound_1 = (ImageView) this.findViewById(R.id.iv_r_01);
            this.imgRound_2 = (ImageView) this.findViewById(R.id.iv_r_02);
            this.imgRound_3 = (ImageView) this.findViewById(R.id.iv_r_03);
            this.imgRound_4 = (ImageView) this.findViewById(R.id.iv_r_04);

            // Setup Pin Area
            this.pinArea = (RelativeLayout) this.findViewById(R.id.pinArea);

            // Setup DigitButtons
            this.digitButton0 = (RelativeLayout) this
                    .findViewById(R.id.digitButton0);
            this.digitButton1 = (RelativeLayout) this
                    .findViewById(R.id.digitButton1);
            this.digitButton2 = (RelativeLayout) this
                    .findViewById(R.id.digitButton2);
            this.digitButton3 = (RelativeLayout) this
                    .findViewById(R.id.digitButton3);
            this.digitButton4 = (RelativeLayout) this
                    .findViewById(R.id.digitButton4);
            this.digitButton5 = (RelativeLayout) this
                    .findViewById(R.id.digitButton5);
            this.digitButton6 = (RelativeLayout) this
                    .findViewById(R.id.digitButton6);
            this.digitButton7 = (RelativeLayout) this
                    .findViewById(R.id.digitButton7);
            this.digitButton8 = (RelativeLayout) this
                    .findViewById(R.id.digitButton8);

            // Set size of PinArea Dynamically
            this.pinArea.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        // The listener is never removed, so this sizing runs again on every layout
                        // pass of the view tree.
                        public void onGlobalLayout() {
                            // make the pin area square and size the buttons from its width
                            pinArea.getLayoutParams().height = pinArea.getMeasuredWidth();
                            // Example for a pin area 1000 px wide: it becomes 1000 px tall, and
                            // digitButton0 becomes 350 x 350 (1000 * 3.5 / 10). The other eight
                            // keys become 233 x 233 (350 * 2 / 3 with integer division).
                            int h = (int) (pinArea.getMeasuredWidth() * 3.5 / 10);
                            // params is the same object getLayoutParams returns on the next line,
                            // so both width and height land on digitButton0.
                            ViewGroup.LayoutParams params = digitButton0.getLayoutParams();
                            digitButton0.getLayoutParams().width = h;
                            params.height = h;

                            Log.e(TAG, "width =  " + pinArea.getMeasuredWidth());
                            Log.e(TAG, "height =  " + pinArea.getMeasuredHeight());

                            h = h * 2 / 3;
                            digitButton1.getLayoutParams().height = h;
                            digitButton2.getLayoutParams().height = h;
                            digitButton3.getLayoutParams().height = h;
                            digitButton4.getLayoutParams().height = h;
                            digitButton5.getLayoutParams().height = h;
                            digitButton6.getLayoutParams().height = h;
                            digitButton7.getLayoutParams().height = h;
                            digitButton8.getLayoutParams().height = h;

                            // Width
                            digitButton1.getLayoutParams().width = h;
                            digitButton2.getLayoutParams().width = h;
                            digitButton3.getLayoutParams().width = h;
                            digitButton4.getLayoutParams().width = h;
                            digitButton5.getLayoutParams().width = h;
                            digitButton6.getLayoutParams().width = h;
                            digitButton7.getLayoutParams().width = h;
                            digitButton8.getLayoutParams().width = h;

                        }
                    });

            // Key images are set before the entry is first cleared.
            setPhotoShape();

            // Starts with all four dots unlit and an empty entry before the watcher is attached.
            onRefreshDot();
            // Listen any change of edit text
            setEditTextListener();

        } catch (Exception e) {

        }
    }

    /**
     * Resets all four dots and empties the entry. The setText call re-enters the text watcher with
     * length 0, which leaves chkSetPass and def_PIN unchanged.
     */
    public void onRefreshDot() {

        imgRound_1.setBackgroundResource(R.drawable.pinto_round_background);
        imgRound_2.setBackgroundResource(R.drawable.pinto_round_background);
        imgRound_3.setBackgroundResource(R.drawable.pinto_round_background);
        imgRound_4.setBackgroundResource(R.drawable.pinto_round_background);

        pinInput.setText("");
    }

    /**
     * Fills each key view whose id is listed in AppConst.arrImgPPasscode. Index i uses a Base64
     * image saved under set_ppasscode_ plus i when one exists. Otherwise it uses the drawable id
     * read from set_ppasscode_shape, with emoji_1 passed as the default.
     */
    public void setPhotoShape() {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView iv = (ImageView) this.findViewById(AppConst.arrImgPPasscode[i]);
            String strBs = Utils.getPref(this, "set_ppasscode_" + i, null);
            if (strBs != null) {
                // If the stored bytes are not an image, decodeBase64 returns null and the key
                // shows no bitmap.
                Bitmap bitmap = decodeBase64(strBs);

                iv.setImageBitmap(bitmap);
            } else {

                iv.setImageResource(Utils.getPref(this, "set_ppasscode_shape", R.drawable.emoji_1));
            }
        }
    }
}

/*
 * Lets the user set an unlock pattern by drawing it twice on a Lock9View; it is saved only when
 * both drawings match. The view's onFinish callback drives a two-step state held in
 * Check_Pattern_Type and savedPattern. Step 0 checks the length and stores the first drawing, and
 * step 1 compares the next drawing with it. A reset button, shown once the first drawing is
 * accepted, returns to step 0. On a match, AppConst.erasePassword is called, the pattern is stored
 * as the is_Pattern preference, and the screen closes, possibly after an interstitial ad.
 */
package com.ixlefen.smiley.locker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Lock9View;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordPatternActivity extends AppCompatActivity {

    Button resetButton;
    TextView messageView;
    /**
     * First accepted drawing, read only while Check_Pattern_Type is 1.
     */
    String savedPattern = "";
    /**
     * 0 waits for the first drawing, 1 waits for the confirming one.
     */
    int Check_Pattern_Type = 0;
    private Lock9View lock9View;

    private InterstitialAd mInterstitialAd;

    private void setLockView() {

        lock9View.setCallBack(new Lock9View.CallBack() {

            @Override
            public void onFinish(String password) {

                if (Check_Pattern_Type == 0) {
                    // A drawing whose string is shorter than 4 characters is rejected, and the
                    // step stays 0.
                    if (password.length() < 4) {
                        Toast.makeText(PasswordPatternActivity.this,
                                "Connect at least 4 dots. Try again.", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        savedPattern = password;
                        messageView.setText("Draw pattern again to confirm");
                        resetButton.setVisibility(View.VISIBLE);
                        Check_Pattern_Type = 1;
                    }
                } else if (savedPattern.equals(password)) {

                    AppConst.erasePassword(PasswordPatternActivity.this);

                    Utils.setPref(getApplicationContext(), "is_Pattern", password);

                    Toast.makeText(PasswordPatternActivity.this,
                            "Pattern Set Successfully.", Toast.LENGTH_SHORT).show();
                    onBackPressed();

                } else {
                    // A mismatch keeps the first drawing, so the user may draw the confirmation
                    // again or press reset.
                    Toast.makeText(PasswordPatternActivity.this,
                            "Pattern not matched. Try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (getResources().getBoolean(R.bool.b_show_admob_lock_application) && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        super.onBackPressed();
        // Follows super.onBackPressed so the slide replaces the animation of the finish that call
        // starts.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode);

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

        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        messageView = (TextView) findViewById(R.id.messageView);
        resetButton = (Button) findViewById(R.id.resetButton);
        setLockView();

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Returns to the first step and hides the button until another first drawing is
                // accepted.
                savedPattern = null;
                Check_Pattern_Type = 0;
                messageView.setText("Draw an unlock pattern");
                resetButton.setVisibility(View.GONE);
            }
        });
    }

}

/*
 * Shows the lock-screen password styles, marks the one that is currently configured, and opens the
 * matching design screen when a row is tapped. Stored preference strings, read into the is_*
 * fields by getLockState, drive the whole screen. Each time the screen returns, onResume re-reads
 * them, ticks the first non-empty style in a fixed order, and switches the lock on. The
 * no-password row asks for confirmation, then calls AppConst.erasePassword and re-reads the state.
 * Banner and interstitial ads are set up only when the isShowAdmob boolean resource is true.
 */
package com.ixlefen.smiley.locker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.service.LockScreenService;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SelectPasswordStyleActivity extends AppCompatActivity {

    /**
     * Tappable rows, one per style plus the no-password row; each style row opens its own design
     * activity.
     */
    private RelativeLayout relPhotoGrid, relPattern, relKeypad, relLove, relEmoji, relNoPassword, relPPasscode, relPP;
    /**
     * Tick images, one per style; callers hide them all with goneVisibility before showing one, so
     * at most one tick is visible after a refresh.
     */
    private ImageView imgBack, imgSelectedPPasscode, imgSelectedPP, imgSelectedEmoji, imgSelectedPhotoGrid,
            imgSelectedPattern, imgSelectedKeypad, imgSelectedLove;
    ImageView imgSelectedNoPassword;
    private AdView mAdView;
    /**
     * Stays null when isShowAdmob is false, because it is only created inside the ad setup block
     * in onCreate.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * One stored preference string per style. The code only checks whether a value is empty: empty
     * (also the default when the key is absent) means the style is not set, and any other value
     * means it is.
     */
    String is_pp, is_emoji, is_ppasscode, is_gridphoto, is_pattern, is_keypad, is_love;

    /**
     * Reads the seven style keys with an empty default, so none of the fields is null once this
     * has run. onResume calls it before the user can tap anything, which the no-password click
     * handler depends on.
     */
    final void getLockState() {
        is_pp = Utils.getPref(getApplicationContext(), "is_Photo_Pattern", "");
        is_emoji = Utils.getPref(getApplicationContext(), "is_emoji", "");
        is_ppasscode = Utils.getPref(getApplicationContext(), "is_Photo_Passcode", "");
        is_gridphoto = Utils.getPref(getApplicationContext(), "is_GridPhoto", "");
        is_pattern = Utils.getPref(getApplicationContext(), "is_Pattern", "");
        is_keypad = Utils.getPref(getApplicationContext(), "is_Keypad", "");
        is_love = Utils.getPref(getApplicationContext(), "is_Love", "");
    }

    /**
     * Hides all eight tick images, including the no-password one, so the caller can then show
     * exactly one.
     */
    final void goneVisibility() {
        imgSelectedEmoji.setVisibility(View.GONE);
        imgSelectedPPasscode.setVisibility(View.GONE);
        imgSelectedPP.setVisibility(View.GONE);
        imgSelectedKeypad.setVisibility(View.GONE);
        imgSelectedPhotoGrid.setVisibility(View.GONE);
        imgSelectedPattern.setVisibility(View.GONE);
        imgSelectedLove.setVisibility(View.GONE);
        imgSelectedNoPassword.setVisibility(View.GONE);
    }

    /**
     * Builds a confirmation dialog. Exceptions thrown while building or showing it are printed and
     * swallowed, so a failure just means no dialog appears.
     */
    final void setNoPasswordDialog(String title, String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Moves the tick to the no-password row before erasing, so the screen reflects
                    // the choice immediately.
                    goneVisibility();
                    imgSelectedNoPassword.setVisibility(View.VISIBLE);
                    AppConst.erasePassword(SelectPasswordStyleActivity.this);
                    // Re-reads the preferences after the erase, so the is_* fields match whatever
                    // erasePassword stored. Later no-password taps and the next onResume then see
                    // the updated state.
                    getLockState();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog; ticks and stored passwords are left
                    // unchanged.
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the interstitial only when ads are enabled and one has finished loading; otherwise it
     * does nothing and navigation goes on without waiting.
     */
    private void showInterstitial() {
        if (getResources().getBoolean(R.bool.isShowAdmob)) {
            // Show the ad if it's ready.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Stores "ONN" under lock_status and starts LockScreenService. onResume calls this on every
     * return while a style is set, so the service may receive repeated start requests.
     */
    private void startLock() {
        Utils.setPref(this, "lock_status", "ONN");
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown before the activity finishes. The slide-left-to-right
        // animation reverses the slide_in_right/slide_out_left pair used when opening design
        // screens.
        showInterstitial();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_password_style);
        // When there is no network, the banner is hidden but loadAd is still called. The same
        // AdRequest is reused for the interstitial. Any exception during setup is printed and the
        // rest of onCreate continues.
        if (getResources().getBoolean(R.bool.isShowAdmob)) {
            try {
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                if (AppConst.isNetworkAvailable(this)) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
                mAdView.loadAd(adRequest);
                // Create an ad.
                mInterstitialAd = new InterstitialAd(SelectPasswordStyleActivity.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
                // Load the ad.
                mInterstitialAd.loadAd(adRequest);
                // Set the AdListener.
                mInterstitialAd.setAdListener(new AdListener() {
                    // Both listener callbacks are empty, so load success and failure change
                    // nothing here; isLoaded is checked only at back-press time.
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
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgSelectedPhotoGrid = (ImageView) findViewById(R.id.img_selected_photo_grid);
        imgSelectedPP = (ImageView) findViewById(R.id.img_selected_photo_pattern);
        imgSelectedLove = (ImageView) findViewById(R.id.img_selected_love);
        imgSelectedPPasscode = (ImageView) findViewById(R.id.img_selected_photo_passcode);
        imgSelectedPattern = (ImageView) findViewById(R.id.img_selected_pattern);
        imgSelectedKeypad = (ImageView) findViewById(R.id.img_selected_keypad);
        imgSelectedEmoji = (ImageView) findViewById(R.id.img_selected_emoji);
        imgSelectedNoPassword = (ImageView) findViewById(R.id.img_selected_no_password);

        relPP = (RelativeLayout) findViewById(R.id.rel_pp);
        relPPasscode = (RelativeLayout) findViewById(R.id.rel_pp_passcode);
        relLove = (RelativeLayout) findViewById(R.id.rel_love);
        relPhotoGrid = (RelativeLayout) findViewById(R.id.rel_grid);
        relPattern = (RelativeLayout) findViewById(R.id.rel_pattern);
        relEmoji = (RelativeLayout) findViewById(R.id.rel_emoji);
        relKeypad = (RelativeLayout) findViewById(R.id.rel_keypad);
        relNoPassword = (RelativeLayout) findViewById(R.id.rel_no_password);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // Each style row opens its design screen with a right-to-left slide. Coming back triggers
        // onResume, which refreshes the tick from whatever that screen stored.
        relLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignLovePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relPPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignPPasscodePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignPhotoPatternPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relPhotoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignGridPhotoPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignPatternPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignKeypadPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPasswordStyleActivity.this, DesignEmojiPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        relNoPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation appears only when at least one style is set. If every field is
                // empty, the tap does nothing, because there is nothing to disable.
                if (is_emoji.length() != 0 || is_gridphoto.length() != 0 || is_pattern.length() != 0
                        || is_pp.length() != 0 || is_ppasscode.length() != 0 || is_keypad.length() != 0
                        || is_love.length() != 0)
                    setNoPasswordDialog("Notice", "Disable all the password?");
            }
        });
    }

    @Override
    public void onDestroy() {
        // mAdView is null when ads are disabled, so the banner lifecycle calls here and in onPause
        // and onResume are skipped.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes state on every return, checking styles in a fixed priority: grid photo,
        // pattern, keypad, love, photo pattern, photo passcode, emoji. For example, if both
        // is_pattern and is_emoji are non-empty, only the pattern tick shows. If none is set, no
        // branch runs: the ticks keep their current visibility and startLock is not called.
        getLockState();
        if (is_gridphoto.length() != 0) {
            goneVisibility();
            imgSelectedPhotoGrid.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_pattern.length() != 0) {
            goneVisibility();
            imgSelectedPattern.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_keypad.length() != 0) {
            goneVisibility();
            imgSelectedKeypad.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_love.length() != 0) {
            goneVisibility();
            imgSelectedLove.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_pp.length() != 0) {
            goneVisibility();
            imgSelectedPP.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_ppasscode.length() != 0) {
            goneVisibility();
            imgSelectedPPasscode.setVisibility(View.VISIBLE);
            startLock();
        } else if (is_emoji.length() != 0) {
            goneVisibility();
            imgSelectedEmoji.setVisibility(View.VISIBLE);
            startLock();
        }
        // The banner is resumed after the superclass call, mirroring onPause, which pauses the
        // banner before calling the superclass.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}

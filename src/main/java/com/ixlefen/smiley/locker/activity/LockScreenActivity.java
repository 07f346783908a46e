/*
 * Shows a full-screen lock overlay and unlocks it when the user gives the stored secret. onCreate
 * reads one stored secret per unlock style from prefs, inflates a ViewPager into mRootLayout, and
 * adds that view straight to the WindowManager. Each get*FragmentData method wires one page. Taps
 * append digits to a hidden EditText, and a TextWatcher fills four dots and compares the text at
 * four characters; pattern pages compare a converted answer instead. The page builders share
 * passcodeInput and the four dot fields, so the page built last owns them. closeLockScreen removes
 * the overlay, finishes the activity and clears "is_lockactivity"; an incoming ringing call,
 * lasting focus loss or a correct entry all lead there.
 */
package com.ixlefen.smiley.locker.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.adapter.CustomViewPager;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Lock9View;
import com.ixlefen.smiley.locker.util.Lock9ViewPhotoPattern;
import com.ixlefen.smiley.locker.util.UnlockUtils;
import com.ixlefen.smiley.locker.util.Utils;
import com.ixlefen.smiley.locker.util.ZoomOutPageTransformer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.facebook.shimmer.ShimmerFrameLayout.MaskShape;
import com.rey.material.widget.Button;

/**
 * The visible UI lives in mRootLayout, added to the WindowManager rather than set as content, so
 * finish() alone does not take it off screen; closeLockScreen removes it first.
 */
public class LockScreenActivity extends AppCompatActivity {
    private static final String TAG = "LockScreenActivity_";
    /**
     * Length of every digit passcode entered here: the watchers mark dots at 1 to 3 characters and
     * compare with the stored secret only at exactly this length.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    private Button btn_Camera;
    private ImageView tappedEmoji;
    private ImageView imgRound_1;
    private ImageView imgRound_2;
    private ImageView imgRound_3;
    private ImageView imgRound_4;
    private ImageView imgSlideStyle;
    private ImageView img_DefNameWith;
    /**
     * The *Pref strings hold each style's stored secret, read in onCreate with an empty default;
     * an empty value means that style is unset, which onPageSelected relies on.
     */
    String keypadPref;
    private LinearLayout ll_App_Bg;
    private RelativeLayout mRootLayout;
    private Thread myThread;
    LinearLayout gridPhotoLayout;
    RelativeLayout loveLayout;
    RelativeLayout photoPasscodeLayout;
    String gridPhotoPref;
    String photoPatternPref;
    String emojiPref;
    String patternPref;
    String photoPasscodePref;
    String lovePref;
    /**
     * Hidden field that collects the digits typed on whichever passcode page was built last; every
     * page builder reassigns it, and onClickEnter, onEmojiClick and the grid touch listener append
     * to it.
     */
    EditText passcodeInput;
    /**
     * Listens for the "broadCastName" action registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras, and both its "call_state" extra and the live telephony
            // state must say ringing before the overlay is closed.
            if (intent.getExtras().getInt("call_state") == TelephonyManager.CALL_STATE_RINGING && isPhoneRinging(context)) {
                closeLockScreen();
            }
        }
    };
    TextView bottomLabel;
    private Runnable runnable;
    private TableLayout table_layoutEmoji;
    private TableLayout table_layoutKeypad;
    CustomViewPager viewPager;
    private TextView txt_LockName;
    TextView topLabel;
    /**
     * When set to 1, doWork keeps the top and bottom labels hidden instead of showing them again
     * on the next tick.
     */
    int chkCamera = 0;
    /**
     * Created during construction on the main thread, so the delayed window closer also runs on
     * the UI thread.
     */
    private Handler windowCloseHandler = new Handler();
    private WindowManager winMan;
    /**
     * Posted 250 ms after focus is lost; it checks focus again, so a short loss that is regained
     * within that delay keeps the lock up.
     */
    private Runnable windowCloserRunnable = new Runnable() {
        public void run() {
            // If we've lost focus, close the activity.
            if (!hasWindowFocus()) {
                closeLockScreen();
            }
        }
    };

    /**
     * True only when a TelephonyManager is available and reports CALL_STATE_RINGING; a missing
     * service counts as not ringing.
     */
    private static boolean isPhoneRinging(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * Shared exit path for every unlock route; it must run after onCreate has added mRootLayout.
     */
    final void closeLockScreen() {
        // removeView throws if mRootLayout is not attached to this WindowManager, so this is
        // paired with the single addView at the end of onCreate.
        this.winMan.removeView(this.mRootLayout);
        finish();
        Utils.setPref(this, "is_lockactivity", false);
    }

    /**
     * Turns a Base64 string from prefs into a Bitmap; BitmapFactory returns null when the decoded
     * bytes are not an image, and bad Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Wires the emoji page: emoji taps go through onEmojiClick into the hidden field, and each
     * filled dot shows the tapped emoji's picture.
     */
    final void getEmojiFragmentData(View view) {
        passcodeInput = (EditText) view.findViewById(R.id.editText3);
        passcodeInput.setVisibility(View.INVISIBLE);
        table_layoutEmoji = (TableLayout) view.findViewById(R.id.table_layoutEmoji);
        ((TextView) view.findViewById(R.id.txt_TitlePasscode)).setVisibility(View.GONE);
        imgRound_1 = (ImageView) view.findViewById(R.id.imgRound_1);
        imgRound_2 = (ImageView) view.findViewById(R.id.imgRound_2);
        imgRound_3 = (ImageView) view.findViewById(R.id.imgRound_3);
        imgRound_4 = (ImageView) view.findViewById(R.id.imgRound_4);
        // Must run before digits arrive, since changeRoundEmojiBG reads the tag that set_Emojis
        // puts on each emoji view.
        set_Emojis(view);
        // Needs the four dot fields assigned just above; run earlier, it would reset the dots of
        // the page built before.
        onRefreshDotAll(passcodeInput);
        setEditTextListenerEmoji(passcodeInput, table_layoutEmoji, emojiPref);
        ((TextView) view.findViewById(R.id.txt_forgotPasscode_emoji)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * Wires the digit keypad page and returns the same view; digits arrive through onClickEnter.
     */
    final View getKeypadFragmentData(View view) {
        passcodeInput = (EditText) view.findViewById(R.id.keypad_passcode_input);
        passcodeInput.setVisibility(View.GONE);
        table_layoutKeypad = (TableLayout) view.findViewById(R.id.table_layoutKeypad);
        imgRound_1 = (ImageView) view.findViewById(R.id.imgRound_1);
        imgRound_2 = (ImageView) view.findViewById(R.id.imgRound_2);
        imgRound_3 = (ImageView) view.findViewById(R.id.imgRound_3);
        imgRound_4 = (ImageView) view.findViewById(R.id.imgRound_4);
        // Applies the saved key shape drawable, or btn_gradient_normal when none is saved, to
        // every key listed in AppConst.arrKeypadButtons.
        set_Txt_Bg(Utils.getPref(getApplicationContext(), "set_keypad_shape", R.drawable.btn_gradient_normal), view);
        onRefreshDotAll(passcodeInput);
        setEditTextListener(passcodeInput, table_layoutKeypad, keypadPref);
        return view;
    }

    /**
     * Wires the love page: ten buttons over loveLayout feed onClickEnter, and their images come
     * from setLovePhotoShape.
     */
    final void getLoveFragmentData(View view) {
        passcodeInput = (EditText) view.findViewById(R.id.editText4);
        passcodeInput.setVisibility(View.GONE);
        loveLayout = (RelativeLayout) view.findViewById(R.id.love_table_layout);
        RelativeLayout btn_0 = (RelativeLayout) view.findViewById(R.id.btn_0c);
        RelativeLayout btn_1 = (RelativeLayout) view.findViewById(R.id.btn_1c);
        RelativeLayout btn_2 = (RelativeLayout) view.findViewById(R.id.btn_2c);
        RelativeLayout btn_3 = (RelativeLayout) view.findViewById(R.id.btn_3c);
        RelativeLayout btn_4 = (RelativeLayout) view.findViewById(R.id.btn_4c);
        RelativeLayout btn_5 = (RelativeLayout) view.findViewById(R.id.btn_5c);
        RelativeLayout btn_6 = (RelativeLayout) view.findViewById(R.id.btn_6c);
        RelativeLayout btn_7 = (RelativeLayout) view.findViewById(R.id.btn_7c);
        RelativeLayout btn_8 = (RelativeLayout) view.findViewById(R.id.btn_8c);
        RelativeLayout btn_9 = (RelativeLayout) view.findViewById(R.id.btn_9c);
        imgRound_1 = (ImageView) view.findViewById(R.id.imgRound_1);
        imgRound_2 = (ImageView) view.findViewById(R.id.imgRound_2);
        imgRound_3 = (ImageView) view.findViewById(R.id.imgRound_3);
        imgRound_4 = (ImageView) view.findViewById(R.id.imgRound_4);
        // Width and height are zero until layout, so sizing waits for the first global layout
        // pass; the listener removes itself first so it runs once.
        loveLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                loveLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Each button gets the layout's full width and height, so the ten buttons all
                // cover the same area.
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(loveLayout.getWidth(), loveLayout.getHeight());
                btn_2.setLayoutParams(parms);
                btn_3.setLayoutParams(parms);
                btn_4.setLayoutParams(parms);
                btn_5.setLayoutParams(parms);
                btn_6.setLayoutParams(parms);
                btn_7.setLayoutParams(parms);
                btn_8.setLayoutParams(parms);
                btn_9.setLayoutParams(parms);
                btn_0.setLayoutParams(parms);
                btn_1.setLayoutParams(parms);
            }
        });
        setLovePhotoShape(view);
        onRefreshDotAll(passcodeInput);
        setEditTextListener(passcodeInput, loveLayout, lovePref);
    }

    /**
     * Wires the nine-dot pattern page; the answer is checked in the callback, not through the
     * hidden passcode field.
     */
    final View getPatternFragmentData(View view) {
        final TextView hintView = (TextView) view.findViewById(R.id.hint);
        Lock9View lockPatternView = (Lock9View) view.findViewById(R.id.lock_9_view);
        lockPatternView.setCallBack(new Lock9View.CallBack() {
            public void onFinish(int[] answer) {
                // Answers shorter than Lock9View.corSize are not compared; outside debug mode they
                // leave the hint unchanged.
                if (answer.length >= Lock9View.corSize) {
                    // The answer is turned into a string by UnlockUtils.passwordToPinString and
                    // compared with patternPref.
                    String pinString = UnlockUtils.passwordToPinString(answer);
                    if (pinString.equals(patternPref)) {
                        hintView.setTextColor(Color.GREEN);
                        hintView.setText("Correct Pattern ");
                        closeLockScreen();
                        Utils.setPref(getApplicationContext(), "is_lockactivity", false);
                    } else {
                        hintView.setTextColor(Color.RED);
                        hintView.setText("Wrong Pattern ");
                        // After one second the hint returns to its white prompt, so a wrong
                        // attempt shows red only briefly.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                hintView.setTextColor(Color.WHITE);
                                hintView.setText("Draw your pattern");
                            }
                        }, 1000);
                    }
                } else if (UnlockUtils.isDebugMode()) {
                    Log.e("Lock9View", "the matrixSize not matched");
                    hintView.setTextColor(Color.RED);
                    hintView.setText("Wrong Pattern ");
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the pattern view's own touch handling
        // still runs.
        lockPatternView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        return view;
    }

    /**
     * Same wiring as the love page, with nine buttons sized over photoPasscodeLayout and images
     * from setPasscodePhotoShape.
     */
    final void getPhotoPasscodeFragmentData(View view) {
        passcodeInput = (EditText) view.findViewById(R.id.ppasscode_passcode_input);
        passcodeInput.setVisibility(View.GONE);
        photoPasscodeLayout = (RelativeLayout) view.findViewById(R.id.photopasscode_layout);
        RelativeLayout btn_0 = (RelativeLayout) view.findViewById(R.id.btn_0c);
        RelativeLayout btn_1 = (RelativeLayout) view.findViewById(R.id.btn_1c);
        RelativeLayout btn_2 = (RelativeLayout) view.findViewById(R.id.btn_2c);
        RelativeLayout btn_3 = (RelativeLayout) view.findViewById(R.id.btn_3c);
        RelativeLayout btn_4 = (RelativeLayout) view.findViewById(R.id.btn_4c);
        RelativeLayout btn_5 = (RelativeLayout) view.findViewById(R.id.btn_5c);
        RelativeLayout btn_6 = (RelativeLayout) view.findViewById(R.id.btn_6c);
        RelativeLayout btn_7 = (RelativeLayout) view.findViewById(R.id.btn_7c);
        RelativeLayout btn_8 = (RelativeLayout) view.findViewById(R.id.btn_8c);
        imgRound_1 = (ImageView) view.findViewById(R.id.imgRound_1);
        imgRound_2 = (ImageView) view.findViewById(R.id.imgRound_2);
        imgRound_3 = (ImageView) view.findViewById(R.id.imgRound_3);
        imgRound_4 = (ImageView) view.findViewById(R.id.imgRound_4);
        // Waits for the first layout pass for the same reason as the love page: the layout has no
        // size before it.
        photoPasscodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                photoPasscodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(photoPasscodeLayout.getWidth(), photoPasscodeLayout.getHeight());
                btn_1.setLayoutParams(parms);
                btn_2.setLayoutParams(parms);
                btn_3.setLayoutParams(parms);
                btn_4.setLayoutParams(parms);
                btn_5.setLayoutParams(parms);
                btn_6.setLayoutParams(parms);
                btn_7.setLayoutParams(parms);
                btn_8.setLayoutParams(parms);
                btn_0.setLayoutParams(parms);
            }
        });
        setPasscodePhotoShape(view);
        onRefreshDotAll(passcodeInput);
        setEditTextListener(passcodeInput, photoPasscodeLayout, photoPasscodePref);
    }

    /**
     * Same flow as the pattern page, but compared with photoPatternPref; the length check still
     * uses Lock9View.corSize.
     */
    final View getPhotoPatternFragmentData(View view) {
        final TextView hintView = (TextView) view.findViewById(R.id.txt_ppattern_hint);
        Lock9ViewPhotoPattern lockPatternView = (Lock9ViewPhotoPattern) view.findViewById(R.id.ppattern_lock_9_view);
        lockPatternView.setCallBack(new Lock9ViewPhotoPattern.CallBack() {
            public void onFinish(int[] answer) {
                if (answer.length >= Lock9View.corSize) {
                    String pinString = UnlockUtils.passwordToPinString(answer);
                    if (pinString.equals(photoPatternPref)) {
                        hintView.setTextColor(Color.GREEN);
                        hintView.setText("Correct Pattern ");
                        closeLockScreen();
                        Utils.setPref(getApplicationContext(), "is_lockactivity", false);
                    } else {
                        hintView.setTextColor(Color.RED);
                        hintView.setText("Wrong Pattern ");
                        // Uses PhotoPatternHintRunnable to restore the prompt one second after a
                        // wrong pattern.
                        new Handler().postDelayed(new PhotoPatternHintRunnable(hintView), 1000);
                    }
                } else if (UnlockUtils.isDebugMode()) {
                    Log.e(TAG, "the matrixSize not matched");
                    hintView.setTextColor(Color.RED);
                    hintView.setText("Wrong Pattern");
                }
            }
        });
        lockPatternView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        return view;
    }

    /**
     * Adds a watcher that tracks the entered length on the dots and checks the secret at four
     * characters; pref is the value passed now, so later changes to the field are not seen.
     */
    private void setEditTextListener(EditText input, View view, String pref) {
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // With USER_PIN_MAX_CHAR at 4, lengths 1, 2 and 3 fill dots 1, 2 and 3; typing
                // "7", "72", "725" fills one more dot each time.
                if (str.length() == USER_PIN_MAX_CHAR - 3) {
                    changeRoundPinBG(1);
                }
                if (str.length() == USER_PIN_MAX_CHAR - 2) {
                    changeRoundPinBG(2);
                }
                if (str.length() == USER_PIN_MAX_CHAR - 1) {
                    changeRoundPinBG(3);
                }
                if (str.length() == USER_PIN_MAX_CHAR) {
                    changeRoundPinBG(4);
                    // A match hides the field and closes the overlay; the return skips the shake
                    // and reset.
                    if (str.equals(pref)) {
                        input.setVisibility(View.GONE);
                        closeLockScreen();
                        return;
                    }
                    // A wrong four-digit entry shakes the page and clears it; the setText("")
                    // inside onRefreshDotAll fires this watcher again at length 0, which matches
                    // no branch.
                    animWrongPASS(view);
                    onRefreshDotAll(input);
                }
            }
        });
    }

    /**
     * Same length and compare steps as setEditTextListener, but each dot shows the tapped emoji
     * through changeRoundEmojiBG instead of a white dot.
     */
    private void setEditTextListenerEmoji(EditText input, View view, String pref) {

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = s.toString();


                    if (str.length() == USER_PIN_MAX_CHAR - 3) {
                        changeRoundEmojiBG(1);
                    }
                    if (str.length() == USER_PIN_MAX_CHAR - 2) {
                        changeRoundEmojiBG(2);
                    }
                    if (str.length() == USER_PIN_MAX_CHAR - 1) {
                        changeRoundEmojiBG(3);
                    }

                    // On a match the field is made INVISIBLE, as on the emoji page, before the
                    // overlay closes.
                    if (str.length() == USER_PIN_MAX_CHAR ) {
                        changeRoundEmojiBG(4);
                        if (str.equals(pref)) {
                            input.setVisibility(View.INVISIBLE);
                            closeLockScreen();
                            return;
                        }
                        // A wrong entry shakes the emoji table and clears both the dots and the
                        // field.
                        animWrongPASS(view);
                        onRefreshDotAll(input);
                    }
                }
            });
    }

    /**
     * Reads each emoji slot's saved code from "set_emoji_code_" plus its index and uses it both as
     * a tag and as a background.
     */
    private void set_Emojis(View view) {
        int n;
        // Tags use a default of 0, so a slot with no saved code is tagged "btn_emo_0".
        for (n = 0; n < AppConst.arrImgEmoji.length; n++)
            ((ImageView) view.findViewById(AppConst.arrImgEmoji[n])).setTag("btn_emo_"+Utils.getPref(getApplicationContext(), "set_emoji_code_" + n,0));

        for (n= 0; n< AppConst.arrImgEmoji.length; n++) {
            ImageView emojiImageV = ((ImageView) view.findViewById(AppConst.arrImgEmoji[n]));
            // The background uses a default of 20, so with no saved code the view keeps its layout
            // background.
            int num = Utils.getPref(getApplicationContext(), "set_emoji_code_" + n, 20);
            if(num!=20){
                String img = "btn_emo_" + num;
                // For a code of 5, the name "btn_emo_5" is looked up as a drawable; getIdentifier
                // returns 0 when no such drawable exists.
                int resId = getResources().getIdentifier("drawable/" + img, null, getPackageName());
                emojiImageV.setBackgroundResource(resId);
            }
        }
    }

    /**
     * Gives every key in AppConst.arrKeypadButtons the same background resource.
     */
    private void set_Txt_Bg(int bg, View view) {
        for (int i = 0; i < AppConst.arrKeypadButtons.length; i++)
            ((TextView) view.findViewById(AppConst.arrKeypadButtons[i])).setBackgroundResource(bg);
    }

    /**
     * Opens the system UI recents screen by explicit component with no animation; startActivity
     * throws ActivityNotFoundException when that component is absent.
     */
    final void toggleRecents() {
        Intent intent = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity"));
        startActivity(intent);
        overridePendingTransition(0, 0);
        getWindow().setWindowAnimations(0);
    }

    /**
     * Plays the shake animation on the given view after a wrong entry.
     */
    public void animWrongPASS(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake_anim));
    }

    @SuppressLint({"NewApi"})
    public Bitmap blurConvert(Context context, Bitmap bitmap, float radius) {
        Bitmap blurred;
        try {
            // Scaling first makes the blur cheaper and wider in effect: a 1080 by 1920 wallpaper
            // becomes 324 by 576 before blurring.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.3f), Math.round(bitmap.getHeight() * 0.3f), false);
            blurred = Bitmap.createBitmap(scaledBitmap);
            RenderScript renderScript = RenderScript.create(context);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
            Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurred);
            // ScriptIntrinsicBlur accepts a radius above 0 and up to 25; a value outside that
            // range throws, and the catch below turns it into a null result.
            blur.setRadius(radius);
            blur.setInput(inputAllocation);
            blur.forEach(outputAllocation);
            outputAllocation.copyTo(blurred);
            renderScript.destroy();
        } catch (Exception e) {
            blurred = null;
        }
        return blurred;
    }

    /**
     * Fills dot n, from 1 to 4, with the picture named by the tag of the emoji tapped last; other
     * values change nothing.
     */
    public void changeRoundEmojiBG(int imgNoTochange) {
        // tappedEmoji is set by onEmojiClick before it appends, so by the time the watcher calls
        // this it points at the emoji just tapped.
        String img = tappedEmoji.getTag().toString();
        int resId = getResources().getIdentifier("drawable/" + img, null, getPackageName());
        if (imgNoTochange == 1) {
            imgRound_1.setBackgroundResource(resId);
        } else if (imgNoTochange == 2) {
            imgRound_2.setBackgroundResource(resId);
        } else if (imgNoTochange == 3) {
            imgRound_3.setBackgroundResource(resId);
        } else if (imgNoTochange == 4) {
            imgRound_4.setBackgroundResource(resId);
        }
    }

    /**
     * Fills dot n, from 1 to 4, with the white filled dot; other values change nothing.
     */
    public void changeRoundPinBG(int imgNoTochange) {
        if (imgNoTochange == 1) {
            imgRound_1.setBackgroundResource(R.drawable.dot_filled_white);
        } else if (imgNoTochange == 2) {
            imgRound_2.setBackgroundResource(R.drawable.dot_filled_white);
        } else if (imgNoTochange == 3) {
            imgRound_3.setBackgroundResource(R.drawable.dot_filled_white);
        } else if (imgNoTochange == 4) {
            imgRound_4.setBackgroundResource(R.drawable.dot_filled_white);
        }
    }

    /**
     * Called about once a second by CountDownRunner on a background thread, so the view changes
     * are posted to the UI thread.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The labels exist only after the slide page is built; until then each tick
                    // does nothing.
                    if (topLabel == null || bottomLabel == null) {
                        return;
                    }
                    // Visible labels are hidden and hidden ones shown again, so they blink once a
                    // second unless chkCamera is 1.
                    if (topLabel.getVisibility() != View.GONE) {
                        topLabel.setVisibility(View.GONE);
                        bottomLabel.setVisibility(View.GONE);
                    } else if (chkCamera == 1) {
                        topLabel.setVisibility(View.GONE);
                        bottomLabel.setVisibility(View.GONE);
                    } else {
                        topLabel.setVisibility(View.VISIBLE);
                        bottomLabel.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wires the photo grid page: three columns over one background picture, with a touch turning a
     * column and height into a digit.
     */
    public View getGridPhotoFragmentData(View view) {
        try {
            this.passcodeInput = (EditText) view.findViewById(R.id.grid_passcode_input);
            this.passcodeInput.setVisibility(View.GONE);
            this.imgRound_1 = (ImageView) view.findViewById(R.id.imgRound_1);
            this.imgRound_2 = (ImageView) view.findViewById(R.id.imgRound_2);
            this.imgRound_3 = (ImageView) view.findViewById(R.id.imgRound_3);
            this.imgRound_4 = (ImageView) view.findViewById(R.id.imgRound_4);
            this.gridPhotoLayout = (LinearLayout) view.findViewById(R.id.gridphoto_layout);
            // Columns can only be sized once the layout has a measured size; the listener removes
            // itself so the columns are added once.
            this.gridPhotoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    gridPhotoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Each column gets a third of the width and the full height, so a 900 pixel
                    // wide layout gives three 300 pixel columns.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(gridPhotoLayout.getMeasuredWidth() / 3, gridPhotoLayout.getMeasuredHeight());
                    gridPhotoLayout.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_photo_pattern, null), params);
                    gridPhotoLayout.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_photo_pattern, null), params);
                    gridPhotoLayout.addView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_photo_pattern, null), params);
                    // The touch listeners are attached 50 ms later, after the three added columns
                    // are in place as children.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            int childCount = gridPhotoLayout.getChildCount();
                            // With the three columns added above, the loop runs once and all three
                            // share one listener; indexOfChild gives 0, 1 or 2.
                            for (int firstColumn = 0; firstColumn < childCount; firstColumn += 3) {
                                OnTouchListener cellListener = new OnTouchListener() {
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                            // Column by cell, row by touch height: 1 2 3 / 4 5 6 / 7 8 9 / - 0 -, as on the set-up grid.
                                            int cell = (int) (motionEvent.getY() * 4 / view.getHeight()) * 3 + gridPhotoLayout.indexOfChild(view);
                                            if (passcodeInput.getText().length() < USER_PIN_MAX_CHAR && (cell < 9 || cell == 10)) {
                                                passcodeInput.append(String.valueOf((cell + 1) % 11));
                                            }
                                        }
                                        // Only ACTION_UP is reported as consumed; the digit itself
                                        // is taken on ACTION_DOWN.
                                        return motionEvent.getAction() == MotionEvent.ACTION_UP;
                                    }
                                };
                                View leftColumn = gridPhotoLayout.getChildAt(firstColumn);
                                leftColumn.setOnTouchListener(cellListener);
                                if (firstColumn + 2 < childCount) {
                                    View rightColumn = gridPhotoLayout.getChildAt(firstColumn + 2);
                                    rightColumn.setOnTouchListener(cellListener);
                                }
                                if (firstColumn + 1 < childCount) {
                                    View middleColumn = gridPhotoLayout.getChildAt(firstColumn + 1);
                                    middleColumn.setOnTouchListener(cellListener);
                                }
                            }
                        }
                    }, 50);
                }
            });
            setPhotoShape();
            onRefreshDotAll(passcodeInput);
            setEditTextListener(passcodeInput, gridPhotoLayout, gridPhotoPref);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return view;
    }

    /**
     * Builds the slide page: optional style picture, shimmer effect, the label blink thread and
     * the lock name.
     */
    public View getSlideScreenFragmentData(View view) {
        try {
            this.imgSlideStyle = (ImageView) view.findViewById(R.id.imgSlider_style);
            // "lock_style_photo" stores the name of another pref key, whose value is the Base64
            // picture; the picture is set only when that key has a value.
            String lock_style_photo = Utils.getPref(getApplicationContext(), "lock_style_photo", "blank");
            if (Utils.getPref(getApplicationContext(), lock_style_photo, null) != null) {
                this.imgSlideStyle.setImageBitmap(decodeBase64(Utils.getPref(getApplicationContext(), lock_style_photo, null)));
            }
            ShimmerFrameLayout container = (ShimmerFrameLayout) view.findViewById(R.id.ssv);
            this.img_DefNameWith = (ImageView) view.findViewById(R.id.img_DefNameWith);
            // Configures a faint radial shimmer that repeats every 1500 ms.
            container.setBaseAlpha(0.1f);
            container.setTilt(0.0f);
            container.setDuration(1500);
            container.setDropoff(0.9f);
            container.setIntensity(0.1f);
            container.setMaskShape(MaskShape.RADIAL);
            container.startShimmerAnimation();
            this.btn_Camera = (Button) view.findViewById(R.id.btnCamera);
            this.topLabel = (TextView) view.findViewById(R.id.topLabel);
            this.bottomLabel = (TextView) view.findViewById(R.id.bottomLabel);
            this.txt_LockName = (TextView) view.findViewById(R.id.txt_LockName);
            // Starts a new CountDownRunner thread each time this page is built; it stops once the
            // activity is finishing.
            this.runnable = new CountDownRunner();
            this.myThread = new Thread(this.runnable);
            this.myThread.start();
            // An empty display name is replaced by "Slide to unlock" and saved, so later builds
            // read it back.
            String str = Utils.getPref(getApplicationContext(), "display_name", "");
            if (str.length() != 0) {
                this.txt_LockName.setText(str);
            } else {
                Utils.setPref(getApplicationContext(), "display_name", "Slide to unlock");
                this.txt_LockName.setText("Slide to unlock");
                str = "Slide to unlock";
            }
            this.txt_LockName.setTextColor(Utils.getPref(getApplicationContext(), "set_color", Color.WHITE));
            // The default picture beside the name shows only when the name equals "Slide to
            // unlock", ignoring case, including when the user saved that text.
            if (str.equalsIgnoreCase("Slide to unlock")) {
                this.img_DefNameWith.setVisibility(View.VISIBLE);
            }
            this.btn_Camera.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return view;
    }

    /**
     * Click handler for the digit buttons of the keypad, love and photo passcode pages; it appends
     * to whichever hidden field was built last.
     */
    public void onClickEnter(View v) {
        // Dims the pressed view to half opacity, and the delayed task below restores it after 100
        // ms.
        v.setAlpha(0.5f);
        switch (v.getId()) {
            case R.id.btn_0c:
                // Digits are appended only while fewer than four are entered; the watcher clears
                // the field at four, so later taps start a new entry.
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("0");
                }
                break;
            case R.id.btn_1c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("1");
                }
                break;
            case R.id.btn_2c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("2");
                }
                break;
            case R.id.btn_3c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("3");
                }
                break;
            case R.id.btn_4c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("4");
                }
                break;
            case R.id.btn_5c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("5");
                }
                break;
            case R.id.btn_6c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("6");
                }
                break;
            case R.id.btn_7c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("7");
                }
                break;
            case R.id.btn_8c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("8");
                }
                break;
            case R.id.btn_9c:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("9");
                }
                break;
            // The back key clears the whole entry and all dots, not just the last digit.
            case R.id.btn_backc:
                onRefreshDotAll(this.passcodeInput);
                break;
            // Returns the pager to page 1.
            case R.id.keypaddd:
                this.viewPager.setCurrentItem(1);
                break;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    v.setAlpha(1.0f);
                }
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and before any content is set, or the window feature
        // request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Marked true here and cleared by closeLockScreen.
        Utils.setPref(this, "is_lockactivity", true);


        // The overlay uses a system window type, is not focusable and is translucent; the same
        // params are applied to the activity window and passed to addView.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        this.winMan = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The pager tree is inflated into this standalone layout, not into the activity's content
        // view.
        this.mRootLayout = new RelativeLayout(getBaseContext());
        getWindow().setAttributes(layoutParams);
        View.inflate(this, R.layout.activity_lockscreen, this.mRootLayout);
        try {
            this.ll_App_Bg = (LinearLayout) this.mRootLayout.findViewById(R.id.ll_App_Bg);
            this.viewPager = (CustomViewPager) this.mRootLayout.findViewById(R.id.viewPager);
            // The adapter builds the pages, whose builders read the *Pref fields assigned just
            // below.
            this.viewPager.setAdapter(new MyPagerAdapter(this));
            CustomViewPager.mIsEnabledSwipe = true;
            // Page 1 is the starting page, and onResume returns to it each time.
            this.viewPager.setCurrentItem(1);
            gridPhotoPref = Utils.getPref(getApplicationContext(), "is_GridPhoto", "");
            photoPatternPref = Utils.getPref(getApplicationContext(), "is_Photo_Pattern", "");
            emojiPref = Utils.getPref(getApplicationContext(), "is_emoji", "");
            photoPasscodePref = Utils.getPref(getApplicationContext(), "is_Photo_Passcode", "");
            patternPref = Utils.getPref(getApplicationContext(), "is_Pattern", "");
            keypadPref = Utils.getPref(getApplicationContext(), "is_Keypad", "");
            lovePref = Utils.getPref(getApplicationContext(), "is_Love", "");
            this.viewPager.setPageMargin(100);
            this.viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int position) {
                    // With no password style set, page 0 is blank: sliding to it unlocks.
                    if (position == 0 && (gridPhotoPref + patternPref + keypadPref + lovePref + photoPatternPref + photoPasscodePref + emojiPref).length() == 0) {
                        closeLockScreen();
                    }
                }
            });
            setAppBackground();
            // Registered inside the try, so it is skipped when an earlier step in this block
            // throws.
            registerReceiver(this.broadcastReceiver, new IntentFilter("broadCastName"));
        } catch (Exception e) {
        }
        // Outside the try, so the overlay is added even when the setup above fails partway.
        this.winMan.addView(this.mRootLayout, layoutParams);
    }

    /**
     * Click handler for the emoji buttons; img_emo_0 to img_emo_9 append digits 0 to 9 while fewer
     * than four are entered.
     */
    public void onEmojiClick(View v) {
        // Set before appending, because the watcher's changeRoundEmojiBG reads this view's tag as
        // soon as the text changes.
        this.tappedEmoji = (ImageView) v;
        switch (v.getId()) {
            case R.id.img_emo_0:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("0");
                }
                break;
            case R.id.img_emo_1:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("1");
                }
                break;
            case R.id.img_emo_2:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("2");
                }
                break;
            case R.id.img_emo_3:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("3");
                }
                break;
            case R.id.img_emo_4:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("4");
                }
                break;
            case R.id.img_emo_5:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("5");
                }
                break;
            case R.id.img_emo_6:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("6");
                }
                break;
            case R.id.img_emo_7:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("7");
                }
                break;
            case R.id.img_emo_8:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("8");
                }
                break;
            case R.id.img_emo_9:
                if (this.passcodeInput.getText().length() < USER_PIN_MAX_CHAR) {
                    this.passcodeInput.append("9");
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Resets all four dots to blank and clears the field; the dot fields must already point at the
     * current page.
     */
    public void onRefreshDotAll(EditText input) {
        this.imgRound_1.setBackgroundResource(R.drawable.blank_dots);
        this.imgRound_2.setBackgroundResource(R.drawable.blank_dots);
        this.imgRound_3.setBackgroundResource(R.drawable.blank_dots);
        this.imgRound_4.setBackgroundResource(R.drawable.blank_dots);
        input.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.viewPager.setCurrentItem(1);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            this.windowCloseHandler.postDelayed(this.windowCloserRunnable, 250L);
        }
    }

    @SuppressLint({"ResourceAsColor"})
    public void setAppBackground() {
        Bitmap wallpaper;
        if (Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null) != null) {
            wallpaper = decodeBase64(Utils.getPref(getApplicationContext(), "set_bit_wallpaper_all", null));
        }else{
            wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_bg);
        }

        // A saved radius of 0, the default, means no blur; any other value goes to blurConvert.
        float blurPreference = Utils.getPref(getApplicationContext(), "lock_wallpaper_blur_radious", 0f);

        if (blurPreference == 0) {
            this.ll_App_Bg.setBackground(new BitmapDrawable(getResources(), wallpaper));
        } else {
            this.ll_App_Bg.setBackground(new BitmapDrawable(getResources(), blurConvert(this, wallpaper, blurPreference)));
        }
    }

    /**
     * For each love button, a saved photo under "set_love_code_" plus its index wins; otherwise
     * the shared saved shape, or hearts0, is used.
     */
    public void setLovePhotoShape(View page) {
        for (int i = 0; i < AppConst.arrImgLoveCode.length; i++) {
            ImageView imgButton = (ImageView) page.findViewById(AppConst.arrImgLoveCode[i]);
            String lovetag = "set_love_code_";
            if (Utils.getPref(getApplicationContext(), lovetag + i, null) != null) {
                imgButton.setImageBitmap(decodeBase64(Utils.getPref(getApplicationContext(), lovetag + i, null)));
            } else {
                imgButton.setImageResource(Utils.getPref(getApplicationContext(), "set_love_code_shape", R.drawable.hearts0));
            }
        }
    }

    /**
     * Same rule as setLovePhotoShape, with keys "set_ppasscode_" plus index and
     * "set_ppasscode_shape".
     */
    public void setPasscodePhotoShape(View page) {
        for (int i = 0; i < AppConst.arrImgPPasscode.length; i++) {
            ImageView imgButton = (ImageView) page.findViewById(AppConst.arrImgPPasscode[i]);
            String gridTag = "set_ppasscode_";
            if (Utils.getPref(this, gridTag + i, null) != null) {
                imgButton.setImageBitmap(decodeBase64(Utils.getPref(this, gridTag + i, null)));
            } else {
                imgButton.setImageResource(Utils.getPref(this, "set_ppasscode_shape", R.drawable.hearts0));
            }
        }
    }

    /**
     * Sets the grid background from the saved "set_code_" photo, else from the saved shape
     * resource, or "other" when none is saved.
     */
    public void setPhotoShape() {
        if (Utils.getPref(this, "set_code_", null) != null) {
            this.gridPhotoLayout.setBackground(new BitmapDrawable(getResources(), decodeBase64(Utils.getPref(this, "set_code_", null))));
        } else {
            this.gridPhotoLayout.setBackgroundResource(Utils.getPref(this, "set_code_shape", R.drawable.other));
        }
    }

    /**
     * Calls doWork() about once a second until the thread is interrupted or the lock closes.
     */
    class CountDownRunner implements Runnable {
        /**
         * Stops when the thread is interrupted or the activity is finishing, so at most about one
         * extra tick runs after closing.
         */
        public void run() {
            while (!Thread.currentThread().isInterrupted() && !isFinishing()) {
                doWork();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by the throw, so the loop condition ends
                    // the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}

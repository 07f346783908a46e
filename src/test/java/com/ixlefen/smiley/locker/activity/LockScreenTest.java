/*
 * Drives the lock screen end to end. Each test turns the lock on and creates the lock service. It
 * then sends a screen-off broadcast and builds the activity the service's receiver started.
 * Finally it finds the overlay view added to the window manager. Unlocking means the overlay has
 * left the window and the activity is finishing; a wrong code leaves both in place and clears the
 * input. Phone-state broadcasts close the lock during a ringing call and bring it back when the
 * call goes idle.
 */
package com.ixlefen.smiley.locker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.adapter.CustomViewPager;
import com.ixlefen.smiley.locker.service.LockScreenService;
import com.ixlefen.smiley.locker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Lock on (service running), screen off, then the lock screen's page of each password style.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private LockScreenActivity activity;
    /**
     * Set by screenOff to the window-manager view that holds the view pager; click, draw and both
     * assert helpers read it, so screenOff must run first.
     */
    private View overlay;

    @Before
    public void lockOn() {
        app = RuntimeEnvironment.getApplication();
        Utils.setPref(app, "lock_status", "ONN");
        // Creating the service registers the receiver that reacts to screen off.
        Robolectric.buildService(LockScreenService.class).create();
    }

    private static void idle() {
        // Advances the looper clock by 300 ms and runs everything posted within that time, not
        // only what is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Screen off through the service's receiver; shows the lock the receiver starts. */
    private View screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The receiver's start is only recorded, so the activity is built from that intent by
        // hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The lock view is added straight to the window manager, not to the activity's layout, so
        // it is picked out of the added views by its view pager.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v.findViewById(R.id.viewPager) != null) overlay = v;
        }
        assertNotNull(overlay);
        return overlay;
    }

    private void click(int... ids) {
        // All ids are clicked before a single idle, so the digits go in in order and whatever the
        // last one posts runs once.
        for (int id : ids) overlay.findViewById(id).performClick();
        idle();
    }

    private void assertLocked(int inputId) {
        assertTrue(overlay.isAttachedToWindow());
        assertFalse(activity.isFinishing());
        // A rejected code leaves the input field empty.
        assertEquals("", ((EditText) overlay.findViewById(inputId)).getText().toString());
    }

    private void assertUnlocked() {
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(activity.isFinishing());
    }

    private static void touch(View v, int action, float x, float y) {
        // Single-pointer event at (x, y); it is recycled after dispatch because obtain takes
        // events from a pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws nodes (0..8, row by row) on a Lock9View laid out by the page. */
    private static void draw(View lock9, int... nodes) {
        // The grid is taken as a square centred on the shorter side: a 480x600 view gives cell
        // 160, left 0 and top 60, so node 4 is touched at (240, 300).
        float cell = Math.min(lock9.getWidth(), lock9.getHeight()) / 3f;
        float left = (lock9.getWidth() - 3 * cell) / 2, top = (lock9.getHeight() - 3 * cell) / 2;
        for (int i = 0; i < nodes.length; i++) {
            // The first node presses down and each later node is a move, so the drag passes
            // through every centre in order.
            touch(lock9, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    left + (nodes[i] % 3 + 0.5f) * cell, top + (nodes[i] / 3 + 0.5f) * cell);
        }
        touch(lock9, MotionEvent.ACTION_UP, 0, 0);
        idle();
    }

    @Test
    public void keypadWrongCodeClearsRightCodeUnlocks() {
        Utils.setPref(app, "is_Keypad", "1234");
        screenOff();
        assertEquals("Slide to unlock", ((TextView) overlay.findViewById(R.id.txt_LockName)).getText().toString());
        ((CustomViewPager) overlay.findViewById(R.id.viewPager)).setCurrentItem(0);
        // 1111 against the stored 1234: four taps make a complete wrong code, which must clear the
        // field and keep the lock.
        click(R.id.btn_1c, R.id.btn_1c, R.id.btn_1c, R.id.btn_1c);
        assertLocked(R.id.keypad_passcode_input);
        // keypaddd is expected to move the pager back to page 1 before the right code is tried.
        click(R.id.keypaddd);
        assertEquals(1, ((CustomViewPager) overlay.findViewById(R.id.viewPager)).getCurrentItem());
        click(R.id.btn_1c, R.id.btn_2c, R.id.btn_3c, R.id.btn_4c);
        assertUnlocked();
    }

    @Test
    public void loveCodeUnlocks() {
        Utils.setPref(app, "is_Love", "9056");
        screenOff();
        click(R.id.btn_9c, R.id.btn_0c, R.id.btn_5c, R.id.btn_6c);
        assertUnlocked();
    }

    @Test
    public void photoPasscodeUnlocks() {
        Utils.setPref(app, "is_Photo_Passcode", "8031");
        screenOff();
        click(R.id.btn_8c, R.id.btn_0c, R.id.btn_3c, R.id.btn_1c);
        assertUnlocked();
    }

    @Test
    public void emojiWrongCodeClearsRightCodeUnlocks() {
        Utils.setPref(app, "is_emoji", "7290");
        screenOff();
        // 7291 differs from the stored 7290 only in the last emoji, so the whole code is compared,
        // not a prefix.
        click(R.id.img_emo_7, R.id.img_emo_2, R.id.img_emo_9, R.id.img_emo_1);
        assertLocked(R.id.editText3);
        click(R.id.img_emo_7, R.id.img_emo_2, R.id.img_emo_9, R.id.img_emo_0);
        assertUnlocked();
    }

    @Test
    public void photoGridCellsEnterTheirOwnDigits() {
        Utils.setPref(app, "is_GridPhoto", "5809");
        screenOff();
        ViewGroup grid = overlay.findViewById(R.id.gridphoto_layout);
        assertEquals(3, grid.getChildCount());
        // 1 2 3 / 4 5 6 / 7 8 9 / - 0 -, as on PasswordGridPhotoActivity's grid
        int[][] colRow = {{1, 1}, {1, 2}, {1, 3}, {2, 2}};
        for (int[] cr : colRow) {
            View column = grid.getChildAt(cr[0]);
            // The column is split into four rows and y is the middle of the chosen one; row 3 of a
            // 400 px column is at 350.
            touch(column, MotionEvent.ACTION_DOWN, column.getWidth() / 2f, (cr[1] + 0.5f) * column.getHeight() / 4);
        }
        idle();
        assertUnlocked();
    }

    @Test
    public void patternUnlocks() {
        Utils.setPref(app, "is_Pattern", "0124");
        screenOff();
        View lock9 = overlay.findViewById(R.id.lock_9_view);
        // Differs from the stored 0124 only in the last node, so the overlay must stay.
        draw(lock9, 0, 1, 2, 5);
        assertTrue(overlay.isAttachedToWindow());
        draw(lock9, 0, 1, 2, 4);
        assertUnlocked();
    }

    @Test
    public void photoPatternCanBeDrawnAndUnlocks() {
        Utils.setPref(app, "is_Photo_Pattern", "3678");
        screenOff();
        draw(overlay.findViewById(R.id.ppattern_lock_9_view), 3, 6, 7, 8);
        assertUnlocked();
    }

    @Test
    public void noStyleSlidingOffTheSlidePageUnlocks() {
        screenOff();
        CustomViewPager pager = overlay.findViewById(R.id.viewPager);
        // With no style set the pager opens on page 1, and moving to page 0 is what unlocks.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertUnlocked();
    }

    @Test
    public void ringingClosesTheLockAndItReturnsAfterTheCall() {
        Utils.setPref(app, "is_Keypad", "1234");
        screenOff();
        // The telephony manager's call state and the broadcast's state extra both say ringing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertUnlocked();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // Once the call goes idle, a new start of the lock activity is expected.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offHookSuppressesTheLock() {
        // Off-hook arrives before screen off, so screen off during the call must start nothing.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

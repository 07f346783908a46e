/*
 * Robolectric tests of the settings screen. Each test starts from a SettingActivity built with
 * phone-state and overlay permission granted. It drives the lock switch, the name dialog or the
 * colour picker, then checks the values written through Utils prefs, the services started or
 * stopped, and the views updated. The last test drives LockScreenService directly and reads its
 * keyguard lock by reflection. AlertDialog buttons hand their click to the main looper's handler,
 * so tests idle the looper before asserting on them.
 */
package com.ixlefen.smiley.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.service.LockScreenService;
import com.ixlefen.smiley.locker.util.Utils;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SettingActivity activity;

    @Before
    public void startWithPermissions() {
        // Permissions are set before the activity is built so that its setup already sees them; a
        // test needing other permissions changes them and builds a second activity.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void lockOnStartsServiceAndLockOffErasesPasswords() {
        Switch lock = (Switch) activity.findViewById(R.id.sw_lock);
        // Switching on is expected to write "ONN" to lock_status and start LockScreenService at
        // once, without any confirmation dialog.
        lock.setChecked(true);
        assertEquals("ONN", Utils.getPref(app, "lock_status", ""));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A keypad code is seeded so the test can see that switching off clears it.
        Utils.setPref(app, "is_Keypad", "1234");
        lock.setChecked(false);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OFF", Utils.getPref(app, "lock_status", ""));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default "1234" makes a missing key fail the check, so only a stored empty string
        // passes.
        assertEquals("", Utils.getPref(app, "is_Keypad", "1234"));
    }

    @Test
    public void lockOffWorksWithoutPhoneStatePermission() {
        // lock_status is preset before a fresh activity is built, so the switch starts checked
        // from the stored value; the activity from setup is not used here.
        Utils.setPref(app, "lock_status", "ONN");
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Switch lock = (Switch) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.sw_lock);
        assertTrue(lock.isChecked());
        lock.setChecked(false);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OFF", Utils.getPref(app, "lock_status", ""));
        // The test expects the off path to complete even with READ_PHONE_STATE denied.
        assertFalse(lock.isChecked());
    }

    @Test
    public void displayNameIsCutWhenLongAndDefaultWhenEmpty() {
        setName("A name of twenty one");
        // The 20-character name keeps its first 15 characters plus "...", giving "A name of
        // twent...".
        assertEquals("A name of twent...", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        // An empty name falls back to "Slide to unlock" in both the pref and the label.
        setName("");
        assertEquals("Slide to unlock", Utils.getPref(app, "display_name", ""));
        assertEquals("Slide to unlock", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
    }

    private void setName(String name) {
        // A plain view click listener runs synchronously, so callers assert straight after without
        // idling the looper.
        activity.findViewById(R.id.ll_displayname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_setname)).setText(name);
        dialog.findViewById(R.id.btn_setname_ok).performClick();
    }

    @Test
    public void pickedColourIsStoredOnOkAndShownInSwatch() {
        activity.findViewById(R.id.ll_setcolor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The builder gives swatch i the hue 360*i/density, so with 12 swatches, swatch 4 has hue
        // 120, which is Color.GREEN.
        findGrid(picker).getChildAt(4).performClick();
        // The positive button reports the builder's selectedColor, which the swatch click above
        // has just set.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, Utils.getPref(app, "set_color", 0));
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.img_selcolor).getBackground()).getColor());
    }

    /**
     * Walks down first children from the dialog's android.R.id.custom frame until it reaches the
     * GridLayout. Every level on the way must be a ViewGroup whose first child leads there;
     * otherwise the cast or the null child throws.
     */
    private static GridLayout findGrid(AlertDialog dialog) {
        android.view.ViewGroup group = (android.view.ViewGroup) dialog.findViewById(android.R.id.custom);
        while (!(group instanceof GridLayout)) {
            group = (android.view.ViewGroup) group.getChildAt(0);
        }
        return (GridLayout) group;
    }

    @Test
    public void serviceDisablesKeyguardWhileOnAndReenablesWhenStopped() {
        Utils.setPref(app, "lock_status", "ONN");
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // Only create() has run, so the keyguard state checked here is the one set in onCreate.
        // The lock object comes from the private mKeyLock field, and its shadow records whether it
        // is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(ReflectionHelpers.getField(service.get(), "mKeyLock"));
        assertFalse(lock.isEnabled());
        // With lock_status "ONN", a screen-off broadcast is expected to make the service start
        // LockScreenActivity.
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Destroying the service must re-enable the keyguard lock.
        service.destroy();
        assertTrue(lock.isEnabled());
    }
}

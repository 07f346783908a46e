/*
 * Walks each password style through settings, the style list, its design screen and its set-up
 * screen. It then checks the stored code and the mark shown back on the list. setUp grants storage
 * and phone permissions, allows overlays, writes a 90x120 green PNG for the gallery to return, and
 * keeps the style list's controller. The helpers stand in for the system: gallery and crop results
 * are handed back by hand, lists and pattern views get an explicit size before use, and each
 * re-mask is awaited by polling its progress dialog.
 */
package com.ixlefen.smiley.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.service.LockScreenService;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings -> password style -> design screen -> set-up screen -> back on the style list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordStyleFlowsTest {

    private Application app;
    /**
     * Kept as a controller rather than an activity, so assertMarked can pause and resume it to
     * refresh the marks.
     */
    private ActivityController<SelectPasswordStyleActivity> styles;
    /**
     * The file every gallery pick returns: a 90x120 green PNG in the cache folder.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no design screen stops at a permission request before the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Overlay drawing is allowed, so turning a style on can go ahead with the lock.
        ShadowSettings.setCanDrawOverlays(true);
        photo = new File(app.getCacheDir(), "picked.png");
        Bitmap green = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_setpasswordstyle).performClick();
        // Settings only starts the style list; the test builds it from the captured intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectPasswordStyleActivity.class.getName(), next.getComponent().getClassName());
        styles = Robolectric.buildActivity(SelectPasswordStyleActivity.class, next).setup();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking for null first gives a clear failure when a button started nothing.
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T openDesign(int rowId, Class<T> cls) {
        styles.get().findViewById(rowId).performClick();
        return next(styles.get(), cls);
    }

    /** Back on the style list: only the given mark shows and the lock is on. */
    private void assertMarked(int markId) {
        // pause then resume replays the return to the list, so the marks reflect the current
        // preferences.
        styles.pause().resume();
        SelectPasswordStyleActivity list = styles.get();
        assertEquals(View.VISIBLE, list.findViewById(markId).getVisibility());
        // The no-password mark must be hidden whenever a style is set.
        assertEquals(View.GONE, list.findViewById(R.id.img_selected_no_password).getVisibility());
        assertEquals("ONN", Utils.getPref(app, "lock_status", null));
        assertEquals(LockScreenService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
    }

    /** Slot tap -> gallery -> CropImage, each result handed back as the system would. */
    private void pickPhoto(Activity design, View slot) {
        slot.performClick();
        ShadowActivity shadow = shadowOf(design);
        // Taken as a for-result start so the same intent can be matched when the result is handed
        // back.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // create() is enough, because CropImage has set its result by the end of creation.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        // The cropper's own result code and intent are passed on, so a failed crop reaches the
        // design screen as one.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Clears what the design screen started, so the next() call later sees only the following
        // screen.
        shadow.clearNextStartedActivities();
    }

    private static void pickShape(RecyclerView list, int position, int imgId) {
        // A RecyclerView creates holders only during layout, so a 480x100 pass is forced; without
        // it findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(imgId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The re-mask runs as an AsyncTask behind the progress dialog. */
    private static void awaitRemask(Dialog progress) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about four seconds; the assertion after the loop fails if the
        // dialog is still up.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /** Lays the pattern view out at 300x300 and drags through the nodes (0..8, row by row). */
    private static void draw(View v, int... nodes) {
        // At 300x300 each cell is 100 px, so node n is touched at (50 + 100·(n % 3), 50 + 100·(n /
        // 3)); node 5 is at (250, 150).
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 300);
        // i runs from -1 to length: -1 sends DOWN on the first node, 0..length-1 move through each
        // node, and length sends UP on the last. For nodes 6, 3, 0 that is DOWN 6, MOVE 6, 3, 0,
        // UP 0.
        for (int i = -1; i <= nodes.length; i++) {
            int n = nodes[Math.max(0, Math.min(i, nodes.length - 1))];
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, 50 + 100 * (n % 3), 50 + 100 * (n / 3), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void photoGridFlowNeedsPhotoThenStoresCode() throws Exception {
        // A pattern is stored first so the test can show that saving the grid code empties it.
        Utils.setPref(app, "is_Pattern", "0125");
        DesignGridPhotoPasswordActivity design = openDesign(R.id.rel_grid, DesignGridPhotoPasswordActivity.class);
        press(design, R.id.imgPinDone);
        // Done with no photo must start nothing and only show the toast.
        assertNull(shadowOf(design).getNextStartedActivity());
        assertEquals("Need to add image first!", ShadowToast.getTextOfLatestToast());

        pickPhoto(design, design.findViewById(R.id.photoContainer));
        // The crop result is saved under set_code_ before any shape is chosen.
        assertNotNull(Utils.getPref(app, "set_code_", null));
        press(design, R.id.imgPinEdit);
        pickShape((RecyclerView) design.findViewById(R.id.recyclerView), 2, R.id.imgView);
        awaitRemask(design.progressDialog);
        // The stored shape is the resource at index 2 of the pin masking shapes.
        assertEquals(AppConst.arrPinMaskingShapes[2].intValue(), Utils.getPref(app, "set_code_shape", 0));

        press(design, R.id.imgPinDone);
        PasswordGridPhotoActivity setup = next(design, PasswordGridPhotoActivity.class);
        // The same four digits twice: the first entry and then its confirmation.
        press(setup, R.id.img_num_4, R.id.img_num_0, R.id.img_num_7, R.id.img_num_1);
        press(setup, R.id.img_num_4, R.id.img_num_0, R.id.img_num_7, R.id.img_num_1);
        assertEquals("4071", Utils.getPref(app, "is_GridPhoto", null));
        // Saving one style leaves the other style keys empty.
        assertEquals("", Utils.getPref(app, "is_Pattern", null));
        assertTrue(setup.isFinishing());
        assertMarked(R.id.img_selected_photo_grid);
    }

    @Test
    public void patternFlowStoresShapeAndPattern() {
        DesignPatternPasswordActivity design = openDesign(R.id.rel_pattern, DesignPatternPasswordActivity.class);
        press(design, R.id.imgPatternShapeDone);
        pickShape((RecyclerView) design.findViewById(R.id.rvShapes), 1, R.id.imgView);
        // The stored value is the hover resource at index 1 of the pattern shapes.
        assertEquals(AppConst.arrPatternShapeHover[1].intValue(), Utils.getPref(app, "set_shape_hover", 0));

        press(design, R.id.imgPatternDone);
        PasswordPatternActivity setup = next(design, PasswordPatternActivity.class);
        View pattern = setup.findViewById(R.id.lock_9_view);
        // Drawn twice, the second time to confirm; the stored code is the node indexes in drawing
        // order, 63012.
        draw(pattern, 6, 3, 0, 1, 2);
        draw(pattern, 6, 3, 0, 1, 2);
        assertEquals("63012", Utils.getPref(app, "is_Pattern", null));
        assertTrue(setup.isFinishing());
        assertMarked(R.id.img_selected_pattern);
    }

    @Test
    public void keypadFlowKeepsFirstEntryAfterMismatch() {
        DesignKeypadPasswordActivity design = openDesign(R.id.rel_keypad, DesignKeypadPasswordActivity.class);
        press(design, R.id.imgKeypadEdit);
        pickShape((RecyclerView) design.findViewById(R.id.rv_shapes), 3, R.id.imgView);
        assertEquals(AppConst.arrPatternShapeOri[3].intValue(), Utils.getPref(app, "set_keypad_shape", 0));

        press(design, R.id.imgKeypadDone);
        PasswordKeypadActivity setup = next(design, PasswordKeypadActivity.class);
        int[] k = new int[10];
        for (int i = 0; i < 10; i++) {
            // Maps each digit to its button id, so k[2] is the key for 2.
            k[i] = AppConst.arrKeypadButtons[i];
        }
        press(setup, k[2], k[5], k[8], k[0]);
        // 2581 does not match 2580, so nothing is stored and the screen asks again.
        press(setup, k[2], k[5], k[8], k[1]);
        assertEquals("Re-Enter Passcode", ((TextView) setup.findViewById(R.id.message)).getText().toString());
        assertEquals("", Utils.getPref(app, "is_Keypad", ""));
        assertFalse(setup.isFinishing());
        // Only the confirmation is asked now, because the first 2580 was kept; one matching entry
        // stores it.
        press(setup, k[2], k[5], k[8], k[0]);
        assertEquals("2580", Utils.getPref(app, "is_Keypad", null));
        assertMarked(R.id.img_selected_keypad);
    }

    @Test
    public void photoPatternFlowNeedsBothPhotos() throws Exception {
        DesignPhotoPatternPasswordActivity design = openDesign(R.id.rel_pp, DesignPhotoPatternPasswordActivity.class);
        // Only the normal photo is picked here; done must refuse until the light photo is added
        // too.
        pickPhoto(design, design.findViewById(R.id.imgNormal));
        assertNotNull(Utils.getPref(app, "set_pp_normal_shaped", null));
        press(design, R.id.imgPPDone);
        assertNull(shadowOf(design).getNextStartedActivity());
        assertEquals("Need to add images first!", ShadowToast.getTextOfLatestToast());

        pickPhoto(design, design.findViewById(R.id.imgLight));
        press(design, R.id.imgPPEditLight);
        pickShape((RecyclerView) design.findViewById(R.id.RecyclerView), 4, R.id.imgView);
        awaitRemask(design.progressDialog);
        // The light image's shape is stored as the resource at index 4 of the love shapes.
        assertEquals(AppConst.arrLoveShapes[4].intValue(), Utils.getPref(app, "set_pp_shape_light", 0));

        press(design, R.id.imgPPDone);
        PasswordPhotoPatternActivity setup = next(design, PasswordPhotoPatternActivity.class);
        View pattern = setup.findViewById(R.id.photo_lock_9_view);
        draw(pattern, 0, 4, 8, 5);
        draw(pattern, 0, 4, 8, 5);
        assertEquals("0485", Utils.getPref(app, "is_Photo_Pattern", null));
        assertMarked(R.id.img_selected_photo_pattern);
    }

    @Test
    public void noPasswordDialogErasesEveryStyle() {
        // With every style key set, the photo grid's mark is the one expected to show.
        for (String key : new String[]{"is_GridPhoto", "is_Pattern", "is_Keypad", "is_Love",
                "is_Photo_Pattern", "is_Photo_Passcode", "is_emoji"}) {
            Utils.setPref(app, key, "1234");
        }
        assertMarked(R.id.img_selected_photo_grid);
        press(styles.get(), R.id.rel_no_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog must set all seven keys to empty strings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[]{"is_GridPhoto", "is_Pattern", "is_Keypad", "is_Love",
                "is_Photo_Pattern", "is_Photo_Passcode", "is_emoji"}) {
            // The key is the failure message, so a failure names the style left set.
            assertEquals(key, "", Utils.getPref(app, key, null));
        }
        // Resumed again so the list redraws its marks from the erased keys.
        styles.pause().resume();
        assertEquals(View.VISIBLE, styles.get().findViewById(R.id.img_selected_no_password).getVisibility());
        assertEquals(View.GONE, styles.get().findViewById(R.id.img_selected_photo_grid).getVisibility());
    }
}

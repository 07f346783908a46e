/*
 * Runs the love code, photo passcode and emoji styles from design screen to stored code, plus a
 * mismatch check on each set-up screen. Photos reach a design screen in three steps: permission
 * request 200 is granted, a PNG is served from a content URI, and CropImage's result is handed
 * back by hand. Shape changes re-cut the images on AsyncTasks forced to run inline. Keys are found
 * by id name, a prefix followed by the digit, so one enter helper serves all three set-up screens.
 */
package com.ixlefen.smiley.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Love code, photo passcode and emoji: design screen -> set-up screen -> code asked twice ->
 * stored under its key -> marked on SelectPasswordStyleActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCodeAndEmojiFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loveCodeFlow() {
        // A keypad code set beforehand shows that storing the love code empties it.
        Utils.setPref(app, "is_Keypad", "1111");
        Activity design = Robolectric.buildActivity(DesignLovePasswordActivity.class).setup().get();
        pickPhoto(design, R.id.codeSlot3);
        // The cut image saved for slot 3; it is compared after the shape change to show it was
        // re-cut.
        String cut = Utils.getPref(app, "set_love_code_3", null);
        // The uncut original is saved under its own key as well.
        assertNotNull(Utils.getPref(app, "set_love_code_ori_3", null));
        assertTrue(((ImageView) design.findViewById(R.id.codeImgView3)).getDrawable() instanceof BitmapDrawable);

        design.findViewById(R.id.imgLoveShapeDone).performClick();
        pickShape(design, R.id.rv_shapes, R.id.imgView, 1);
        assertEquals((int) AppConst.arrLoveShapes[1], Utils.getPref(app, "set_love_code_shape", 0));
        // The cut image for slot 3 must change once shape 1 has been applied.
        assertNotEquals(cut, Utils.getPref(app, "set_love_code_3", null));

        Activity setup = done(design, R.id.imgLoveDone, PasswordLoveActivity.class);
        assertTrue(((ImageView) setup.findViewById(R.id.codeImgView3)).getDrawable() instanceof BitmapDrawable);
        enterTwice(setup, "3141", "numPad");
        assertEquals("3141", Utils.getPref(app, "is_Love", ""));
        // Saving the love code empties the keypad code set at the start.
        assertEquals("", Utils.getPref(app, "is_Keypad", ""));
        assertTrue(setup.isFinishing());
        assertMarked(R.id.img_selected_love);
    }

    @Test
    public void photoPasscodeFlow() {
        Activity design = Robolectric.buildActivity(DesignPPasscodePasswordActivity.class).setup().get();
        // The photo goes on the slot for digit 8.
        pickPhoto(design, R.id.code8);
        String cut = Utils.getPref(app, "set_ppasscode_8", null);
        assertNotNull(Utils.getPref(app, "set_ppasscode_ori_8", null));

        design.findViewById(R.id.imgPPEdit).performClick();
        pickShape(design, R.id.listShapes, R.id.listImage, 2);
        assertEquals((int) AppConst.arrLoveShapes[2], Utils.getPref(app, "set_ppasscode_shape", 0));
        assertNotEquals(cut, Utils.getPref(app, "set_ppasscode_8", null));

        Activity setup = done(design, R.id.imgPPDone, PasswordPPasscodeActivity.class);
        // The set-up screen's key for 8 shows the picked photo.
        assertTrue(((ImageView) setup.findViewById(R.id.img_code_8)).getDrawable() instanceof BitmapDrawable);
        enterTwice(setup, "8012", "digitButton");
        assertEquals("8012", Utils.getPref(app, "is_Photo_Passcode", ""));
        assertTrue(setup.isFinishing());
        assertMarked(R.id.img_selected_photo_passcode);
    }

    @Test
    public void emojiFlow() {
        Activity design = Robolectric.buildActivity(DesignEmojiPasswordActivity.class).setup().get();
        ImageView key3 = design.findViewById(R.id.img_emo_3);
        key3.performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // getView supplies a view to pass as the clicked item; position 7 picks emoji 7 for key 3.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        // 20 is only the fallback; the pick stores index 7 under key 3.
        assertEquals(7, Utils.getPref(app, "set_emoji_code_3", 20));
        assertEquals((int) AppConst.arrEmoji[7], shadowOf(key3.getDrawable()).getCreatedFromResId());
        // Key 5 was never changed and reads 5, so an unchanged key holds its own index.
        assertEquals(5, Utils.getPref(app, "set_emoji_code_5", 20));

        Activity setup = done(design, R.id.emoji_done, PasswordEmojiActivity.class);
        // Key n enters digit n and shows emoji n: key 3 now shows (and the dots show) emoji 7.
        tap(setup, "img_emo_", '3');
        assertEquals((int) AppConst.arrEmoji[7],
                shadowOf(setup.findViewById(R.id.img_round1).getBackground()).getCreatedFromResId());
        // Deletes the tapped digit so the code below starts from an empty field.
        setup.findViewById(R.id.btn_del).performClick();
        // 3531 is stored as key numbers, not emoji numbers, even though key 3 now shows emoji 7.
        enterTwice(setup, "3531", "img_emo_");
        assertEquals("3531", Utils.getPref(app, "is_emoji", ""));
        assertTrue(setup.isFinishing());
        assertMarked(R.id.img_selected_emoji);
    }

    /** A wrong second entry shakes and clears; the first entry is kept for the next try. */
    @Test
    public void mismatchKeepsFirstEntry() {
        // Each row gives the set-up activity, its key id prefix, the view that shakes, the input
        // field and the preference key.
        Object[][] screens = {
                {PasswordLoveActivity.class, "numPad", R.id.container, R.id.Password2, "is_Love"},
                {PasswordPPasscodeActivity.class, "digitButton", R.id.pinArea, R.id.pinInput, "is_Photo_Passcode"},
                {PasswordEmojiActivity.class, "img_emo_", R.id.table_layout, R.id.edt_secret, "is_emoji"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity setup = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            enter(setup, "1234", (String) s[1]);
            enter(setup, "4321", (String) s[1]);
            // A mismatch starts an animation on the container, the shake.
            assertNotNull(setup.findViewById((Integer) s[2]).getAnimation());
            assertEquals("", ((EditText) setup.findViewById((Integer) s[3])).getText().toString());
            assertEquals("", Utils.getPref(app, (String) s[4], ""));
            // One more entry of the first code is enough, since that entry was kept.
            enter(setup, "1234", (String) s[1]);
            assertEquals("1234", Utils.getPref(app, (String) s[4], ""));
        }
    }

    /** Slot tap -> permission 200 -> gallery -> CropImage -> result back, as the system runs it. */
    private void pickPhoto(Activity design, int slot) {
        design.findViewById(slot).performClick();
        ShadowActivity shadow = shadowOf(design);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // 200 is the storage request; the permission is granted on the app before the result
        // arrives, so the screen's own check passes.
        assertEquals(200, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        design.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The PNG is registered at a media content URI, so the design screen reads it as a gallery
        // pick would.
        shadowOf(design.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).create().get();
        // CropImage has set its result by the end of creation, so create() alone is built.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /** Taps a shape in the horizontal list; the re-cut runs on the AsyncTask. */
    private void pickShape(Activity design, int list, int image, int position) {
        // AsyncTask work runs on the calling thread instead of a background executor, so each
        // re-cut finishes within the click and the idle after it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Lets posted work on the screen run before the list's holders are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = design.findViewById(list);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity done(Activity design, int doneButton, Class<? extends Activity> next) {
        design.findViewById(doneButton).performClick();
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The design screen finishes once it has handed over to the set-up screen.
        assertTrue(design.isFinishing());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private void enterTwice(Activity setup, String code, String keyPrefix) {
        enter(setup, code, keyPrefix);
        // After the first entry the screen must stay open for the confirmation.
        assertFalse(setup.isFinishing());
        enter(setup, code, keyPrefix);
    }

    private void enter(Activity setup, String code, String keyPrefix) {
        for (char c : code.toCharArray()) {
            tap(setup, keyPrefix, c);
        }
    }

    private void tap(Activity setup, String keyPrefix, char digit) {
        // Builds a name such as numPad3 and turns it into the view id through the app's resources.
        int id = app.getResources().getIdentifier(keyPrefix + digit, "id", app.getPackageName());
        setup.findViewById(id).performClick();
    }

    private void assertMarked(int markId) {
        // A fresh style list is built, so its marks come from the stored preferences alone.
        Activity styles = Robolectric.buildActivity(SelectPasswordStyleActivity.class).setup().get();
        assertEquals(View.VISIBLE, styles.findViewById(markId).getVisibility());
    }
}

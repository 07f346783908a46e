/*
 * End-to-end Robolectric tests that choose wallpapers, blur and lock styles from the settings
 * screen, then build a LockScreenActivity to check what it shows. Each picker is opened the way a
 * user would open it: a settings row is clicked, and the started intent is checked and replayed
 * into a new activity. Results are read back from Utils prefs and from private lock-screen fields
 * through reflection. Native graphics mode gives real bitmaps, so pixels can be compared. Two
 * tests serve files under stubs/server/data from a local HttpServer and poll with sleeps and
 * looper idles while work runs on other threads.
 */
package com.ixlefen.smiley.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.ixlefen.smiley.locker.util.WebRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Settings -> wallpaper / lock style screens -> what the lock screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperAndLockStyleTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any activity is built, so every screen opened in a
        // test sees them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private <T extends Activity> T openFromSettings(int rowId, Class<T> cls) {
        // Each call builds a fresh SettingActivity, so state from earlier steps in a test carries
        // over only through prefs.
        return open(Robolectric.buildActivity(SettingActivity.class).setup().get(), rowId, cls);
    }

    private static <T extends Activity> T open(SettingActivity settings, int rowId, Class<T> cls) {
        settings.findViewById(rowId).performClick();
        // If the click started nothing, next is null and the getComponent call below throws a
        // NullPointerException.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The target is built from the same intent that settings started, so any extras it carries
        // reach the new activity.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private <T> T lockScreenField(String name) {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Idling runs work posted during setup, so the field holds what the lock screen finally
        // shows; the generic return is an unchecked cast chosen by the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(lock, name);
    }

    private Bitmap lockBackground() {
        // The cast expects the background view to hold a BitmapDrawable and fails otherwise.
        return ((BitmapDrawable) this.<View>lockScreenField("ll_App_Bg").getBackground()).getBitmap();
    }

    private static void pick(GridView grid, int position) {
        // A null view still reaches the grid's OnItemClickListener with this position; the id
        // argument is given the same number.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void builtInWallpaperBecomesLockBackground() {
        SelectWallpaperActivity walls = openFromSettings(R.id.ll_setwall, SelectWallpaperActivity.class);
        // Position 1 is the second built-in picture, AppConst.arrPics[1].
        pick((GridView) walls.findViewById(R.id.gv_wallpaper), 1);

        assertTrue(walls.isFinishing());
        // Comparing only pixel (0,0) with the decoded resource tells the images apart without
        // needing an exact bitmap match.
        int expected = BitmapFactory.decodeResource(app.getResources(), AppConst.arrPics[1]).getPixel(0, 0);
        assertEquals(expected, lockBackground().getPixel(0, 0));
    }

    @Test
    public void serverWallpaperIsDownloadedAndBecomesLockBackground() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        HttpServer server = StubServer.start(new File("stubs/server/data"), 0);
        try {
            // Settings' DataLoadTask fetches the wallpaper list from the stub server.
            WebRequest.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // Waits up to 100 x 50 ms (5 s) for the background fetch to store hd_wallpaper_array;
            // if it never arrives, the count assertion below fails.
            for (int i = 0; i < 100 && Utils.getPref(app, "hd_wallpaper_array", null) == null; i++) {
                Thread.sleep(50);
            }
            SelectWallpaperActivity walls = open(settings, R.id.ll_setwall, SelectWallpaperActivity.class);
            GridView grid = (GridView) walls.findViewById(R.id.gv_wallpaper);
            // Built-in pictures come first, followed by one entry per file in the walls folder;
            // for example, 3 built-ins and 2 files give 5 items.
            assertEquals(AppConst.arrPics.length + new File("stubs/server/data/walls").list().length, grid.getAdapter().getCount());
            // Position arrPics.length is the first server entry, which is compared below with
            // wall_1.png.
            pick(grid, AppConst.arrPics.length);
            // The download finishes on another thread, so each round sleeps and then idles the
            // main looper to deliver its result, for up to 5 s.
            for (int i = 0; i < 100 && !walls.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(walls.isFinishing());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
        // This check runs after the server has stopped, so the lock screen must use a copy saved
        // during the pick.
        int expected = BitmapFactory.decodeFile("stubs/server/data/walls/wall_1.png").getPixel(0, 0);
        assertEquals(expected, lockBackground().getPixel(0, 0));
    }

    @Test
    public void failedServerDownloadKeepsScreenAndWallpaper() throws Exception {
        HttpServer server = StubServer.start(new File("stubs/server/data"), 0);
        // Starting and then stopping the server at once yields a port that nothing listens on, so
        // a download from the stored URL fails.
        server.stop(0);
        Utils.setPref(app, "hd_wallpaper_array", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/walls/wall_1.png\"]");
        SelectWallpaperActivity walls = openFromSettings(R.id.ll_setwall, SelectWallpaperActivity.class);
        pick((GridView) walls.findViewById(R.id.gv_wallpaper), AppConst.arrPics.length);
        // Polls until any toast appears, for up to 5 s; a null text means none has been shown yet.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Unable to load wallpaper", ShadowToast.getTextOfLatestToast());
        assertFalse(walls.isFinishing());
        // A failed download must leave the saved wallpaper pref unset and the picker open.
        assertNull(Utils.getPref(app, "set_bit_wallpaper_all", null));
    }

    @Test
    public void blurIsStoredAndReadBack() {
        SelectWallpaperActivity walls = openFromSettings(R.id.ll_setwall, SelectWallpaperActivity.class);
        SeekBar blur = (SeekBar) walls.findViewById(R.id.sb_blur);
        assertEquals(25, blur.getMax());
        // A programmatic setProgress reaches the listener with fromUser false; the test expects
        // the radius to be stored anyway.
        blur.setProgress(10);
        assertEquals(10f, Utils.getPref(app, "lock_wallpaper_blur_radious", 0f), 0f);

        // A second picker opened from a fresh settings screen must show the stored value again.
        walls = openFromSettings(R.id.ll_setwall, SelectWallpaperActivity.class);
        assertEquals(10, ((SeekBar) walls.findViewById(R.id.sb_blur)).getProgress());
        // The lock screen reads it and shows a blurred copy scaled to 0.3 of the wallpaper.
        int width = BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper_bg).getWidth();
        // With no wallpaper chosen, the lock screen uses R.drawable.wallpaper_bg; for example, a
        // 720-pixel-wide drawable gives a 216-pixel-wide background.
        assertEquals(Math.round(width * 0.3f), lockBackground().getWidth());
    }

    @Test
    public void styleAndPhotoShowFramedOnSlidePage() throws Exception {
        File photo = new File(app.getCacheDir(), "picked.png");
        Bitmap green = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 200x300 solid green PNG in the cache dir is handed back as the gallery's pick, so any
        // green pixel in the result comes from it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SelectLockStyleActivity styles = openFromSettings(R.id.ll_setlockstyle, SelectLockStyleActivity.class);
        // The test expects style 1 to ask for a photo by starting an ACTION_PICK activity for
        // result.
        pick((GridView) styles.findViewById(R.id.gv_lockstyle), 1);
        ShadowActivity shadow = shadowOf(styles);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Returning the file URI as the gallery result is expected to make the picker start a crop
        // activity for result.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // CropImage is only created, not resumed; the test expects onCreate to set its result at
        // once, and that result is fed back unchanged.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(styles.isFinishing());
        assertEquals("lock_style_photo_1", Utils.getPref(app, "lock_style_photo", null));

        ImageView slide = lockScreenField("imgSlideStyle");
        assertNotNull(slide.getDrawable());
        Bitmap shown = ((BitmapDrawable) slide.getDrawable()).getBitmap();
        Bitmap frame = BitmapFactory.decodeResource(app.getResources(), AppConst.arrLockStyle[1]);
        // Photo inside the frame, the frame over its border, nothing outside the mask.
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Pixel (10, 64) is taken as lying on the frame's border, where the frame drawn over the
        // photo must show its own colour.
        assertEquals(frame.getPixel(10, 64), shown.getPixel(10, 64));
        // Corner (0,0) lies outside the mask, so its alpha must be 0.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}

/*
 * Three Robolectric checks: the exit dialog that lists apps fetched from a local stub HTTP server,
 * the lock switch when the phone-state permission is refused, and the crop of a picked photo.
 * Background loaders run on real threads, so waitFor sleeps and idles the main looper until their
 * results have been posted. Static fields are set before each activity is built, so its loading
 * already uses the stub server.
 */
package com.ixlefen.smiley.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.smiley.locker.R;
import com.ixlefen.smiley.locker.util.AppConst;
import com.ixlefen.smiley.locker.util.Utils;
import com.ixlefen.smiley.locker.util.WebRequest;
import com.rey.material.widget.Switch;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogPermissionCropTest {

    /** Idles the main looper until the condition holds; DataLoadTask and ImageLoader use real threads. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Gives up after 200 rounds of 50 ms, about ten seconds, without failing; the caller's
        // next assertion then reports the timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            // Idling after each sleep runs whatever the worker threads posted to the main thread;
            // without it the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void exitDialogListsServedAppsAndAsksToOpenTheStorePage() throws Exception {
        // Reset to null so the test starts with no app list held in this static field.
        AppConst.apps = null;
        // Port 0 lets the system pick a free port, which is read back from the server address on
        // the next line.
        HttpServer server = StubServer.start(new File("stubs/server/data"), 0);
        try {
            // Must be in place before setup(), since the load is awaited straight after the
            // activity is built.
            WebRequest.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            waitFor(() -> Utils.getPref(activity, "hd_wallpaper_array", null) != null);
            // The fetched data is saved as a JSON array string; three entries are expected from
            // the stub data.
            assertEquals(3, new JSONArray(Utils.getPref(activity, "hd_wallpaper_array", null)).length());

            // Back on the settings screen opens the exit dialog, and idling lets it show before
            // its list is read.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_appadlist);
            assertEquals(3, list.getCount());
            // Row 1 is the second app. getChildAt works here only because the list has been laid
            // out inside the shown dialog.
            assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.tv_appName)).getText().toString());
            // The icon comes from a background image load, so it is polled for rather than read at
            // once.
            waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.img_appIcon)).getDrawable() != null);
            assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.img_appIcon)).getDrawable());

            // Clicking a row asks for confirmation before leaving for the store.
            list.performItemClick(list.getChildAt(1), 1, 1);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Do you want to redirect to this app?",
                    ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive answer starts an intent whose data is the store page for that app's
            // package.
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes"),
                    shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            // In finally with no delay, so a failed assertion does not leave the port bound for
            // later tests.
            server.stop(0);
        }
    }

    @Test
    public void deniedPhoneStateLeavesTheLockOff() {
        // Overlay drawing is already allowed, so toggling the switch leads to the phone-state
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.sw_lock)).toggle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 300 is the request code the settings screen uses for the phone-state permission.
        assertEquals(300, request.requestCode);
        activity.onRequestPermissionsResult(300, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertNotEquals("ONN", Utils.getPref(activity, "lock_status", ""));
        // No started service means the lock service was never brought up after the denial.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void galleryPhotoIsCroppedToTheAspectTheDesignScreenAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted beforehand so tapping the photo slot goes straight to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300x200 photo, wider than tall, so the crop has to cut width.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity design = Robolectric.buildActivity(DesignGridPhotoPasswordActivity.class).setup().get();
        design.findViewById(R.id.photoContainer).performClick();
        Intent pick = shadowOf(design).getNextStartedActivity();
        // Hands back the file URI as the gallery would, through the pick request just captured.
        shadowOf(design).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropRequest = shadowOf(design).getNextStartedActivity();
        // Building CropImage from the design screen's request runs the crop during setup and sets
        // its result.
        Activity crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        // From 300x200, a 3:4 crop keeps the full height of 200 and a width of 200 × 3/4 = 150.
        assertEquals(150, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }
}

/*
 * Seeds three preferences, then starts the app's launch activity under Robolectric with native
 * graphics. The checks use the texts the window shows and the colour swatch's background. The
 * recursive text walk feeds both the printed output and the assertions. The screenshot is written
 * only after every assertion has passed.
 */
package com.ixlefen.smiley.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.smiley.locker.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest. Also the
 * README's start command: it prints the texts on screen and writes a screenshot to the path in
 * the system property "screenshot" (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensSettingsWithStatusNameAndColour() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // ONN is stored, yet the screen is expected to read ON, so the text check tests how the
        // status is shown rather than a copy of the preference.
        Utils.setPref(app, "lock_status", "ONN");
        // Exactly twenty characters, so the screen is expected to show the first fifteen followed
        // by three dots.
        Utils.setPref(app, "display_name", "Twenty characters!!!");
        Utils.setPref(app, "set_color", Color.RED);

        // Resolved from the manifest rather than named, so the test follows the activity declared
        // as MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the decor view is laid out and has
        // the size the bitmap below needs.
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println(text);
        }
        assertTrue(texts.contains("Current Status : ON"));
        assertTrue(texts.contains("Twenty characte..."));
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.img_selcolor).getBackground()).getColor());

        // The size comes from the laid-out decor view; a zero width or height here would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Pass -Dscreenshot=path to choose the output file; its folder must already exist or
        // opening the stream fails.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and collects the text of each shown, non-empty TextView in view
     * order. Buttons and edit fields are TextViews too, so their labels are included. isShown
     * needs the view and all of its ancestors to be visible.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

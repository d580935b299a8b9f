/*
 * Checks the app's cold start under Robolectric. It starts the backend on port 18080, launches
 * through the manifest's launcher intent via AppDriver, and expects the screen it lands on to be
 * SplashActivity. It then counts the eleven home buttons that are both shown and clickable, checks
 * that the screen's HTTP client keeps certificate checking, and renders the window's decor view to
 * a PNG under target.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start (also the README's start command): MyApplication, the manifest's launcher, then the home screen,
// drawn into target/home-screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreenWithItsElevenButtons() throws Exception {
        AppDriver.startBackend();
        Activity home = AppDriver.launchHome();
        assertEquals(SplashActivity.class, home.getClass());
        View videoButton = home.findViewById(R.id.img_video_ads);
        // The wait comes before counting: a video button that is not yet visible would fail
        // isShown and bring the total below 11.
        AppDriver.idleUntil(() -> videoButton.getVisibility() == View.VISIBLE);
        int[] ids = {R.id.img_lets_start, R.id.img_gallery, R.id.img_backgrounds, R.id.img_my_work, R.id.img_my_ideas,
                R.id.img_rate, R.id.img_share, R.id.img_share_facebook, R.id.img_feedback, R.id.img_settings, R.id.img_video_ads};
        int shown = 0;
        for (int id : ids) {
            View button = home.findViewById(id);
            // A button counts only if it and all its ancestors are visible and it has a click
            // listener, so one hidden or inert button makes the total 10 and fails the test.
            shown += button.isShown() && button.hasOnClickListeners() ? 1 : 0;
        }
        assertEquals(11, shown);
        AppDriver.assertChecksCertificates(home, "httpClient");
        View root = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream throws if the target folder does not exist in the working directory,
        // which fails the test after all assertions have passed.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

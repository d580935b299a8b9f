/*
 * Robolectric tests for three rules of the ads package. After the splash screen runs against the
 * local backend, ShareHelper reports the default ideas and shayari category ids. On the splash
 * screen, a back press finishes the activity only when it comes within three seconds of a press
 * that showed the exit hint. UriPathUtils gives a file Uri's path, gives a path to a file holding
 * a content Uri's bytes, and gives null for a Uri it cannot read.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.bs.apps.AppDriver;
import com.bs.apps.SplashActivity;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

// Rules of the ads package that the screens rest on: the back-press window, the default categories the app-data
// response leaves for ShareHelper, and the file behind a picked Uri.
@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    @Test
    public void splashAppDataLeavesTheDefaultCategoriesShareHelperReads() throws Exception {
        // The backend is started before the activity is built, so the splash screen's app-data
        // request has a server to answer it.
        AppDriver.startBackend();
        Context context = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The defaults arrive asynchronously. An empty shayari id means they are not stored yet,
        // so the looper is idled until it is non-empty.
        AppDriver.idleUntil(() -> !ShareHelper.getDefaultShayariCategoryId(context).isEmpty());
        // stubs/backend/data/app_data.json
        assertEquals("1591", ShareHelper.getDefaultIdeasCategoryId(context));
        assertEquals("11", ShareHelper.getDefaultShayariCategoryId(context));
    }

    @Test
    public void backOnceShowsTheHintTwiceWithinThreeSecondsCloses() {
        BackPressTimer.startWindow(0); // a window left open by an earlier test in this JVM
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // The first press only shows the exit hint toast and leaves the activity running.
        assertEquals(splash.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        // 3100 ms is past the three-second window the first press opened, so the next press counts
        // as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        splash.onBackPressed(); // the window has shut: a hint again
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(splash.isFinishing());
        // 2500 ms is inside the three seconds opened by the second press, so the third press
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pickedUriGivesAFilePath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // For a file Uri the result is the Uri's path component, unchanged.
        assertEquals("/sdcard/Pictures/a.jpg", UriPathUtils.getPath(context, Uri.parse("file:///sdcard/Pictures/a.jpg")));

        byte[] picture = {1, 2, 3, 4, 5};
        Uri content = Uri.parse("content://media/external/images/media/7");
        // Robolectric's ContentResolver shadow serves these five bytes whenever this content Uri
        // is opened.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(picture));
        // The path must name a real file with exactly the registered bytes, so getPath has to read
        // the stream rather than derive a path from the Uri.
        assertArrayEquals(picture, Files.readAllBytes(new File(UriPathUtils.getPath(context, content)).toPath()));

        // an unreadable pick gives no path
        assertNull(UriPathUtils.getPath(context, Uri.parse("content://nothing.here/1")));
    }
}

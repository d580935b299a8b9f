/*
 * Drives the share screen, the My Work album, the settings screen and the web page through their
 * views in Robolectric. Each test then checks what the screens leave behind: started intents,
 * clipboard text, dialogs, toasts, database rows, image caches and alarms. Pictures are written
 * into the album folder, and fake apps are registered in the shadow package manager through
 * install, before a screen is opened with AppDriver.open. The started helper drains the main
 * looper before taking the next started intent, so work that a click posts has run. Tests that go
 * offline call AppDriver.offline before the click or launch that must see it.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.AppDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.android.objects.ShayariData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

// Jobs 46-49: sharing a saved picture, My Work, Settings and the web page.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropEraserJobsTest.Scanner.class)
public class ShareAlbumSettingsJobsTest {

    /**
     * The Robolectric application, used as the context and as the source of the package manager
     * and system services in every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Subfolder of the public Pictures directory where the pictures are written; the My Work test
     * shows that files here appear in the album list.
     */
    private final File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");

    @Before
    public void grantStorage() {
        // Granted before each test on the shadow application, so any permission check a screen
        // makes sees both storage permissions as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // An app on the phone: launchable, and taking the given action on images.
    private void install(String pkg, String action) throws Exception {
        // The fake app gets one activity, named after the package, that carries both filters.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Adding only when absent lets two installs of one package share one activity, with the
        // filters added to it.
        pm.addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter makes the package look like an installed, launchable app.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // Implicit intents passed to startActivity get CATEGORY_DEFAULT added, so the image filter
        // needs that category to match.
        IntentFilter takes = new IntentFilter(action, "image/*");
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, takes);
    }

    private static Intent started(Activity a) {
        // Click handlers may post work, so the looper is drained first. getNextStartedActivity
        // removes the intent it returns, so each call gives the next one, or null when nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private String clipboard() {
        // Expects something to have been copied: with no primary clip the chained calls throw and
        // the test fails.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog exists or the latest one was dismissed, so an old dialog's
        // text is never mistaken for a new message.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void shareSendsThePictureToEachAppAndDoneReturnsOk() throws Exception {
        // An 80x60 JPEG named the way saved pictures are named, so the share screen has a real
        // file to send.
        File saved = CropEraserJobsTest.picture(new File(album, "Status On My Photo_100.jpg"), 80, 60);
        Uri picture = Uri.fromFile(saved);
        // The first package is registered for SEND_MULTIPLE and the rest for SEND, matching what
        // each share button starts; the last one only fills the list of other apps.
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.example.mail"}) {
            install(pkg, pkg.contains("facebook") ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        }
        // from_main marks the screen as opened from the editor, as MainActivity's own launch does
        // in the next test.
        Activity share = AppDriver.open(new Intent(app, ShareActivity.class).putExtra("image_uri", saved.getPath()).putExtra("from_main", true));

        share.findViewById(R.id.lay_share_facebook).performClick();
        Intent facebook = started(share);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        // The multiple-send intent carries a list of streams, and the saved picture's file URI
        // must come first.
        assertEquals(picture, facebook.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // Sharing to this app also copies the share text to the clipboard.
        assertEquals(ShareHelper.getShareText(share), clipboard());

        // Each of the other two buttons starts one SEND intent aimed at its package, with the
        // picture as the single stream and the type image/jpg.
        for (String pkg : new String[]{"com.whatsapp", "com.instagram.android"}) {
            share.findViewById(pkg.equals("com.whatsapp") ? R.id.lay_share_whatup : R.id.lay_share_instagram).performClick();
            Intent send = started(share);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(pkg, send.getPackage());
            assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("image/jpg", send.getType());
        }

        share.findViewById(R.id.lay_share_other).performClick();
        // Other apps are offered in a dialog whose list fills later, hence the wait before the
        // first row is read.
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        AppDriver.idleUntil(() -> apps.getChildCount() > 0);
        // The row's tag is the AppDetails it shows; it is read before the click so the started
        // intent's package can be compared with it.
        AppDetails picked = (AppDetails) apps.getChildAt(0).getTag();
        apps.getChildAt(0).performClick();
        Intent other = started(share);
        assertEquals(picked.packagename, other.getPackage());
        assertEquals(picture, other.getParcelableExtra(Intent.EXTRA_STREAM));

        // Done finishes the screen with RESULT_OK.
        share.findViewById(R.id.img_share_done).performClick();
        AppDriver.idleUntil(share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void backFromShareDropsTheUnsharedPictureFromTheEditor() throws Exception {
        // The editor is built fully so that its save button works.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.imagesave).performClick();
        // Saving happens off the click, so the test waits until the share screen has been started
        // for a result.
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent toShare = shadowOf(main).getNextStartedActivityForResult().intent;
        File saved = new File(toShare.getStringExtra("image_uri"));
        assertTrue(saved.exists());
        // The share screen is opened with the very intent the editor sent, so it gets the same
        // image_uri.
        Activity share = AppDriver.open(toShare);
        share.onBackPressed();
        // Robolectric does not hand results back by itself, so whatever code and intent the share
        // screen set are fed to the editor by hand. The editor must then delete the picture and
        // stay open.
        shadowOf(main).receiveResult(toShare, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertFalse(saved.exists());
        assertFalse(main.isFinishing());
    }

    @Test
    public void shareTellsToInstallTheAppAndAsksForAConnection() throws Exception {
        File saved = CropEraserJobsTest.picture(new File(album, "Status On My Photo_101.jpg"), 80, 60);
        // Only a mail app is installed, so the first button's target app is missing and a toast
        // asks to install it.
        install("com.example.mail", Intent.ACTION_SEND);
        Activity share = AppDriver.open(new Intent(app, ShareActivity.class).putExtra("image_uri", saved.getPath()));
        share.findViewById(R.id.lay_share_whatup).performClick();
        assertEquals(share.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        // Offline is switched on after the toast, so the list of other apps still fills but
        // picking an entry must show the connection message.
        AppDriver.offline();
        share.findViewById(R.id.lay_share_other).performClick();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        AppDriver.idleUntil(() -> apps.getChildCount() > 0);
        apps.getChildAt(0).performClick();
        assertEquals(share.getString(R.string.msg_connection_not_available), dialogMessage());
        // Nothing is started once the connection dialog shows.
        assertNull(started(share));
    }

    @Test
    public void myWorkListsNewestFirstSharesSetsWallpaperDeletesAndOpensShare() throws Exception {
        // Two saved pictures whose names carry different numbers.
        File newer = CropEraserJobsTest.picture(new File(album, "Status On My Photo_1700000000.jpg"), 80, 60);
        File older = CropEraserJobsTest.picture(new File(album, "Status On My Photo_1690000000.jpg"), 80, 60);
        // The older one is also made one minute older on disk, so both its name and its
        // modification time put it second.
        older.setLastModified(newer.lastModified() - 60000);
        // A file not named like a saved picture; the list waiting for exactly two rows shows it is
        // left out.
        CropEraserJobsTest.picture(new File(album, "other.jpg"), 10, 10);
        install("com.whatsapp", Intent.ACTION_SEND);
        install("com.instagram.android", Intent.ACTION_SEND);
        // A wallpaper app that takes ATTACH_DATA on images, for the set-as button.
        install("com.android.wallpaper", Intent.ACTION_ATTACH_DATA);
        // A system chooser is registered for ACTION_CHOOSER so the set-as button's chooser intent
        // resolves; the real ATTACH_DATA intent sits in its EXTRA_INTENT.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);

        Activity myWork = AppDriver.open(new Intent(app, MyAlbumActivity.class));
        RecyclerView list = myWork.findViewById(R.id.list_my_album);
        AppDriver.idleUntil(() -> list.getChildCount() == 2);
        // Each row's share icon carries its file path as a tag, which gives the row order: newest
        // first.
        assertEquals(newer.getPath(), list.getChildAt(0).findViewById(R.id.img_share).getTag());
        assertEquals(older.getPath(), list.getChildAt(1).findViewById(R.id.img_share).getTag());
        View first = list.getChildAt(0);

        first.findViewById(R.id.img_share_whatup).performClick();
        Intent whatsapp = started(myWork);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Uri.fromFile(newer), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        first.findViewById(R.id.img_share_instagram).performClick();
        assertEquals("com.instagram.android", started(myWork).getPackage());
        // Sharing to the second app also copies the share text.
        assertEquals(ShareHelper.getShareText(myWork), clipboard());
        first.findViewById(R.id.img_setimageas).performClick();
        Intent setAs = started(myWork).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(newer), setAs.getData());
        first.findViewById(R.id.img_share).performClick();
        // The plain share icon opens a dialog, which is closed again before the next button.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the picture area opens the share screen for that file's path.
        first.findViewById(R.id.lay_my_ideas).performClick();
        Intent toShare = started(myWork);
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        assertEquals(newer.getPath(), toShare.getStringExtra("image_uri"));

        first.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list is reloaded after deletion, so the test waits for it to shrink to the one
        // remaining picture.
        AppDriver.idleUntil(() -> list.getChildCount() == 1);
        assertFalse(newer.exists());
        assertEquals(older.getPath(), list.getChildAt(0).findViewById(R.id.img_share).getTag());
    }

    @Test
    public void settingsOpensPagesSharesMailsClearsCacheAndSwitchesReminders() throws Exception {
        AppDatabaseHelper db = new AppDatabaseHelper(app);
        // Seed data: one wallpaper path under directory 7, plus one story that is both a favourite
        // and stored in the list for category 3 under parent 1.
        db.saveDirectoryWall("7", "http://example.com/a.png");
        ShayariData favourite = new ShayariData();
        favourite.story_id = "5";
        favourite.title = "kept";
        db.saveShayariFavourite(favourite);
        db.saveShayari(favourite, "3", "1");
        ImageLoader loader = ImageLoader.getInstance();
        // The same URL goes into the disk cache and, under a key with a 2x2 size suffix, into the
        // memory cache, so the clearing of both can be checked.
        loader.getDiskCache().save("http://example.com/a.png", new ByteArrayInputStream(new byte[]{1}), null);
        loader.getMemoryCache().put("http://example.com/a.png_2x2", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Activity settings = AppDriver.open(new Intent(app, SettingActivity.class));

        settings.findViewById(R.id.lay_privacy_policy).performClick();
        Intent page = started(settings);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(settings.getString(R.string.privacy_policy_url), page.getStringExtra("web_url"));
        settings.findViewById(R.id.lay_more_from_us).performClick();
        // More-from-us opens a store search by publisher.
        assertTrue(started(settings).getData().toString().startsWith("market://search?q=pub:"));
        settings.findViewById(R.id.lay_tell_a_friend).performClick();
        // Tell-a-friend goes through a chooser, and the text sits in the wrapped intent.
        Intent tell = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ShareHelper.getShareText(settings), tell.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.lay_feedback).performClick();
        Intent mail = started(settings);
        assertEquals(settings.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback for"));

        // Clearing the cache drops wallpaper paths and stored lists but keeps favourites (still
        // one), empties both image caches and shows a toast.
        settings.findViewById(R.id.lay_clear_cache).performClick();
        assertTrue(db.getDirectoryWallPaths("7").isEmpty());
        assertTrue(db.getShayaris("3", "1").isEmpty());
        assertEquals(1, db.getShayariFavourites().size());
        assertNull(loader.getMemoryCache().get("http://example.com/a.png_2x2"));
        File cached = loader.getDiskCache().get("http://example.com/a.png");
        // The disk cache may return either no file or a path that no longer exists; both count as
        // cleared.
        assertTrue(cached == null || !cached.exists());
        assertEquals(settings.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Item 1 turns reminders on and item 0 turns them off. The order checks that an alarm is
        // set and then removed.
        for (int choice : new int[]{1, 0}) {
            settings.findViewById(R.id.lay_notification).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
            // The default given is the opposite of the expected value, so only a value the dialog
            // stored can pass. For choice 1 the default is false, and the assert needs true.
            assertEquals(choice == 1, AppUtils.loadBooleanPref(app, "send_push", choice == 0));
            // An alarm must be scheduled while reminders are on, and none after they are switched
            // off.
            assertEquals(choice == 1, shadowOf(alarms).getNextScheduledAlarm() != null);
        }
    }

    @Test
    public void webPageLoadsGoesBackInItsHistoryAndAsksForAConnection() throws Exception {
        String url = app.getString(R.string.privacy_policy_url);
        Activity web = AppDriver.open(new Intent(app, WebViewActivity.class).putExtra("web_url", url));
        WebView view = web.findViewById(R.id.webview);
        // The page loads the URL passed as web_url.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Two history entries make a back step possible, the second standing for a link the user
        // followed.
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory("https://example.com/terms.html"); // the user followed a link
        // The first back goes back one page in the web view, to the policy URL, and the screen
        // stays open.
        web.onBackPressed();
        assertEquals(url, view.getOriginalUrl());
        assertFalse(web.isFinishing());
        // With no page left to go back to, back finishes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());

        AppDriver.offline();
        // Opened offline, the page shows the connection message and loads no URL at all.
        Activity offline = AppDriver.open(new Intent(app, WebViewActivity.class).putExtra("web_url", url));
        assertEquals(app.getString(R.string.msg_connection_not_available), dialogMessage());
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

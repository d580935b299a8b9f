/*
 * Exercises the home screen from launch, with AppDriver's backend serving, and checks what each
 * home button starts and what the app stores in shared preferences. Tests read intents the home
 * activity started through its Robolectric shadow, feed results back with receiveResult, and
 * advance the main looper clock with idle to let delayed work run. Helpers build fixtures: a
 * coloured PNG to pick, a stored server answer that offers an update, and the colour the backend
 * draws a named picture in. Dialogs are read with ShadowDialog's latest dialog, so each check sees
 * whichever dialog the app created most recently.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.BackPressTimer;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

// Home screen jobs 1-15 (gaps/backend-and-jobs.md B.2): each started from the launcher with the backend stand-in serving.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenJobsTest {

    /**
     * This Robolectric application is shared by the helpers for preferences, permissions and
     * files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the backend before launching, then waits until the rewarded video button is shown,
     * which the tests treat as start-up having finished.
     */
    private SplashActivity home() throws Exception {
        AppDriver.startBackend();
        SplashActivity home = (SplashActivity) AppDriver.launchHome();
        AppDriver.idleUntil(() -> home.findViewById(R.id.img_video_ads).isShown());
        return home;
    }

    private String pref(String key) {
        // Missing keys read as the empty string.
        return AppUtils.loadStringPref(app, key, "");
    }

    private void grant() {
        // Grants both storage permissions up front, so buttons behind a permission check open
        // their screen without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // The colour the backend stand-in draws a picture of this name in
    private static int served(String name) {
        // The hue is the low 16 bits of the name's hash divided by 65536, so it lies in [0, 1);
        // low bits 0x8000 give hue 0.5. getRGB includes full alpha, so the value can equal an
        // Android ARGB pixel directly.
        return java.awt.Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f).getRGB();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog dialog() {
        // Returns the most recently created dialog, or null if none was created in this test.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // A button of the latest dialog (its click reaches the app through the main looper)
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Takes the next started intent off the shadow's queue and checks its explicit component
        // against the expected screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private File photo(int color) throws Exception {
        // Makes a 60 by 40 bitmap in one colour and writes it as PNG to picked.png in the app's
        // external files directory; each call overwrites the same file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getExternalFilesDir(null), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // The editor opened from the home screen, once its background has loaded
    private static Bitmap editorBackground(Intent editor) throws Exception {
        // Waits until img_bg holds a BitmapDrawable, then returns its bitmap so that callers can
        // check pixels.
        ImageView background = AppDriver.open(editor).findViewById(R.id.img_bg);
        AppDriver.idleUntil(() -> background.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    // Let's start -> the shayari picker answers with the text -> the editor's intent
    private Intent editorWithText(SplashActivity home, String text) {
        // Permissions are granted first, so the click goes straight to the picker.
        grant();
        home.findViewById(R.id.img_lets_start).performClick();
        Intent picker = started(home, MyShayariMainCategoryActivity.class);
        // The picker must open with is_select false; the default of true makes a missing extra
        // fail the check.
        assertFalse(picker.getBooleanExtra("is_select", true));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("shayari_path", text));
        return started(home, MainActivity.class);
    }

    @Test
    public void firstStartFetchesAppDataWithFcmTokenAndSecondStartUsesStoredAnswer() throws Exception {
        SplashActivity home = home();
        // The token reported by FirebaseInstanceId must be what the app stored under REFID.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, pref(RequestCodes.REFID));
        // The device parameters are split on & into key=value pairs, so their order does not
        // matter.
        List<String> request = Arrays.asList(ApiConfig.buildDeviceParams(home).toString().split("&"));
        assertTrue(request.containsAll(Arrays.asList("fcm_token=" + token, "version_code=1", "version_name=1.0")));
        // The raw answer is stored whole, and its token is also stored on its own under token.
        assertTrue(pref("last_responce_data").contains("stand-in-token-356"));
        assertEquals("stand-in-token-356", pref("token"));
        assertEquals("ca-app-pub-3940256099942544/5224354917", pref("google_reward_video_id"));
        assertTrue(pref("meta_data").contains("shayari_gallery"));
        // 3600000 ms, which is 60 minutes, taken from the answer into this preference.
        assertEquals(3600000, AppUtils.loadLongPref(app, "rewarded_video_ad_impressions_interval", 0));
        RecyclerView strip = home.findViewById(R.id.list_more_apps);
        assertTrue(strip.isShown());
        assertEquals(2, strip.getAdapter().getItemCount()); // the related apps but this one

        String fetchedAt = pref("last_responce_update_date");
        SplashActivity again = (SplashActivity) AppDriver.launchHome();
        // No fetch runnable is queued on the second launch's handler, so the stored answer is used
        // as it is.
        assertFalse(again.handler.hasCallbacks(again.fetchDataRunnable));
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.list_more_apps)).getAdapter().getItemCount());
        // A real sleep gives background threads time to run, since idle only moves the looper
        // clock; an unchanged update date then shows that no new fetch happened.
        Thread.sleep(500);
        idle(1000);
        assertEquals(fetchedAt, pref("last_responce_update_date"));
    }

    @Test
    public void firstStartWithoutNetworkShowsConnectionDialog() throws Exception {
        // The app is set offline before the first launch, so there is neither a stored answer nor
        // a network to fetch one.
        AppDriver.offline();
        SplashActivity home = (SplashActivity) AppDriver.launchHome();
        idle(200);
        assertEquals(app.getString(R.string.msg_connection_not_available), message(dialog()));
        // The negative button closes the home screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    // A start whose stored answer names the server's version (the app's own is 1)
    private SplashActivity startWithUpdate(int mode, int version) throws Exception {
        // A stored token and an update date one second old mirror the state a successful first
        // start leaves behind.
        AppUtils.saveStringPref(app, RequestCodes.REFID, "token");
        AppUtils.saveStringPref(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 1000));
        // With mode 2 and version 2 the stored text is
        // {"statuscode":1,"is_update":2,"current_app_version":2,"update_app_url":...}.
        AppUtils.saveStringPref(app, "last_responce_data", "{\"statuscode\":1,\"is_update\":" + mode
                + ",\"current_app_version\":" + version + ",\"update_app_url\":\"https://example.com/update\"}");
        return (SplashActivity) AppDriver.launchHome();
    }

    private SplashActivity startWithUpdate(int mode) throws Exception {
        // Version 2 is newer than the app's 1, so the update dialog must appear.
        SplashActivity home = startWithUpdate(mode, 2);
        assertEquals(app.getString(R.string.msg_app_update), message(dialog()));
        return home;
    }

    @Test
    public void updateDialogOnlyForANewerVersionOpensUpdateAndForcedModeClosesAppFromEitherButton() throws Exception {
        // A version equal to the app's shows no dialog, even in mode 2.
        startWithUpdate(2, 1);
        assertNull(dialog());
        SplashActivity home = startWithUpdate(1);
        // In mode 1, declining keeps the home screen open.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home = startWithUpdate(2);
        // In mode 2, accepting opens the update link as intent data and finishes with RESULT_OK;
        // declining, below, also finishes.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://example.com/update"), shadowOf(home).getNextStartedActivity().getData());
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());

        home = startWithUpdate(2);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void letsStartPicksShayariAndOpensEditorWithIt() throws Exception {
        SplashActivity home = home();
        Intent editor = editorWithText(home, "Hello status");
        // The picked text reaches the editor in text_path and appears as the last child of the
        // layers container.
        assertEquals("Hello status", editor.getStringExtra("text_path"));
        MainActivity main = (MainActivity) AppDriver.open(editor);
        ViewGroup layers = main.findViewById(R.id.main_sticker_view);
        AppDriver.idleUntil(() -> layers.getChildCount() > 0);
        assertEquals("Hello status", ((TextView) layers.getChildAt(layers.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void galleryPicksPhotoCropsItAndOpensEditorOnIt() throws Exception {
        SplashActivity home = home();
        grant();
        home.findViewById(R.id.img_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // The gallery button opens the system content picker for images of any type.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File photo = photo(Color.BLUE);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = started(home, CropActivity.class);
        // A file URI answer reaches the crop screen as a plain absolute path in image_uri.
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("image_uri"));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra("crop_path", photo.getAbsolutePath()).putExtra("image_path", photo.getAbsolutePath()));
        Intent editor = started(home, MainActivity.class);
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("crop_path"));
        // Pixel (1, 1) of the editor background must be the photo's blue, which shows the picked
        // file was loaded.
        assertEquals(Color.BLUE, editorBackground(editor).getPixel(1, 1));

        home.findViewById(R.id.img_gallery).performClick(); // a later pick whose picture can't be read crops nothing
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // After the toast, no crop screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void galleryAnsweredWithNothingShowsHintAndOpensNoCrop() throws Exception {
        SplashActivity home = home();
        grant();
        home.findViewById(R.id.img_gallery).performClick();
        // An OK result with no data URI is treated as a missing picture.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void permissionRefusedOpensNothingThenPointsToSettings() throws Exception {
        SplashActivity home = home();
        home.findViewById(R.id.img_my_work).performClick();
        // The permissions the app asked for are reused below to simulate the system's answer.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(home).getNextStartedActivity(); // the system's permission prompt
        // -1 is PERMISSION_DENIED for both permissions, and after it nothing may be started.
        home.onRequestPermissionsResult(RequestCodes.MY_ALBUM_PERMISSION, asked, new int[]{-1, -1});
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.img_my_work).performClick();
        // After a refusal, the second click shows a dialog whose positive button opens the app's
        // details settings page.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        grant();
        // With the permissions granted and an answer of 0, PERMISSION_GRANTED, the album screen
        // opens.
        home.onRequestPermissionsResult(RequestCodes.MY_ALBUM_PERMISSION, asked, new int[]{0, 0});
        started(home, MyAlbumActivity.class);
    }

    @Test
    public void backgroundsOpensShayariGalleryAndPickedPictureOpensEditor() throws Exception {
        SplashActivity home = home();
        grant();
        home.findViewById(R.id.img_backgrounds).performClick();
        Intent gallery = started(home, ShayariGalleryActivity.class);
        String picture = "http://127.0.0.1:18080/files/shayari_gallery/quote_1_480x480.png";
        // The gallery answers with a picture URL from the backend under shayari_gallery_path.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("shayari_gallery_path", picture));
        Intent editor = started(home, MainActivity.class);
        // The URL reaches the editor unchanged in image_path, and the background takes the colour
        // served for the file's name.
        assertEquals(picture, editor.getStringExtra("image_path"));
        assertEquals(served("quote_1_480x480.png"), editorBackground(editor).getPixel(5, 5));

        // With no shayari_gallery entry in meta_data, the same button falls back to the system
        // content picker.
        AppUtils.saveStringPref(app, "meta_data", "{}");
        home.findViewById(R.id.img_backgrounds).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void myWorkOpensAlbumAndMyIdeasPickOpensEditor() throws Exception {
        SplashActivity home = home();
        grant();
        home.findViewById(R.id.img_my_work).performClick();
        // Opening the album only checks that it starts without error.
        AppDriver.open(started(home, MyAlbumActivity.class));
        home.findViewById(R.id.img_my_ideas).performClick();
        Intent ideas = started(home, MyIdeasMainCategoryActivity.class);
        AppDriver.open(ideas);
        String idea = "http://127.0.0.1:18080/img/300300/quote/abc.jpg";
        // The ideas screen answers with the same URL in image_path and crop_path, and the editor
        // receives crop_path.
        shadowOf(home).receiveResult(ideas, Activity.RESULT_OK, new Intent().putExtra("image_path", idea).putExtra("crop_path", idea));
        Intent editor = started(home, MainActivity.class);
        assertEquals(idea, editor.getStringExtra("crop_path"));
        // The expected colour is the one for the name quote, a path segment of the idea URL, not
        // its file name.
        assertEquals(served("quote"), editorBackground(editor).getPixel(5, 5));
    }

    @Test
    public void rateOpensStorePageAndPromptComesAfterEditorUntilRated() throws Exception {
        SplashActivity home = home();
        Intent editor = editorWithText(home, "Rate me");
        // An OK return from the editor leads to the rating prompt within a second of looper time.
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null);
        idle(1000);
        AlertDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        press(AlertDialog.BUTTON_NEGATIVE);

        home.findViewById(R.id.img_rate).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(home).getNextStartedActivity().getData());
        // Accepting opens this package's store page and stores -1 in rateus_count.
        assertEquals(-1, AppUtils.loadIntPref(app, "rateus_count", 0));

        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, null);
        idle(1000);
        // The latest dialog is still the earlier rating dialog, so its not showing means no new
        // prompt followed this editor return.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void shareAppFacebookAndFeedbackSendTheirIntents() throws Exception {
        SplashActivity home = home();
        String link = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        home.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser wrapping an ACTION_SEND intent whose text holds the
        // store link.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        home.findViewById(R.id.img_share_facebook).performClick();
        // The social share button copies text containing the link to the clipboard, then opens a
        // URL carrying the link as u, a quote with the app name and the hashtag.
        android.content.ClipboardManager clipboard = app.getSystemService(android.content.ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(link));
        Uri shared = shadowOf(home).getNextStartedActivity().getData();
        assertEquals(link, shared.getQueryParameter("u"));
        assertTrue(shared.getQueryParameter("quote").contains(app.getString(R.string.app_name)));
        assertEquals("#StatusOnMyPhoto", shared.getQueryParameter("hashtag"));

        home.findViewById(R.id.img_feedback).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Feedback mails the support address with a subject made of fixed text followed by the app
        // name.
        assertEquals(app.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback for Example Studio " + app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareWithoutNetworkShowsConnectionDialog() throws Exception {
        SplashActivity home = home();
        // Going offline after the home screen is up makes share show the connection dialog and
        // start nothing.
        AppDriver.offline();
        home.findViewById(R.id.img_share).performClick();
        assertEquals(app.getString(R.string.msg_connection_not_available), message(dialog()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsAndPrivacyPolicyOpenTheirScreens() throws Exception {
        SplashActivity home = home();
        home.findViewById(R.id.img_settings).performClick();
        AppDriver.open(started(home, SettingActivity.class));
        home.findViewById(R.id.txt_privacy_policy).performClick();
        Intent web = started(home, WebViewActivity.class);
        assertEquals(app.getString(R.string.privacy_policy_url), web.getStringExtra("web_url"));
        Activity page = AppDriver.open(web);
        // The opened WebViewActivity must load the privacy policy URL in its web view.
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void watchedVideoStartsAdFreeWindowWithoutInterstitials() throws Exception {
        SplashActivity home = home();
        home.findViewById(R.id.img_video_ads).performClick();
        // The watch-video dialog mentions 60, and accepting stores 3600000 ms in the temporary
        // interval preference.
        assertTrue(message(dialog()).contains("60"));
        press(AlertDialog.BUTTON_POSITIVE);
        idle(100);
        assertEquals(3600000, AppUtils.loadLongPref(app, "rewarded_video_ad_impressions_interval_temp", 0));

        // Even with the rotation counter at 10 and loadInterstitialAd called, opening settings in
        // the window must leave previous_load_add_timemills at 0.
        AppUtils.saveIntPref(app, "rotate_ad_direct_counter", 10);
        home.loadInterstitialAd();
        idle(100);
        home.findViewById(R.id.img_settings).performClick();
        started(home, SettingActivity.class);
        assertEquals(0, AppUtils.loadLongPref(app, "previous_load_add_timemills", 0));
    }

    @Test
    public void moreAppsItemOpensStorePageOrInstalledApp() throws Exception {
        SplashActivity home = home();
        RecyclerView strip = home.findViewById(R.id.list_more_apps);
        idle(100);
        // Each strip row carries its MoreAppData in its view tag, and the first row's package_name
        // is used.
        String first = ((com.android.objects.MoreAppData) strip.getChildAt(0).getTag()).package_name;
        // While the package is not installed, the click opens its store page.
        strip.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=" + first), shadowOf(home).getNextStartedActivity().getData());

        android.content.ComponentName launcher = new android.content.ComponentName(first, first + ".Main");
        // Registering an activity with MAIN, LAUNCHER and DEFAULT filters makes the package look
        // installed and launchable, so the next click starts that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        strip.getChildAt(0).performClick();
        assertEquals(launcher, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void backTwiceClosesHomeWithOkAndStartFinishes() throws Exception {
        AppDriver.startBackend();
        // StartActivity hands over to the home screen after a delay, and two seconds of looper
        // time let it start that screen.
        Activity start = AppDriver.open(new Intent(app, StartActivity.class));
        idle(2000);
        Intent toHome = shadowOf(start).getNextStartedActivity();
        SplashActivity home = (SplashActivity) AppDriver.open(toHome);
        BackPressTimer.startWindow(0); // a window left open by an earlier test in this JVM
        // The first back press shows the exit toast and keeps the screen open.
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        idle(1000);
        // A second press one second of looper time later finishes the screen with RESULT_OK.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // Passing that result back to StartActivity makes it finish too.
        shadowOf(start).receiveResult(toHome, shadowOf(home).getResultCode(), null);
        assertTrue(start.isFinishing());
    }
}

/*
 * Drives the ideas screens under Robolectric: the category list reached from home, sub-categories
 * fetched over HTTP and read back from AppDatabaseHelper when offline, the paged picture list, the
 * full-size details screen, and a details screen opened from a push notification. Each test builds
 * its screens through AppDriver, taps views, and checks the intents started, the result intent
 * each screen hands back, database rows, toasts, dialogs and files saved under the public Pictures
 * directory. Across steps, state is carried by the application's image list and the database.
 * Tests that share or set a picture call apps() first, so the share dialog and the choosers find
 * installed targets.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bs.apps.AppDriver.item;
import static com.bs.apps.AppDriver.tap;
import static com.bs.apps.AppDriver.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.fcm.MyFirebaseMessagingService;
import com.android.objects.AppDetails;
import com.android.objects.ImageData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Set;

// Ideas jobs 21-24: categories, sub-categories, the list and the details of pictures served by the backend stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CropEraserJobsTest.Scanner.class)
public class IdeasJobsTest {

    /**
     * Loopback base of every picture URL asserted here; a full URL adds a size segment, the
     * picture's name and a file name, e.g. IMG + "720720/love-idea-1/x.jpg".
     */
    private static final String IMG = "http://127.0.0.1:18080/img/";
    /**
     * Shared by the helpers below; it is cast to MyApplication to read the image list that the
     * list, favourites and details screens fill.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoriesFromMetaDataOrDefaultsOpenSubCategoriesOrFavouritesAndRelayThePick() throws Exception {
        // The category titles come from the meta data, and the same three titles appear once that
        // pref is emptied. The second entry opens a sub-category screen with parent_id "192", and
        // the third opens the favourites list with category_id "-999". A result from the
        // favourites list makes the category screen finish and pass the same intent to home, which
        // starts MainActivity with its crop_path.
        Activity home = AppDriver.launchHomeWithAppData();
        Activity categories = tap(home, home.findViewById(R.id.img_my_ideas));
        RecyclerView list = categories.findViewById(R.id.list_my_ideas_category);
        assertEquals("Shayari Quotes Favourite", titles(list));

        Activity sub = tap(categories, item(list, 1, R.id.textTitle));
        assertEquals(MyIdeasSubCategoryActivity.class, sub.getClass());
        assertEquals("192", sub.getIntent().getStringExtra("parent_id"));
        Activity favourites = tap(categories, item(list, 2, R.id.textTitle));
        assertEquals("-999", favourites.getIntent().getStringExtra("category_id"));

        String url = IMG + "720720/love-idea-1/x.jpg";
        // Simulates the favourites list answering with a picked picture, which the category screen
        // must relay rather than consume.
        shadowOf(categories).receiveResult(favourites.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("image_path", url).putExtra("crop_path", url));
        assertTrue(categories.isFinishing());
        Intent relayed = shadowOf(categories).getResultIntent();
        assertEquals(url, relayed.getStringExtra("image_path"));
        // Hands the relayed intent to home as the result of the request that opened the
        // categories.
        shadowOf(home).receiveResult(categories.getIntent(), Activity.RESULT_OK, relayed);
        // Home starts the editor from its result handling, so the main looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(url, editor.getStringExtra("crop_path"));

        // With an empty meta_data pref the categories fall back to built-in defaults, and the
        // assertion shows those defaults are the same three titles.
        AppUtils.saveStringPref(app, "meta_data", "");
        Activity defaults = tap(home, home.findViewById(R.id.img_my_ideas));
        assertEquals("Shayari Quotes Favourite", titles(defaults.findViewById(R.id.list_my_ideas_category)));
    }

    @Test
    public void subCategoriesAreFetchedStoredAndReadBackOffline() throws Exception {
        // The first category (parent "159") is fetched online, and two rows are stored under it. A
        // second visit with no network must then list the same rows from the database. Opening the
        // second stored row passes both its own id and its parent id to MyIdeasListActivity.
        Activity categories = AppDriver.ideasCategories();
        RecyclerView list = categories.findViewById(R.id.list_my_ideas_category);
        Activity sub = tap(categories, item(list, 0, R.id.textTitle));
        RecyclerView subs = AppDriver.ideasSubCategories(sub);
        assertEquals("Love Sad", titles(subs));
        // Passes the name of the activity field holding its HTTP client.
        AppDriver.assertChecksCertificates(sub, "httpClient");
        assertEquals(2, new AppDatabaseHelper(app).getIdeasCategories("159").size());

        // Network is cut before the second tap, so the titles that follow can only come from the
        // stored rows.
        AppDriver.offline();
        Activity again = tap(categories, item(list, 0, R.id.textTitle));
        RecyclerView stored = AppDriver.ideasSubCategories(again);
        assertEquals("Love Sad", titles(stored));
        Intent opened = tap(again, item(stored, 1, R.id.textTitle)).getIntent();
        assertEquals(MyIdeasListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1592", opened.getStringExtra("category_id"));
        assertEquals("159", opened.getStringExtra("parent_id"));
    }

    @Test
    public void withoutNetworkSubCategoriesSayTheConnectionIsMissing() throws Exception {
        Activity categories = AppDriver.ideasCategories();
        AppDriver.offline();
        Activity sub = tap(categories, item(categories.findViewById(R.id.list_my_ideas_category), 0, R.id.textTitle));
        // The dialog is posted, so the looper is idled before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
        assertEquals(0, ((RecyclerView) sub.findViewById(R.id.list_ideas_category)).getAdapter().getItemCount());
    }

    @Test
    public void listShowsThumbnailsPagesToTheEndAndCachesThePictures() throws Exception {
        // Loads the first page of the Love category ("1591"), pages once to the end, and checks
        // that the app-wide list and the cache both hold 25 distinct pictures.
        MyIdeasListActivity activity = AppDriver.loveIdeasList();
        // Stored before the list loads, so the last assertion proves that caching category "1591"
        // leaves a row under "1592" with the same picture id intact.
        ImageData alsoSad = new ImageData();
        alsoSad.id = "1591003"; // a Love picture, stored under Sad too
        new AppDatabaseHelper(app).saveIdeasImage(alsoSad, "1592", "159");
        RecyclerView list = activity.findViewById(R.id.list_my_ideas);
        ImageView thumb = (ImageView) item(list, 0, R.id.img_my_ideas);
        AppDriver.idleUntil(() -> thumb.getDrawable() != null);

        // Scrolling to the last of the first 20 entries triggers the next page; 20 plus the 5 on
        // the second page makes 25.
        list.scrollToPosition(19);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 25);
        AppDriver.idleUntil(() -> !activity.isLoadingMore());
        // A set of ids catches repeats: 25 entries with 25 distinct ids means the second page
        // appended no duplicates.
        Set<String> ids = new HashSet<>();
        for (ImageData image : ((MyApplication) app).getImageList()) ids.add(image.id);
        assertEquals(25, ids.size());
        AppDriver.assertChecksCertificates(activity, "httpClient");
        assertTrue(ids.contains("1591001") && ids.contains("1591025"));
        assertEquals(25, new AppDatabaseHelper(app).getIdeasImages("1591", "159").size());
        assertEquals("1591003", new AppDatabaseHelper(app).getIdeasImages("1592", "159").get(0).id);
    }

    @Test
    public void listPageThatFailsAddsNothing() throws Exception {
        RecyclerView list = AppDriver.loveIdeasList().findViewById(R.id.list_my_ideas);
        // Returns the item count after a page request made to fail: 20 means the first page was
        // kept and the failed page added nothing.
        assertEquals(20, AppDriver.itemsAfterAFailedPage(list, "api/ideas_images"));
    }

    @Test
    public void listItemDownloadsSharesAndSetsThePicture() throws Exception {
        // Installs the share targets before the screen opens.
        apps();
        MyIdeasListActivity activity = AppDriver.loveIdeasList();
        RecyclerView list = activity.findViewById(R.id.list_my_ideas);

        // The download names the file from the picture's id and name, and the toast plus the JPEG
        // header confirm it was written.
        item(list, 0, R.id.img_download).performClick();
        File saved = saved("1591001", "love-idea-1");
        assertDownloaded(saved);

        // Sharing through the dialog saves the picture first (entry 1 gets its own file) and puts
        // ShareHelper's text on the clipboard as the caption.
        item(list, 1, R.id.img_share).performClick();
        Intent shared = shareVia(activity, "com.example.photos");
        assertTrue(saved("1591002", "love-idea-2").exists());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(ShareHelper.getShareText(app), caption());

        // The com.whatsapp button reuses the file that entry 0 already saved and sends it as
        // EXTRA_STREAM.
        item(list, 0, R.id.img_share_whatup).performClick();
        Intent whatsapp = next(activity);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Uri.fromFile(saved), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));

        item(list, 0, R.id.img_setimageas).performClick();
        // "Set as" starts a chooser, so the ATTACH_DATA intent is read from its EXTRA_INTENT.
        Intent attach = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void listItemFavouriteShowsInFavouritesAndEditReturnsTheFullSizeUrl() throws Exception {
        // The favourite button stores the picture, the "-999" list then shows only that picture,
        // and tapping favourite there removes it again. Edit finishes the list with the full-size
        // URL, built from the picture's name and hash, in both image_path and crop_path.
        MyIdeasListActivity activity = AppDriver.loveIdeasList();
        RecyclerView list = activity.findViewById(R.id.list_my_ideas);
        item(list, 2, R.id.img_favourite).performClick();
        // Entry 2 of the adapter matches index 2 of the app-wide image list that the screen
        // filled.
        ImageData picked = ((MyApplication) app).getImageList().get(2);
        assertTrue(new AppDatabaseHelper(app).isImageFavouriteExists(picked));

        Activity favourites = AppDriver.open(new Intent(app, MyIdeasListActivity.class).putExtra("category_id", "-999"));
        RecyclerView shown = favourites.findViewById(R.id.list_my_ideas);
        AppDriver.idleUntil(() -> shown.getAdapter().getItemCount() == 1);
        // The favourites screen refills the app-wide list, so its index 0 is now the favoured
        // picture.
        assertEquals(picked.id, ((MyApplication) app).getImageList().get(0).id);
        item(shown, 0, R.id.img_favourite).performClick();
        assertTrue(new AppDatabaseHelper(app).getImageFavouriteIds().isEmpty());

        // The first list activity is still open and handles edit, even though the app-wide list
        // now holds only favourites.
        item(list, 2, R.id.img_edit_image).performClick();
        AppDriver.idleUntil(activity::isFinishing);
        String url = IMG + "720720/love-idea-3/" + picked.hash + ".jpg";
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("image_path"));
        assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("crop_path"));
    }

    @Test
    public void detailsShowZoomStepAndReturnTheEditedUrl() throws Exception {
        // The details screen gets the tapped entry's position, here 2, and shows it at a fitted
        // scale. A double tap zooms past 1.5 times that scale. The three arrow clicks end on index
        // 3 of the image list, as the favourite and edit assertions show, and the new picture is
        // shown at the fitted scale again.
        MyIdeasListActivity activity = AppDriver.loveIdeasList();
        Activity details = tap(activity, item(activity.findViewById(R.id.list_my_ideas), 2, R.id.lay_my_ideas));
        assertEquals(2, details.getIntent().getIntExtra("image_position", -1));
        ImageView photo = details.findViewById(R.id.imgFullPhoto);
        AppDriver.idleUntil(() -> photo.getDrawable() != null);
        // Baseline horizontal scale of the fitted picture; later checks compare against it.
        float fit = scale(photo);

        doubleTap(photo);
        AppDriver.idleUntil(() -> scale(photo) > fit * 1.5f);
        details.findViewById(R.id.img_left_arrow).performClick();
        details.findViewById(R.id.img_left_arrow).performClick();
        details.findViewById(R.id.img_right_arrow).performClick();
        // Waits for the new picture to load and for its scale to come back within 0.01 of the fit.
        AppDriver.idleUntil(() -> photo.getDrawable() != null && Math.abs(scale(photo) - fit) < 0.01f);

        details.findViewById(R.id.img_favourite).performClick();
        ImageData shown = ((MyApplication) app).getImageList().get(3);
        assertTrue(new AppDatabaseHelper(app).isImageFavouriteExists(shown));
        details.findViewById(R.id.img_edit_image).performClick();
        AppDriver.idleUntil(details::isFinishing);
        // The edit URL belongs to the picture now shown (love-idea-4, index 3), not the one that
        // opened the screen.
        assertEquals(IMG + "720720/love-idea-4/" + shown.hash + ".jpg", shadowOf(details).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void detailsDownloadDeleteSetAsAndShare() throws Exception {
        apps();
        MyIdeasListActivity activity = AppDriver.loveIdeasList();
        Activity details = tap(activity, item(activity.findViewById(R.id.list_my_ideas), 0, R.id.lay_my_ideas));
        // Entry 0's file, which every action below creates, reuses or deletes.
        File saved = saved("1591001", "love-idea-1");

        details.findViewById(R.id.img_download).performClick();
        assertDownloaded(saved);
        // Clicking download when the file already exists raises an AlertDialog, and its positive
        // button deletes the file once the looper has run.
        details.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!saved.exists());

        // With the file deleted, "set as" must save it again before starting the chooser.
        details.findViewById(R.id.img_set_image_as).performClick();
        Intent attach = next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(saved.exists());

        // The share dialog here picks the com.instagram.android target, and the caption check
        // mirrors the list's share.
        details.findViewById(R.id.img_share).performClick();
        assertEquals("com.instagram.android", shareVia(details, "com.instagram.android").getPackage());
        assertEquals(ShareHelper.getShareText(app), caption());
        details.findViewById(R.id.img_share_what_app).performClick();
        assertEquals("com.whatsapp", next(details).getPackage());
        // The com.instagram.android button sends the saved file as EXTRA_STREAM.
        details.findViewById(R.id.img_share_instagram).performClick();
        assertEquals(Uri.fromFile(saved), next(details).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsOpenedFromAPushShowThePushedPicture() throws Exception {
        AppDriver.launchHomeWithAppData();
        // icon_url carries the picture as JSON; its id and hash are what the details screen shows
        // and favours.
        String json = "{\"id\":\"1921005\",\"name\":\"life-quote-5\",\"hash\":\"ab12\",\"width\":\"720\",\"height\":\"720\"}";
        Bundle data = new Bundle();
        data.putString("title", "Idea");
        data.putString("message", "A new idea");
        data.putString("app_url", "https://play.google.com/store/apps/details?id=" + app.getPackageName());
        data.putString("icon_url", json);
        // The bundle travels as the start intent's extras, and the service runs one start command.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtras(data)).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AppDriver.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The intent saved inside the notification's PendingIntent, opened below as the details
        // screen would be from a tap.
        Intent push = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        Activity details = AppDriver.open(push);
        ImageView photo = details.findViewById(R.id.imgFullPhoto);
        AppDriver.idleUntil(() -> photo.getDrawable() != null);
        // A pushed picture has no edit button, since nothing waits for a result.
        assertEquals(View.GONE, details.findViewById(R.id.img_edit_image).getVisibility());
        details.findViewById(R.id.img_favourite).performClick();
        // Favouring stores the id taken from the JSON.
        assertEquals("1921005", new AppDatabaseHelper(app).getImageFavouriteIds().get(0));
    }

    // ---------------------------------------------------------------- the way there

    // The intent the screen starts next, once the background work behind it is done
    private static Intent next(Activity activity) throws InterruptedException {
        // A one-slot array because the lambda can't assign a local. getNextStartedActivity
        // consumes each intent it returns, so the first non-null one is kept and returned.
        Intent[] started = new Intent[1];
        AppDriver.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    // Picks an app in the "share via" dialog
    private static Intent shareVia(Activity activity, String packageName) throws InterruptedException {
        // The share dialog is built after work off the main thread, so the wait covers both the
        // dialog and its list.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps) != null);
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        // Each row's tag is an AppDetails, and every row whose package matches is clicked.
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View row = apps.findViewHolderForAdapterPosition(i).itemView;
            if (((AppDetails) row.getTag()).packagename.equals(packageName)) row.performClick();
        }
        // The started intent must target the chosen package.
        Intent shared = next(activity);
        assertEquals(packageName, shared.getPackage());
        return shared;
    }

    // The system chooser, WhatsApp and Instagram (installed: they have a launcher entry) and a photo app, all taking
    // pictures, the photo app also to set one as wallpaper
    private void apps() throws Exception {
        // Registered as "android" so the system chooser intent resolves; a null type keeps its
        // filter free of a data type.
        install("android", filter(Intent.ACTION_CHOOSER, Intent.CATEGORY_DEFAULT, null));
        install("com.example.photos", filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*"),
                filter(Intent.ACTION_ATTACH_DATA, Intent.CATEGORY_DEFAULT, "image/*"));
        for (String name : new String[]{"com.whatsapp", "com.instagram.android"}) {
            install(name, filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, "image/*"), filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        }
    }

    private void install(String packageName, IntentFilter... filters) throws Exception {
        // Each package gets a single activity named packageName + ".Main", and every filter passed
        // is added to it.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        for (IntentFilter filter : filters) packages.addIntentFilterForActivity(main, filter);
    }

    private static IntentFilter filter(String action, String category, String type) throws Exception {
        // A filter matches only intents that carry all of its categories and, when a type is set,
        // a matching MIME type.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (type != null) filter.addDataType(type);
        return filter;
    }

    private static File saved(String id, String name) {
        // Downloads go to a folder under public Pictures, each named from the picture's id and
        // name, e.g. "1591001" and "love-idea-1" give "..._1591001_love-idea-1.jpg".
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Studio/Status On My Photo_" + id + "_" + name + ".jpg");
    }

    // Waits for the "downloaded" message, then checks the file is a JPEG
    private void assertDownloaded(File file) throws Exception {
        AppDriver.idleUntil(() -> app.getString(R.string.msg_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        try (FileInputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    private String caption() {
        // The share flows copy their caption to the primary clip, and only its first item is read.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static float scale(ImageView view) {
        // The image matrix is 3x3, so there are 9 values; MSCALE_X is its horizontal scale, which
        // equals the fit factor before any zoom.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        // Four events at the view's centre, 60 ms apart (down, up, down, up at t, t+60, t+120,
        // t+180), are close enough for a double-tap gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // i % 2 alternates the two actions.
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i % 2], x, y, 0));
        }
    }
}

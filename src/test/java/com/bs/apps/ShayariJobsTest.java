/*
 * Walks the shayari screens in Robolectric: main categories, sub-categories, the paged list and
 * the details screen, including how chosen or edited text goes back up as a shayari_path result.
 * AppDriver.tap clicks a view and returns the activity it starts, and item picks a view inside a
 * list row. The helpers categories, subCategories and romanticList build the usual path of Home,
 * categories, the first category and its first sub-category. Tests switch offline with
 * AppDriver.offline to check that sub-categories and pages stored through AppDatabaseHelper are
 * read back. The loaded list lives in MyApplication, where the details screen steps through it.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bs.apps.AppDriver.item;
import static com.bs.apps.AppDriver.tap;
import static com.bs.apps.AppDriver.titles;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ShayariData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Jobs 16-19: the shayari categories, sub-categories, list and details (job 20, the custom-text keyboard: CustomKeyboardTest).
@RunWith(RobolectricTestRunner.class)
public class ShayariJobsTest {

    /**
     * The Robolectric application, used for strings, the database helper, the clipboard and the
     * package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoriesFromMetaDataOpenSubCategoriesFavouritesOrKeyboardAndRelayTheText() throws Exception {
        // Home is started with its app data, then the start button opens the main categories.
        Activity home = AppDriver.launchHomeWithAppData();
        Activity categories = tap(home, home.findViewById(R.id.img_lets_start));
        RecyclerView list = categories.findViewById(R.id.list_category);
        // Rows in order: 0 Love, 1 Life, 2 Favourite, 3 Add Text; the indexes below follow this
        // order.
        assertEquals("Love Life Favourite Add Text", titles(list));

        // Life opens sub-categories with its id, 2, as parent_id.
        Activity sub = tap(categories, item(list, 1, R.id.textTitle));
        assertEquals(MyShayariSubCategoryActivity.class, sub.getClass());
        assertEquals("2", sub.getIntent().getStringExtra("parent_id"));
        // Favourite opens the list directly, with the category id -999.
        assertEquals("-999", tap(categories, item(list, 2, R.id.textTitle)).getIntent().getStringExtra("category_id"));
        Activity keyboard = tap(categories, item(list, 3, R.id.textTitle));
        assertEquals(CustomKeyboardActivity.class, keyboard.getClass());

        // The keyboard's edit_text_path result is relayed as shayari_path, and the categories
        // screen finishes with it.
        shadowOf(categories).receiveResult(keyboard.getIntent(), Activity.RESULT_OK, new Intent().putExtra("edit_text_path", "Mera dil"));
        assertTrue(categories.isFinishing());
        assertEquals("Mera dil", shadowOf(categories).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void subCategoriesAreFetchedStoredAndReadBackOffline() throws Exception {
        Activity categories = categories();
        RecyclerView list = categories.findViewById(R.id.list_category);
        // Row 0 is Love; its sub-categories are fetched, shown and stored.
        Activity sub = tap(categories, item(list, 0, R.id.textTitle));
        RecyclerView subs = subCategories(sub);
        assertEquals("Romantic Sad", titles(subs));
        AppDriver.assertChecksCertificates(sub, "connection");
        // Both sub-categories are stored under parent 1, which is what lets the offline pass below
        // show them.
        assertEquals(2, new AppDatabaseHelper(app).getShayariCategories("1").size());

        AppDriver.offline();
        // Opened again offline, the same two titles come from storage.
        Activity again = tap(categories, item(list, 0, R.id.textTitle));
        RecyclerView stored = subCategories(again);
        assertEquals("Romantic Sad", titles(stored));
        // Sad, row 1, opens the list for category 12 under parent 1.
        Intent opened = tap(again, item(stored, 1, R.id.textTitle)).getIntent();
        assertEquals(MyShayariListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("category_id"));
        assertEquals("1", opened.getStringExtra("parent_id"));
    }

    @Test
    public void listPagesToTheEndWithoutRepeatsAndIsReadBackFromTheCacheWithItsFavourite() throws Exception {
        Activity categories = categories();
        ShayariData alsoSad = new ShayariData();
        alsoSad.story_id = "11003"; // the third Romantic shayari, already stored under Love > Sad too
        new AppDatabaseHelper(app).saveShayari(alsoSad, "12", "1");
        MyShayariListActivity activity = romanticList(categories);
        RecyclerView list = activity.findViewById(R.id.list_shayari);
        // Scrolling past the end asks for the next page; the list grows from the first 20 to 25.
        list.scrollBy(0, 100000);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 25);
        // A second scroll at the end must leave no load running, because there is nothing more to
        // fetch.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isLoadingMore());
        StringBuilder expected = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        // Expected ids 11001 to 11025, each once and in order, even though 11003 was stored under
        // Sad before the pages came in.
        for (int n = 1; n <= 25; n++) expected.append(11000 + n).append(' ');
        for (ShayariData one : ((MyApplication) app).getShayariList()) shown.append(one.story_id).append(' ');
        assertEquals(expected.toString(), shown.toString());
        AppDriver.assertChecksCertificates(activity, "httpClient");

        // Row 2 is 11003; after the tap it is the only lit heart.
        item(list, 2, R.id.img_favourite).performClick();
        assertEquals("11003", favourites(list));

        AppDriver.offline();
        // Offline, all 25 come back from the cache with the favourite still lit.
        RecyclerView cached = romanticList(categories).findViewById(R.id.list_shayari);
        assertEquals(25, cached.getAdapter().getItemCount());
        assertEquals("11003", favourites(cached));
        // The copy of 11003 stored under Sad is still the first row there, so caching Romantic
        // left the Sad rows as they were.
        assertEquals("11003", new AppDatabaseHelper(app).getShayaris("12", "1").get(0).story_id);
    }

    @Test
    public void aNextPageThatFailsAddsNothing() throws Exception {
        RecyclerView list = romanticList(categories()).findViewById(R.id.list_shayari);
        // The first page of 20 stays as it is when the next page fails.
        assertEquals(20, AppDriver.itemsAfterAFailedPage(list, "api/shayari_list"));
    }

    @Test
    public void listItemsShareCopyFavouriteEditAndOpenTheirDetails() throws Exception {
        Activity categories = categories();
        MyShayariListActivity activity = romanticList(categories);
        RecyclerView list = activity.findViewById(R.id.list_shayari);

        item(list, 0, R.id.img_share_whatup).performClick();
        // No app is installed yet for the first button, so only the install toast appears.
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        // List shares append " From:" and the app name on a new line to the text.
        assertEquals(romantic(1) + " From:\n" + ShareHelper.appName, shared(activity, R.id.img_share_whatup, list, "com.whatsapp"));
        // The plain share button gives no package, so shared expects a chooser wrapping the send
        // intent.
        assertEquals(romantic(1) + " From:\n" + ShareHelper.appName, shared(activity, R.id.img_share, list, null));

        // Copy puts only the shayari text, without the suffix.
        item(list, 0, R.id.img_copy_to_clipboard).performClick();
        assertEquals(romantic(1), clipboard());

        item(list, 0, R.id.img_favourite).performClick();
        // Favourite (row 2) lists the story just marked; the second tap on the heart removes it
        // again.
        RecyclerView favourites = (RecyclerView) tap(categories, item(categories.findViewById(R.id.list_category), 2, R.id.textTitle))
                .findViewById(R.id.list_shayari);
        AppDriver.idleUntil(() -> favourites.getAdapter().getItemCount() == 1);
        assertEquals(romantic(1), ((TextView) item(favourites, 0, R.id.txt_my_shayari)).getText().toString());
        item(list, 0, R.id.img_favourite).performClick();
        assertTrue(new AppDatabaseHelper(app).getShayariFavouriteIds().isEmpty());

        // Tapping a row opens the details screen at that row's position.
        Activity details = tap(activity, item(list, 1, R.id.lay_my_shayari));
        assertEquals(MyShayariDetailsActivity.class, details.getClass());
        assertEquals(1, details.getIntent().getIntExtra("status_position", -1));
        // Edit returns the row's text as shayari_path and finishes the list.
        item(list, 1, R.id.img_edit_shayari).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(romantic(2), shadowOf(activity).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void aShayariPickedWhileSelectingIsRelayedUpAsShayariPath() throws Exception {
        AppDriver.launchHomeWithAppData();
        // Opened with is_select, the screens relay a picked shayari upward instead of showing
        // details.
        Activity categories = AppDriver.open(new Intent(app, MyShayariMainCategoryActivity.class).putExtra("is_select", true));
        Activity sub = tap(categories, item(categories.findViewById(R.id.list_category), 0, R.id.textTitle));
        Activity list = tap(sub, item(subCategories(sub), 0, R.id.textTitle));
        RecyclerView shayari = list.findViewById(R.id.list_shayari);
        AppDriver.idleUntil(() -> shayari.getAdapter().getItemCount() == 20);

        // Row 4 is the fifth shayari, so romantic(5) is expected at the top.
        item(shayari, 4, R.id.lay_my_shayari).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picked = shadowOf(list).getResultIntent();
        assertTrue(list.isFinishing());
        // Results are passed up by hand, list to sub-categories to categories, because Robolectric
        // does not deliver them itself.
        shadowOf(sub).receiveResult(list.getIntent(), Activity.RESULT_OK, picked);
        shadowOf(categories).receiveResult(sub.getIntent(), Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        assertTrue(categories.isFinishing());
        assertEquals(romantic(5), shadowOf(categories).getResultIntent().getStringExtra("shayari_path"));
    }

    @Test
    public void detailsStepCopyFavouriteShareEditAndShowAPushedShayari() throws Exception {
        MyShayariListActivity activity = romanticList(categories());
        Activity details = tap(activity, item(activity.findViewById(R.id.list_shayari), 0, R.id.lay_my_shayari));
        TextView text = details.findViewById(R.id.txt_shayari);
        assertEquals(romantic(1), text.getText().toString());
        assertTrue(AppUtils.loadBooleanPref(app, "fb_mobile_level_achieved", false)); // the one-time event is logged
        // The details screen steps through the list held in MyApplication, here the page just
        // loaded.
        int size = ((MyApplication) app).getShayariList().size();
        // size presses of the left arrow: with size 20 the texts are 2 to 20, then 20 again, since
        // min keeps n within the list.
        for (int n = 2; n <= size + 1; n++) { // the left arrow steps to the next, and stays on the last
            details.findViewById(R.id.img_left_arrow).performClick();
            assertEquals(romantic(Math.min(n, size)), text.getText().toString());
        }
        // size presses back: with size 20 the texts are 19 down to 1, then 1 again, since max
        // keeps n at least 1.
        for (int n = size - 1; n >= 0; n--) { // the right arrow steps back, and stays on the first
            details.findViewById(R.id.img_right_arrow).performClick();
            assertEquals(romantic(Math.max(n, 1)), text.getText().toString());
        }

        details.findViewById(R.id.img_copy_to_clipboard).performClick();
        assertEquals(romantic(1), clipboard());
        details.findViewById(R.id.img_favourite).performClick();
        // Favouriting on details stores only the id shown.
        assertEquals("[11001]", new AppDatabaseHelper(app).getShayariFavouriteIds().toString());

        // The details screen words its caption differently from the list: a new line, then " From
        // : " and the app name.
        String caption = romantic(1) + "\n From : " + ShareHelper.appName;
        assertEquals(caption, shared(details, R.id.img_share, null, null));
        install("com.whatsapp");
        install("com.instagram.android");
        assertEquals(caption, shared(details, R.id.img_share_whatup, null, "com.whatsapp"));
        assertEquals(caption, shared(details, R.id.img_share_instagram, null, "com.instagram.android"));

        details.findViewById(R.id.img_edit_shayari).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        // Edit on details returns the shown text as shayari_path.
        assertEquals(romantic(1), shadowOf(details).getResultIntent().getStringExtra("shayari_path"));

        // the intent a push names (MyFirebaseMessagingService), while the list above is still in memory
        Activity pushed = AppDriver.open(new Intent(app, MyShayariDetailsActivity.class).putExtra("notify_open", "notify_open")
                .putExtra("shayari_data", "{\"story_id\":\"12003\",\"title\":\"Yaadon ki baarish\"}"));
        // A pushed shayari is shown from the JSON in shayari_data rather than from the list in
        // memory.
        assertEquals("Yaadon ki baarish", ((TextView) pushed.findViewById(R.id.txt_shayari)).getText().toString());
    }

    @Test
    public void withoutNetworkAListNotCachedSaysTheConnectionIsMissing() throws Exception {
        Activity categories = categories();
        Activity sub = tap(categories, item(categories.findViewById(R.id.list_category), 0, R.id.textTitle));
        RecyclerView subs = subCategories(sub);
        // Sub-categories were loaded online, but Sad's list was never fetched, so it has no stored
        // copy.
        AppDriver.offline();
        Activity list = tap(sub, item(subs, 1, R.id.textTitle));
        // The wait needs both a dialog and its message view, since other dialogs may show first.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_connection_not_available), message.getText().toString());
        // Nothing is listed when no copy is stored.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.list_shayari)).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- the way there

    // The home screen once the start has fetched the app data, with the storage permission granted
    private Activity categories() throws Exception {
        Activity home = AppDriver.launchHomeWithAppData();
        // Tapping the start button returns the categories screen.
        return tap(home, home.findViewById(R.id.img_lets_start));
    }

    private static RecyclerView subCategories(Activity sub) throws InterruptedException {
        RecyclerView list = sub.findViewById(R.id.list_category);
        // Both Love sub-categories must be in the adapter, fetched or read back, before a row can
        // be tapped.
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    // Love > Romantic: the first page of category 11, or all that is cached
    private static MyShayariListActivity romanticList(Activity categories) throws Exception {
        // Row 0 twice: Love, then Romantic.
        Activity sub = tap(categories, item(categories.findViewById(R.id.list_category), 0, R.id.textTitle));
        Activity list = tap(sub, item(subCategories(sub), 0, R.id.textTitle));
        RecyclerView shayari = list.findViewById(R.id.list_shayari);
        // At least 20, because a cached list may hold all 25.
        AppDriver.idleUntil(() -> shayari.getAdapter().getItemCount() >= 20);
        return (MyShayariListActivity) list;
    }

    // The text of the n-th Romantic shayari as the screens show it
    private static String romantic(int n) {
        // The same line with the number n in brackets is expected for each Romantic shayari.
        return "Tere bina har pal adhoora lagta hai,\ntu saath ho to har lamha poora lagta hai. (" + n + ")";
    }

    // The ids of the shayari whose heart is lit
    private static String favourites(RecyclerView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ImageView heart = (ImageView) item(list, i, R.id.img_favourite);
            // A heart is lit when its drawable was created from the active favourite icon; its tag
            // holds the row's ShayariData.
            if (shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ico_ideas_favourites_active) {
                // Ids are joined with single spaces, with none in front.
                ids.append(ids.length() > 0 ? " " : "").append(((ShayariData) heart.getTag()).story_id);
            }
        }
        return ids.toString();
    }

    // Clicks a share button (of the list's first item, or of the screen) and returns the text the app it opens receives
    private String shared(Activity activity, int button, RecyclerView list, String packageName) {
        (list != null ? item(list, 0, button) : activity.findViewById(button)).performClick();
        // The share click may post its work, so the looper is drained before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no package a chooser is expected and the send intent is inside it; otherwise the
        // started intent is the send itself, aimed at that package.
        Intent send = packageName == null ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(packageName == null ? Intent.ACTION_CHOOSER : Intent.ACTION_SEND, started.getAction());
        assertEquals(packageName, started.getPackage());
        // Every share must carry the app name as its subject.
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private String clipboard() {
        // Expects something to have been copied; otherwise the chained calls throw and the test
        // fails.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    // An app with a launcher entry counts as installed
    private void install(String packageName) throws Exception {
        // Only a launcher entry is added, with no share filter; the share buttons treat that as
        // installed.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}

/*
 * Exercises the picture pickers under Robolectric with native graphics, so loaded thumbnails hold
 * real bitmaps. For each picker, pick() waits for the first category's entries, checks its three
 * cached paths, switches to "Default", clicks the chosen entry and returns its tag, which
 * assertResult compares with the picker's result extra. The "+" flows go through
 * pickOwnPhotoAndCrop and passThrough: the tool a picker starts is opened, completed with its done
 * button, and its result is handed back to the picker. Before each test a fresh home screen with
 * app data is launched, and setNetwork toggles the shadow connectivity state.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

// Picker jobs 38-43: each picker opened by the home screen's button or with the intent the editor starts it with
// (no extras), its first category's pictures fetched from the backend stand-in (and cached), its "Default" category
// listing the meta-data pictures, and the extra it returns.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerJobsTest {

    /**
     * Used as the context for picker intents, strings and the cache directory.
     */
    private Activity home;
    /**
     * The original mobile NetworkInfo, kept so it can be restored after setNetwork(false) has
     * nulled it in the shadow.
     */
    private NetworkInfo mobile;

    @Before
    public void appData() throws Exception {
        home = AppDriver.launchHomeWithAppData();
    }

    @Test
    public void shayariGalleryFromHomeReturnsPictureThatOpensEditor() throws Exception {
        // Home's button starts the gallery, and the gallery's result handed back to home makes it
        // start MainActivity with the picked path as crop_path.
        home.findViewById(R.id.img_backgrounds).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        Activity gallery = AppDriver.open(request);
        String picked = pick(gallery, R.id.list_shayari_gallery, "601", "quote_1");
        assertResult(gallery, "shayari_gallery_path", picked);
        AppDriver.assertChecksCertificates(gallery, "downloadRequest");
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getStringExtra("crop_path"));
    }

    @Test
    public void shayariGalleryPlusCropsOwnPhoto() throws Exception {
        Activity gallery = AppDriver.open(new Intent(home, ShayariGalleryActivity.class));
        File own = ownPhoto();
        // a pick whose crop is left, then one whose picture can't be read: nothing is cropped, not the first photo
        gallery.findViewById(R.id.img_add_phoho).performClick();
        // The first pick's result starts the crop, which the next line cancels.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        gallery.findViewById(R.id.img_add_phoho).performClick();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The unreadable content URI starts nothing, and the earlier photo is not cropped again.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        Intent crop = pickOwnPhotoAndCrop(gallery, own);
        assertResult(gallery, "crop_path", crop.getStringExtra("crop_path"));
        // image_path is the picked file's own path, next to the cropped one.
        assertEquals(own.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void backgroundReturnsPicture() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, BackgroundActivity.class));
        assertResult(picker, "background_path", pick(picker, R.id.list_background, "101", "plain_1"));
        AppDriver.assertChecksCertificates(picker, "httpClient");
    }

    // Turned sideways the list is lower than wide: each square entry, as high as the list, holds its whole picture
    @Test
    @Config(qualifiers = "land")
    public void backgroundEntriesHoldTheirPictureInLandscape() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, BackgroundActivity.class));
        // "_1_" matches the first category's first picture, which must have a loaded bitmap before
        // sizes are read.
        View entry = waitForPictures(picker, R.id.list_background, "_1_");
        assertEquals(picker.findViewById(R.id.list_background).getHeight(), entry.getWidth());
        // The picture fills the entry's width inside its padding.
        assertEquals(entry.getWidth() - entry.getPaddingLeft() - entry.getPaddingRight(), entry.findViewById(R.id.img_texture).getWidth());
    }

    @Test
    public void borderOffersNoBorderFirst() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, BorderActivity.class));
        // The border and texture Default lists also hold an asset entry, which is picked here.
        assertResult(picker, "border_path", pick(picker, R.id.list_border, "201", "assets://border_00.png"));
        AppDriver.assertChecksCertificates(picker, "httpClient");
    }

    @Test
    public void stickerReturnsPicture() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, StickerActivity.class));
        assertResult(picker, "sticker_path", pick(picker, R.id.list_sticker, "301", "smile_1"));
        AppDriver.assertChecksCertificates(picker, "httpClient");
    }

    @Test
    public void stickerPlusReturnsErasedPng() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, StickerActivity.class));
        assertErasedResult(picker, "sticker_path");
    }

    @Test
    public void tattooReturnsPicture() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, TattoosActivity.class));
        assertResult(picker, "tattoos_path", pick(picker, R.id.list_tattoos, "401", "tribal_1"));
        AppDriver.assertChecksCertificates(picker, "httpRequest");
    }

    @Test
    public void tattooPlusReturnsErasedPng() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, TattoosActivity.class));
        assertErasedResult(picker, "tattoos_path");
    }

    @Test
    public void textureOffersPlainFirst() throws Exception {
        Activity picker = AppDriver.open(new Intent(home, TextureActivity.class));
        assertResult(picker, "texture_path", pick(picker, R.id.list_texture, "501", "assets://border_00.png"));
        AppDriver.assertChecksCertificates(picker, "downloader");
    }

    // Without network the first category can't be fetched: the picker warns and stays open; once fetched, a second
    // visit without network lists the cached pictures.
    @Test
    public void categoryFetchWithoutNetworkWarnsThenCacheServes() throws Exception {
        setNetwork(false);
        Activity offline = AppDriver.open(new Intent(home, BackgroundActivity.class));
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.msg_connection_not_available), message.getText().toString());
        // The list stays empty and the picker stays open, so the user can retry.
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.list_background)).getAdapter().getItemCount());
        assertFalse(offline.isFinishing());

        setNetwork(true);
        // Opened online, the picker caches the first category; opened offline next, it shows the
        // cached pictures.
        waitForPictures(AppDriver.open(new Intent(home, BackgroundActivity.class)), R.id.list_background, "nature_1");
        setNetwork(false);
        waitForPictures(AppDriver.open(new Intent(home, BackgroundActivity.class)), R.id.list_background, "nature_1");
    }

    // A category download that fails (the server failing its folder list) after the first category's succeeded:
    // nothing is stored under the failed category.
    @Test
    public void failedCategoryDownloadStoresNothing() throws Exception {
        // Columns: picker class, list id, the name of its HTTP client field, the label of its
        // second category, and that category's id.
        Object[][] pickers = {{BackgroundActivity.class, R.id.list_background, "httpClient", "Sky", "102"},
                {BorderActivity.class, R.id.list_border, "httpClient", "Party", "202"},
                {StickerActivity.class, R.id.list_sticker, "httpClient", "Festival", "302"},
                {TattoosActivity.class, R.id.list_tattoos, "httpRequest", "Name", "402"},
                {TextureActivity.class, R.id.list_texture, "downloader", "Metal", "502"}};
        for (Object[] p : pickers) {
            Activity picker = AppDriver.open(new Intent(home, (Class<?>) p[0]));
            waitForPictures(picker, (int) p[1], "_1_");
            // The current client is captured so the wait below can tell when the category click
            // has replaced it.
            AsyncHttpClient first = ReflectionHelpers.getField(picker, (String) p[2]);
            // Makes the folder-list request fail only while the second category is fetched;
            // finally clears it, so later pickers and tests see a working server.
            System.setProperty("backend.fail", "api/dir_list");
            try {
                find(picker.getWindow().getDecorView(), v -> v instanceof TextView && p[3].equals(((TextView) v).getText().toString())).performClick();
                // Waits until the field holds a new client whose thread pool has finished at least
                // one task, meaning the failing request ran.
                AppDriver.idleUntil(() -> ReflectionHelpers.getField(picker, (String) p[2]) != first && ((ThreadPoolExecutor)
                        ((AsyncHttpClient) ReflectionHelpers.getField(picker, (String) p[2])).getThreadPool()).getCompletedTaskCount() > 0);
                AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                System.clearProperty("backend.fail");
            }
            // The category label doubles as the failure message.
            assertEquals(p[3].toString(), 0, new AppDatabaseHelper(picker).getDirectoryWallPaths((String) p[4]).size());
        }
    }

    // The first category's three pictures come from the backend and are cached under its id; "Default" then lists the
    // meta-data pictures; clicking the one named `choice` picks it.
    private static String pick(Activity picker, int listId, String categoryId, String choice) throws Exception {
        RecyclerView list = picker.findViewById(listId);
        waitForPictures(picker, listId, "_1_");
        List<String> cached = new AppDatabaseHelper(picker).getDirectoryWallPaths(categoryId);
        assertEquals(3, cached.size());
        // The first entry with a string tag shows the first cached path, so the list follows cache
        // order.
        assertEquals(cached.get(0), find(list, v -> v.getTag() instanceof String).getTag());
        find(picker.getWindow().getDecorView(), v -> v instanceof TextView && "Default".equals(((TextView) v).getText().toString())).performClick();
        View entry = waitForPictures(picker, listId, choice);
        // Default lists the two meta-data pictures, plus one asset entry when the choice is an
        // asset (border, texture), giving 3.
        assertEquals(choice.startsWith("assets") ? 3 : 2, list.getAdapter().getItemCount());
        entry.performClick();
        AppDriver.idleUntil(picker::isFinishing);
        // The tag is the picture's path, which the picker returns.
        return (String) entry.getTag();
    }

    // Waits for the list entry whose path contains `part` to show its loaded picture.
    private static View waitForPictures(Activity picker, int listId, String part) throws InterruptedException {
        View[] found = new View[1];
        // An entry matches when its string tag contains `part` and a descendant ImageView holds a
        // BitmapDrawable with a bitmap; the array receives the match from inside the lambda.
        AppDriver.idleUntil(() -> (found[0] = find(picker.findViewById(listId), v -> v.getTag() instanceof String && ((String) v.getTag()).contains(part)
                && find(v, i -> i instanceof ImageView && ((ImageView) i).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) i).getDrawable()).getBitmap() != null) != null)) != null);
        return found[0];
    }

    private static View find(View view, Predicate<View> test) {
        // Depth-first and pre-order: the view itself is tested before its children, the first
        // match wins, and null means no match in the subtree.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertResult(Activity picker, String key, String value) {
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(value, shadowOf(picker).getResultIntent().getStringExtra(key));
    }

    // "+": the system picker answers with a PNG the test wrote; CropActivity is passed through (done) and its result
    // handed back.
    private static Intent pickOwnPhotoAndCrop(Activity picker, File photo) throws Exception {
        picker.findViewById(R.id.img_add_phoho).performClick();
        Intent system = shadowOf(picker).getNextStartedActivity();
        // The "+" button must ask the system for content before the PNG is handed back.
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return passThrough(picker, R.id.crop_image_view, R.id.img_crop_done);
    }

    // Opens the tool the picker started, waits for its picture to load, clicks done and hands its result back.
    private static Intent passThrough(Activity picker, int pictureId, int doneId) throws Exception {
        Intent request = shadowOf(picker).getNextStartedActivity();
        Activity tool = AppDriver.open(request);
        View picture = tool.findViewById(pictureId);
        // Crop shows an ImageView, while the eraser's picture area is a ViewGroup that counts as
        // loaded once it has children.
        AppDriver.idleUntil(() -> picture instanceof ImageView ? ((ImageView) picture).getDrawable() != null : ((ViewGroup) picture).getChildCount() > 0);
        tool.findViewById(doneId).performClick();
        AppDriver.idleUntil(tool::isFinishing);
        Intent result = shadowOf(tool).getResultIntent();
        // The tool's result is returned to the picker as the answer to the request that started
        // it.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, result);
        AppDriver.idleUntil(() -> true);
        return result;
    }

    // "+" then crop then eraser (apply): the picker returns "file:///" + the erased PNG.
    private void assertErasedResult(Activity picker, String key) throws Exception {
        // After the crop, the picker starts the eraser, whose apply button yields erase_path.
        pickOwnPhotoAndCrop(picker, ownPhoto());
        String erased = passThrough(picker, R.id.main_rel, R.id.img_applay).getStringExtra("erase_path");
        assertTrue(erased.endsWith(".png") && new File(erased).exists());
        assertResult(picker, key, "file:///" + erased);
    }

    private File ownPhoto() throws Exception {
        // A 120x90 solid blue PNG, overwritten in the cache directory on each call.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(home.getCacheDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mobile == null) {
            mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        // Both the active network and the mobile entry are cleared or restored together, so either
        // kind of connectivity check sees the same state.
        shadowOf(manager).setActiveNetworkInfo(on ? mobile : null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on ? mobile : null);
    }
}

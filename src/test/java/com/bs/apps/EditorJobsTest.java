/*
 * Opens MainActivity, the editor, directly with the extras SplashActivity would send, and checks
 * what each tool does to the background image, the layer container and the frame. Pickers are not
 * run. started clicks a tool and checks which activity and request code the editor asks for, and
 * answer feeds a RESULT_OK intent back, as the picker would reply. Remote pictures come from the
 * local backend on port 18080 under /files/; the test checks their sizes against the sizes written
 * in their names.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.snapTextView.SnapTextView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.flask.colorpicker.ColorPickerView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.StickerView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.TextEntityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

// Editor jobs 25-33, 37 (MainActivity opened as SplashActivity opens it; pickers answer as they answer).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {
    /**
     * Base URL of the backend's file tree; each test that loads from it calls
     * AppDriver.startBackend first.
     */
    static final String FILES = "http://127.0.0.1:18080/files/";

    @Test
    public void opensOnPhotoFileOrUrlOrDefaultDrawableWithText() throws Exception {
        String file = photo("photo.png", Color.RED);
        // Image and crop path both name the same local red PNG, so background pixel (1, 1) must be
        // red.
        assertEquals(Color.RED, background(open(file, file)).getPixel(1, 1));
        AppDriver.startBackend();
        String url = FILES + "background/sky_1_480x800.png";
        Bitmap remote = background(open(url, url));
        // Only the aspect ratio, 480/800 = 0.6 within 0.01, is compared, so any scaling of the
        // loaded picture still passes.
        assertEquals(480f / 800, (float) remote.getWidth() / remote.getHeight(), 0.01f);

        // Without image extras the editor shows the default_bg drawable as a square background and
        // turns text_path into one text layer.
        MainActivity main = open(new Intent().putExtra("text_path", "Hello"));
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 1);
        assertEquals("Hello", ((TextEntityView) layers(main).getChildAt(0)).getText().toString());
        Bitmap drawable = ((BitmapDrawable) main.getDrawable(R.drawable.default_bg)).getBitmap();
        assertEquals(drawable.getPixel(1, 1), background(main).getPixel(1, 1));
        assertEquals(background(main).getWidth(), background(main).getHeight());
    }

    @Test
    public void addsTextFromShayariPickerAndSnapTextFromKeyboard() throws Exception {
        MainActivity main = open(new Intent());
        // The shayari picker must be asked to run in select mode, with is_select set to true, and
        // request code 888.
        IntentForResult picker = started(main, R.id.img_add_text, MyShayariMainCategoryActivity.class, 888);
        assertTrue(picker.intent.getBooleanExtra("is_select", false));
        answer(main, picker, new Intent().putExtra("shayari_path", "Dil se"));
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 1);
        TextEntityView text = (TextEntityView) layers(main).getChildAt(0);
        assertEquals("Dil se", text.getText().toString());
        // A drag of (30, 40) must move the text layer by the same amount, within half a pixel.
        drag(text, 30, 40);
        assertEquals(30f, text.getTranslationX(), 0.5f);
        assertEquals(40f, text.getTranslationY(), 0.5f);

        // Called only for its wait: it returns once the background holds a bitmap.
        background(main);
        IntentForResult keyboard = started(main, R.id.img_main_photo_snap_text, CustomKeyboardActivity.class, 555);
        // A first snap text opens the keyboard with empty text.
        assertEquals("", keyboard.intent.getStringExtra("editor_text_arg"));
        answer(main, keyboard, new Intent().putExtra("edit_text_path", "Snap!"));
        SnapTextView snap = main.findViewById(R.id.drag_snap_txt_view);
        assertEquals(View.VISIBLE, snap.getVisibility());
        assertEquals("Snap!", snap.textView.getText().toString());
        // the new banner lies inside the picture, about its middle
        View frame = main.findViewById(R.id.frm_main);
        assertEquals(frame.getHeight(), snap.getHeight());
        assertTrue(snap.textView.getTop() >= 0 && snap.textView.getBottom() <= snap.getHeight());
        // The allowed distance from the middle is a tenth of the banner's height, e.g. 80 px for
        // an 800 px banner.
        assertEquals(snap.getHeight() / 2f, (snap.textView.getTop() + snap.textView.getBottom()) / 2f, snap.getHeight() / 10f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        // a touch beside the banner leaves it the one the next snap text goes to
        drag(snap, 0, 0);
        answer(main, started(main, R.id.img_main_photo_snap_text, CustomKeyboardActivity.class, 555), new Intent().putExtra("edit_text_path", "Again"));
        assertEquals("Again", ((TextView) snap.getChildAt(0)).getText().toString());
    }

    @Test
    public void addsStickerTattooBorderBackgroundAndSolidColour() throws Exception {
        AppDriver.startBackend();
        String file = photo("photo.png", Color.BLUE);
        MainActivity main = open(file, file);
        Bitmap photo = background(main);
        IntentForResult sticker = started(main, R.id.img_add_sticker, StickerActivity.class, 311);
        answer(main, sticker, new Intent().putExtra("sticker_path", FILES + "stickers/love_1_128x128.png"));
        IntentForResult tattoo = started(main, R.id.img_add_tattoos, TattoosActivity.class, 316);
        answer(main, tattoo, new Intent().putExtra("tattoos_path", FILES + "tattoos/arm_1_128x128.png"));
        // Both the sticker and the tattoo become layers; child 1, the tattoo, must hold the full
        // 128 px wide bitmap.
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 2);
        assertEquals(128, ((BitmapDrawable) ((StickerView) layers(main).getChildAt(1)).getDrawable()).getBitmap().getWidth());

        IntentForResult border = started(main, R.id.img_add_border, BorderActivity.class, 312);
        answer(main, border, new Intent().putExtra("border_path", FILES + "border/classic_1_480x480.png"));
        FrameLayout frame = main.findViewById(R.id.frm_main);
        // The border is shown as the frame's foreground drawable rather than as a layer.
        AppDriver.idleUntil(() -> frame.getForeground() instanceof BitmapDrawable);

        IntentForResult bg = started(main, R.id.img_add_bg_background, BackgroundActivity.class, 313);
        // The background picker receives the current photo path as crop_path, and its first entry
        // is that photo.
        assertEquals(file, bg.intent.getStringExtra("crop_path"));
        answer(main, bg, new Intent().putExtra("background_path", FILES + "background/nature_1_480x800.png"));
        // Reference inequality: the wait ends as soon as a different Bitmap object is shown.
        AppDriver.idleUntil(() -> background(main) != photo);
        assertNotEquals(Color.BLUE, background(main).getPixel(1, 1));
        bg = started(main, R.id.img_add_bg_background, BackgroundActivity.class, 313);
        // The picker is actually opened from the editor's intent. Tapping entry 0 sets its result,
        // which is fed back and must restore the blue photo.
        Activity picker = AppDriver.open(bg.intent); // its first entry: the editor's own photo
        Bitmap remote = background(main);
        AppDriver.item(picker.findViewById(R.id.list_background), 0, R.id.lay_texture).performClick();
        answer(main, bg, shadowOf(picker).getResultIntent());
        AppDriver.idleUntil(() -> background(main) != remote);
        assertEquals(Color.BLUE, background(main).getPixel(1, 1));

        main.findViewById(R.id.img_add_bg_color).performClick();
        int colour = pickColour();
        Bitmap before = background(main);
        AppDriver.idleUntil(() -> background(main) != before);
        // The solid colour fills a square bitmap, sampled at (5, 5), and must equal the colour the
        // wheel reported.
        assertEquals(colour, background(main).getPixel(5, 5));
        assertEquals(background(main).getWidth(), background(main).getHeight());
    }

    @Test
    public void replacesPhotoThroughPickerAndCropOrShayariGallery() throws Exception {
        grantStorage();
        MainActivity main = open(new Intent());
        Bitmap first = background(main);
        // A null screen skips the component check, because the photo picker is an implicit
        // ACTION_GET_CONTENT intent; code 292.
        IntentForResult picker = started(main, R.id.img_add_phoho, null, 292);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        String picked = photo("picked.png", Color.GREEN);
        answer(main, picker, new Intent().setData(Uri.fromFile(new File(picked))));
        // The picker's answer alone makes the editor start the crop screen, so no button is
        // clicked (0); the crop screen receives the picked path as image_uri.
        IntentForResult crop = started(main, 0, CropActivity.class, 393);
        assertEquals(picked, crop.intent.getStringExtra("image_uri"));
        String cropped = photo("cropped_1.png", Color.YELLOW);
        answer(main, crop, new Intent().putExtra("image_path", picked).putExtra("crop_path", cropped));
        AppDriver.idleUntil(() -> background(main) != first);
        assertEquals(Color.YELLOW, background(main).getPixel(1, 1));

        AppDriver.startBackend();
        // Home is launched and the wait lasts until the backend's app data is stored under
        // meta_data. Afterwards the same photo button starts ShayariGalleryActivity with code 315,
        // passing the cropped photo as crop_path.
        Activity home = AppDriver.launchHome();
        AppDriver.idleUntil(() -> !com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils.loadStringPref(home, "meta_data", "").isEmpty());
        IntentForResult gallery = started(main, R.id.img_add_phoho, ShayariGalleryActivity.class, 315);
        assertEquals(cropped, gallery.intent.getStringExtra("crop_path"));
        Bitmap yellow = background(main);
        answer(main, gallery, new Intent().putExtra("shayari_gallery_path", FILES + "shayari_gallery/quote_1_480x480.png"));
        AppDriver.idleUntil(() -> background(main) != yellow);
        assertNotEquals(Color.YELLOW, background(main).getPixel(1, 1));
    }

    @Test
    public void replacingPhotoAsksStorageFirstAndTellsOfAMissingPickedFile() throws Exception {
        MainActivity main = open(new Intent());
        main.findViewById(R.id.img_add_phoho).performClick();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission request is itself a started-for-result intent. Reading it here consumes
        // it, so it is not taken for the picker later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Both permissions denied (-1 is PERMISSION_DENIED) must start no picker.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        grantStorage();
        // Granted (0) after storage really is granted, so the picker must now start with code 292.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        IntentForResult picker = started(main, 0, null, 292);
        // A picked file that does not exist must start no crop screen and show the
        // not-in-memory-card toast.
        answer(main, picker, new Intent().setData(Uri.fromFile(new File("/no/such/picture.png"))));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers, EditorLayersTest uses them too

    static MainActivity open(String imagePath, String cropPath) {
        return open(new Intent().putExtra("image_path", imagePath).putExtra("crop_path", cropPath));
    }

    // As SplashActivity opens the editor (startActivityForResult 9824)
    static MainActivity open(Intent extras) {
        // Sets the component on the caller's own intent, so the intent passed in is changed; setup
        // runs create, start and resume.
        extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, extras).setup().get();
    }

    static String photo(String name, int color) throws Exception {
        // A solid-colour 200x100 PNG in the app's files folder. Its absolute path is returned,
        // ready to pass as image or crop path.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits until img_bg shows a BitmapDrawable and returns its bitmap. InterruptedException is
     * wrapped so that the lambdas passed to idleUntil can call this without declaring it.
     */
    static Bitmap background(MainActivity main) {
        ImageView bg = main.findViewById(R.id.img_bg);
        try {
            AppDriver.idleUntil(() -> bg.getDrawable() instanceof BitmapDrawable);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    static ViewGroup layers(MainActivity main) {
        return main.findViewById(R.id.main_sticker_view);
    }

    // Clicks the button (0: none) and returns the screen the editor then starts for a result
    static IntentForResult started(MainActivity main, int button, Class<?> screen, int requestCode) throws Exception {
        // 0 means no click, for a start that an earlier result has already triggered.
        if (button != 0) {
            main.findViewById(button).performClick();
        }
        // An always-true condition still idles the main looper once, so work the click posted has
        // run.
        AppDriver.idleUntil(() -> true);
        // Takes the next queued start, so every call consumes one; the request code must match in
        // all cases, and the class name only when a screen is given.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (screen != null) {
            assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        }
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    static void answer(MainActivity main, IntentForResult started, Intent data) throws Exception {
        // Delivers RESULT_OK and the data as the reply to that started intent, which reaches the
        // editor's result handling, then runs the looper.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        AppDriver.idleUntil(() -> true);
    }

    // Touches the wheel of the colour dialog just opened near its right edge, presses OK; returns the colour touched
    static int pickColour() throws Exception {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The wheel is the first child of the dialog's custom content, and layout is awaited
        // because a zero width would put the touch at (0, 0).
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        AppDriver.idleUntil(() -> wheel.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at 80 % of the width and 60 % of the height, e.g. (240, 180) on a
            // 300x300 wheel.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.6f, 0));
        }
        // Read before OK, so the colour returned is the one the wheel selected.
        int colour = ((ColorPickerView) wheel).getColor();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> true);
        return colour;
    }

    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at (10, 10), then move and up at (10 + dx, 10 + dy), 10 ms apart, in the view's own
        // coordinates; (0, 0) makes a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    static Bitmap draw(View view) {
        // Uses the laid-out size; for a view not yet laid out the size is zero and createBitmap
        // throws IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}

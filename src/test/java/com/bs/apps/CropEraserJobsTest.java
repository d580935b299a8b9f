/*
 * Exercises the crop and eraser screens on generated PNGs whose left half is red and right half
 * blue, so orientation and erased areas can be told by pixel colour. A Robolectric shadow of
 * MediaScannerConnection answers scans at once, with a null uri for files in a folder holding
 * .nomedia, which lets one test drive the crop screen's load failure. Storage is granted before
 * each test. Both screens are opened with an image_uri extra, and their results are read from the
 * intent they finish with. The eraser is driven by synthetic touch events with the window redrawn
 * between them.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.isseiaoki.simplecropview.CropImageView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.erase.EraserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// Jobs 44-45: cropping a picked photo and cutting out a sticker, on a picture the test writes (red left half, blue right half).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CropEraserJobsTest.Scanner.class)
public class CropEraserJobsTest {

    // The media scanner answers with the file's uri, as the system's does once the file is indexed (none in a .nomedia folder).
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Calls the listener synchronously, once per path, on the caller's thread; a null listener
         * means nothing is reported. Example: DCIM/hidden/photo.png with DCIM/hidden/.nomedia
         * present is answered with a null uri, and any other path with its file uri.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                if (done != null) done.onScanCompleted(path, new File(new File(path).getParentFile(), ".nomedia").exists() ? null : Uri.fromFile(new File(path)));
            }
        }
    }

    /**
     * Each test method runs on a new instance of this class, so this is the application of the
     * current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Granted before every test so the screens' storage checks pass; the crop-without-storage
        // test denies write again after opening its screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Blue fills the whole bitmap, then red fills the clip x in [0, w/2), so for 240x180 columns
     * 0-119 are red and 120-239 are blue. Missing parent folders are created and the PNG is
     * written losslessly; the same File is returned.
     */
    static File picture(File file, int w, int h) throws Exception {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Decodes the whole file at full size; BitmapFactory returns null when the bytes are not an
     * image.
     */
    static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The float cast keeps 240/180 at about 1.333 instead of the integer 1.
     */
    private static float ratio(Bitmap bm) {
        return bm.getWidth() / (float) bm.getHeight();
    }

    /**
     * Selects each aspect-ratio button in turn and compares the frame's output ratio, checks
     * rotation by where the red half ends up, then expects Done to write a PNG and return both
     * paths.
     */
    @Test
    public void cropEachRatioAndRotationThenDoneWritesThePng() throws Exception {
        File photo = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.png"), 240, 180);
        Activity crop = AppDriver.open(new Intent(app, CropActivity.class).putExtra("image_uri", photo.getPath()));
        CropImageView view = crop.findViewById(R.id.crop_image_view);
        // Waits until getCroppedBitmap returns a bitmap, meaning the photo has loaded, before any
        // ratio button is pressed.
        AppDriver.idleUntil(() -> view.getCroppedBitmap() != null);
        int[] ids = {R.id.lay_crop_11, R.id.lay_crop_4_3, R.id.lay_crop_3_4, R.id.lay_crop_16_9, R.id.lay_crop_9_16};
        // Parallel to ids: ratios[i] is the width over height expected after clicking ids[i], e.g.
        // 16/9f is about 1.778, compared within 0.02.
        float[] ratios = {1, 4 / 3f, 3 / 4f, 16 / 9f, 9 / 16f};
        for (int i = 0; i < ids.length; i++) {
            crop.findViewById(ids[i]).performClick();
            assertEquals(ratios[i], ratio(view.getCroppedBitmap()), 0.02);
        }
        crop.findViewById(R.id.lay_crop_16_9).performClick();
        crop.findViewById(R.id.img_rotate_clockwise).performClick();
        Bitmap turned = view.getCroppedBitmap();
        // After one clockwise quarter turn the 240x180 picture is 180x240, and the 16:9 frame
        // spans its full 180 px width.
        assertEquals(180, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(90, 0)); // the left (red) half turned to the top
        // Two counter-clockwise turns after the clockwise one give a net quarter turn
        // counter-clockwise, which moves the red left half to the bottom row, checked at column
        // 90.
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        assertEquals(Color.RED, view.getCroppedBitmap().getPixel(90, view.getCroppedBitmap().getHeight() - 1));

        crop.findViewById(R.id.img_crop_done).performClick();
        // Done completes asynchronously, so the result is read only once the activity is
        // finishing.
        AppDriver.idleUntil(crop::isFinishing);
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(photo.getPath(), result.getStringExtra("image_path"));
        // crop_path names the written PNG, which keeps the 180 px width and the 16:9 ratio of the
        // last frame and rotation.
        Bitmap saved = decode(result.getStringExtra("crop_path"));
        assertEquals(180, saved.getWidth());
        assertEquals(16 / 9f, ratio(saved), 0.02);
    }

    /**
     * A content uri that the test never stores and a file the scanner reports as unindexed must
     * each end with the progress dialog dismissed and the load-failure toast shown.
     */
    @Test
    public void cropTellsOfAPictureItCannotLoadAndClosesItsSpinner() throws Exception {
        File unindexed = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "hidden/photo.png"), 240, 180);
        new File(unindexed.getParentFile(), ".nomedia").createNewFile();
        // The first path is a media-store uri with no row behind it; the second lies beside a
        // .nomedia file, so the Scanner shadow answers it with null.
        for (String path : new String[]{"content://media/external/images/media/7", unindexed.getPath()}) {
            // Reset each round, so the toast text checked is the one produced for this path and
            // not the previous round's.
            ShadowToast.reset();
            AppDriver.open(new Intent(app, CropActivity.class).putExtra("image_uri", path));
            // A condition that already holds still ends with one idle of the main looper, which
            // runs the posted load and its failure handling.
            AppDriver.idleUntil(() -> true);
            assertFalse(path, ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Write access is denied only after the screen has opened, so the check under test is Done's
     * own. Done must request permission with code 1013, must not finish, and must set no result.
     */
    @Test
    public void cropDoneWithoutStorageAccessAsksForItAndSavesNothing() throws Exception {
        File photo = picture(new File(app.getFilesDir(), "cropped_1.png"), 240, 180);
        Activity crop = AppDriver.open(new Intent(app, CropActivity.class).putExtra("image_uri", photo.getPath()));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crop.findViewById(R.id.img_crop_done).performClick();
        AppDriver.idleUntil(() -> true);
        assertEquals(1013, shadowOf(crop).getLastRequestedPermission().requestCode);
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getResultIntent());
    }

    /**
     * Builds one MotionEvent with n pointers from xy pairs (x0, y0, x1, y1, ...), using the pair
     * index as the pointer id. An odd trailing value is ignored because n rounds down.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The action is passed as given, so a pointer-down action must already carry its pointer
        // index bits, as in the zoom steps below.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // A finger stroke across (x, y) with the screen drawn after each move, the eraser's pointer sitting 200 px above the finger.
    private static void stroke(Activity a, View v, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down lands 5 px left of x and both move and up 5 px right, so the stroke crosses x.
            // Adding 200 to y puts the finger 200 px below the point to be erased, so the pointer
            // above the finger sits on y.
            touch(v, action, x + (action == MotionEvent.ACTION_DOWN ? -5 : 5), y + 200);
            View root = a.getWindow().getDecorView();
            // Each event is followed by a draw of the whole window, the pass a device would run
            // between touches; the bitmap drawn into is discarded.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Runs every eraser tool on one 200x100 picture: manual erase and restore at (50, 50) in the
     * red half, undo and redo, auto erase tapped in the blue and then the red half, pan and pinch
     * zoom, and apply.
     */
    @Test
    public void eraserErasesRestoresClearsAColourZoomsAndApplies() throws Exception {
        File cut = picture(new File(app.getFilesDir(), "cropped_2.png"), 200, 100);
        Activity eraser = AppDriver.open(new Intent(app, EraserActivity.class).putExtra("image_uri", cut.getPath()));
        ViewGroup main = eraser.findViewById(R.id.main_rel);
        // The picture view becomes the second child of main_rel once loaded; getChildAt(1) is read
        // only after that.
        AppDriver.idleUntil(() -> main.getChildCount() == 2);
        EraserView view = (EraserView) main.getChildAt(1);
        int w = view.getFinalBitmap().getWidth(), h = view.getFinalBitmap().getHeight();
        // x = w/4 lies in the red left half and y = h/2 on the middle row; for 200x100 this is
        // (50, 50).
        int x = w / 4, y = h / 2;

        eraser.findViewById(R.id.lay_main_manual_erase).performClick();
        stroke(eraser, view, x, y);
        // Alpha 0 means the stroke erased the pixel.
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(x, y)));
        eraser.findViewById(R.id.lay_main_restore_eraser).performClick();
        stroke(eraser, view, x, y);
        // Restore brings back the original pixel, so the same point reads opaque red again.
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(x, y));
        eraser.findViewById(R.id.lay_main_undo_eraser).performClick();
        // Undo reverts the restore, so the point is transparent again; redo reapplies it, back to
        // red. Both are awaited because they finish after the click returns.
        AppDriver.idleUntil(() -> Color.alpha(view.getFinalBitmap().getPixel(x, y)) == 0);
        eraser.findViewById(R.id.lay_main_redo_eraser).performClick();
        AppDriver.idleUntil(() -> view.getFinalBitmap().getPixel(x, y) == Color.RED);

        eraser.findViewById(R.id.lay_main_auto_erase).performClick();
        // A single up event at three quarters of the width, inside the blue half, starts the auto
        // erase there. Only that region may clear, so the red corner at (2, 2) must stay.
        touch(view, MotionEvent.ACTION_UP, 3 * w / 4f, y + 200);
        AppDriver.idleUntil(() -> Color.alpha(view.getFinalBitmap().getPixel(w - 1, 2)) == 0 // up to the last column
                && !ShadowDialog.getLatestDialog().isShowing()); // the fill done and recorded
        assertEquals(0, Color.alpha(view.getFinalBitmap().getPixel(3 * w / 4, y)));
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(2, 2));
        // A second tap in the red half clears that region too, column 0 included. The undo after
        // it restores red at column 0, so only this last fill is reverted.
        touch(view, MotionEvent.ACTION_UP, x, y + 200);
        AppDriver.idleUntil(() -> Color.alpha(view.getFinalBitmap().getPixel(0, y)) == 0 // and from the first
                && !ShadowDialog.getLatestDialog().isShowing());
        eraser.findViewById(R.id.lay_main_undo_eraser).performClick();
        AppDriver.idleUntil(() -> view.getFinalBitmap().getPixel(0, y) == Color.RED);

        // With zoom on, a one-finger drag of 30 px pans main_rel by 30. A pinch whose fingers go
        // from 100 px apart to 200 px apart then doubles the scale, and their midpoint stays at x
        // 150, so the pan stays 30.
        eraser.findViewById(R.id.lay_main_zoom_eraser).performClick();
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        touch(main, MotionEvent.ACTION_MOVE, 130, 100);
        touch(main, MotionEvent.ACTION_UP, 130, 100);
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(main, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(30f, main.getTranslationX(), 0.5);
        assertEquals(2f, main.getScaleX(), 0.01);

        eraser.findViewById(R.id.img_applay).performClick();
        AppDriver.idleUntil(eraser::isFinishing);
        Intent result = shadowOf(eraser).getResultIntent();
        assertEquals(cut.getPath(), result.getStringExtra("image_path"));
        Bitmap saved = decode(result.getStringExtra("erase_path"));
        // The saved PNG holds the red restored by redo and the cleared blue, so apply writes the
        // bitmap as last edited.
        assertEquals(Color.RED, saved.getPixel(x, y));
        assertEquals(0, Color.alpha(saved.getPixel(3 * w / 4, y)));
        assertTrue(result.getStringExtra("erase_path").endsWith(".png"));
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty()); // the scanned picture stays indexed
    }

    /**
     * A file holding plain text cannot be decoded, so no picture loads. Once the progress dialog
     * closes, tapping manual or auto erase must leave both seek panels hidden.
     */
    @Test
    public void eraserOpensNoToolPanelWhenThePictureFailsToLoad() throws Exception {
        File broken = new File(app.getFilesDir(), "cropped_3.png");
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        Activity eraser = AppDriver.open(new Intent(app, EraserActivity.class).putExtra("image_uri", broken.getPath()));
        // A dialog that has appeared and then closed means the failed load has been handled.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        eraser.findViewById(R.id.lay_main_manual_erase).performClick();
        assertEquals(View.GONE, eraser.findViewById(R.id.lay_offset_seek).getVisibility());
        eraser.findViewById(R.id.lay_main_auto_erase).performClick();
        assertEquals(View.GONE, eraser.findViewById(R.id.lay_threshold_seek).getVisibility());
    }
}

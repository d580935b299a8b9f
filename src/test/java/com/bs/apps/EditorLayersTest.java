/*
 * Drives the photo editor under Robolectric with native graphics, so rendered frames and saved
 * JPEG pixels are real and can be compared. Each test opens MainActivity through helpers imported
 * from EditorJobsTest. It feeds picker results back with started and answer, then checks views,
 * layer state and drawn bitmaps. Layers are read from the layers container by child index: index 0
 * is the first one added, and the bring-to-front checks expect the moved layer at the last index.
 * Of the two private helpers at the end, one sends a synthetic brush stroke and the other waits
 * for the save to hand over to the share screen.
 */
package com.bs.apps;

import static com.bs.apps.EditorJobsTest.FILES;
import static com.bs.apps.EditorJobsTest.answer;
import static com.bs.apps.EditorJobsTest.background;
import static com.bs.apps.EditorJobsTest.draw;
import static com.bs.apps.EditorJobsTest.drag;
import static com.bs.apps.EditorJobsTest.layers;
import static com.bs.apps.EditorJobsTest.open;
import static com.bs.apps.EditorJobsTest.photo;
import static com.bs.apps.EditorJobsTest.pickColour;
import static com.bs.apps.EditorJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.magicBrushView.MagicBrushView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.StickerView;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.layers.TextEntityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

// Editor jobs 34-37: magic brush, editing a text or image layer, save and share.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLayersTest {

    @Test
    public void magicBrushPaintsUndoesClearsAndCloses() throws Exception {
        // A dark grey photo gives a plain background, so any brush paint shows up as a pixel
        // difference.
        String file = photo("photo.png", Color.DKGRAY);
        MainActivity main = open(file, file);
        background(main);
        main.findViewById(R.id.img_main_magic_brush).performClick();
        RecyclerView brushes = main.findViewById(R.id.list_brush);
        // The brush list fills asynchronously, and waiting for a first child ensures getChildAt
        // below finds a row.
        AppDriver.idleUntil(() -> brushes.getChildCount() > 0);
        // 25 is the expected brush count in the adapter, whatever number of rows happen to be laid
        // out.
        assertEquals(25, brushes.getAdapter().getItemCount());
        View frame = main.findViewById(R.id.frm_main);
        MagicBrushView brush = main.findViewById(R.id.magic_brush_view);
        // This reference render is taken before any brush is chosen, and every later sameAs
        // compares against it pixel by pixel.
        Bitmap plain = draw(frame);
        brushes.getChildAt(2).performClick();
        // Strokes are only sent once brushDisabled has cleared after the brush row's click.
        AppDriver.idleUntil(() -> !brush.brushDisabled);

        stroke(frame);
        assertFalse(draw(frame).sameAs(plain));
        // Undo removes the single stroke, so the frame must match the reference exactly again.
        main.findViewById(R.id.img_brush_undo).performClick();
        assertTrue(draw(frame).sameAs(plain));
        stroke(frame);
        // Delete clears all paint: after a fresh stroke the frame must match the reference again.
        main.findViewById(R.id.img_brush_delete).performClick();
        assertTrue(draw(frame).sameAs(plain));
        // After closing, the panel is GONE and a further stroke must leave the frame unchanged, so
        // the brush no longer paints.
        main.findViewById(R.id.img_close_brush).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.lay_edit_magic_brush).getVisibility());
        stroke(frame);
        assertTrue(draw(frame).sameAs(plain));
    }

    @Test
    public void editsTextLayerSizeColourFontOpacityTextTextureAndOrder() throws Exception {
        AppDriver.startBackend();
        // Opened with an empty intent, the editor's layer count reaches 2 from just the two added
        // texts.
        MainActivity main = open(new Intent());
        for (String text : new String[]{"Hello", "Second"}) {
            // Each pass clicks the add-text button and answers the picker started for request code
            // 888 with the text under shayari_path.
            answer(main, started(main, R.id.img_add_text, MyShayariMainCategoryActivity.class, 888),
                    new Intent().putExtra("shayari_path", text));
        }
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 2);
        // Child 0 is the first text, Hello, as the keyboard check below confirms.
        TextEntityView text = (TextEntityView) layers(main).getChildAt(0);
        // A drag of zero distance acts as a tap that selects the layer and shows the text edit
        // panel.
        drag(text, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());

        float density = main.getResources().getDisplayMetrics().density;
        main.findViewById(R.id.text_entity_font_size_increase).performClick();
        // One increase gives 22 and two decreases then give 18, so each click moves the size by 2,
        // scaled by density; at density 2.0 that is 44 then 36 pixels.
        assertEquals(22 * density, text.getTextSize(), 0.01f);
        main.findViewById(R.id.text_entity_font_size_decrease).performClick();
        main.findViewById(R.id.text_entity_font_size_decrease).performClick();
        assertEquals(18 * density, text.getTextSize(), 0.01f);

        main.findViewById(R.id.text_entity_color_change).performClick();
        // The font colour must equal what pickColour returns, and afterwards the text paint must
        // carry a BitmapShader.
        assertEquals(pickColour(), text.getFontColor());
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        main.findViewById(R.id.text_entity_font_change).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists one row per font name from the activity's provider, and clicking
        // position 2 picks the third entry.
        assertEquals(main.fontProvider.getFontNames().size(), fonts.getListView().getAdapter().getCount());
        fonts.getListView().performItemClick(null, 2, 2);
        assertEquals("Dancing Script", text.getFontTypeface());
        assertEquals(main.fontProvider.getTypeface("Dancing Script"), text.getTypeface());

        SeekBar opacity = main.findViewById(R.id.opacity_seek);
        // A left D-pad key lowers the SeekBar by one step, and the layer must mirror it: layer
        // alpha takes the raw progress and view alpha takes progress/255, so 250 gives about
        // 0.980.
        opacity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(opacity.getProgress(), text.getLayerAlpha());
        assertTrue(opacity.getProgress() < 255);
        assertEquals(opacity.getProgress() / 255f, text.getAlpha(), 0.001f);

        // The edit button starts the keyboard screen for request code 777, passing the current
        // text, which must still be Hello here.
        IntentForResult keyboard = started(main, R.id.text_entity_edit, CustomKeyboardActivity.class, 777);
        assertEquals("Hello", keyboard.intent.getStringExtra("editor_text_arg"));
        answer(main, keyboard, new Intent().putExtra("edit_text_path", "Hello again"));
        assertEquals("Hello again", text.getText().toString());

        // Keeping the colour shader lets the wait below detect the texture replacing it, by
        // reference.
        BitmapShader colourFill = (BitmapShader) text.getPaint().getShader();
        answer(main, started(main, R.id.text_entity_font_texture, TextureActivity.class, 317),
                new Intent().putExtra("texture_path", FILES + "texture/wood_1_256x256.png"));
        // The texture is applied after the result is delivered, so the test idles until the paint
        // holds a different shader object.
        AppDriver.idleUntil(() -> text.getPaint().getShader() != colourFill);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        // Bringing to front moves the text from index 0 to the last index, 1.
        main.findViewById(R.id.text_entity_bring_front).performClick();
        assertEquals(text, layers(main).getChildAt(1));
    }

    @Test
    public void editsImageLayerTintResetOrderOpacityVisibilityAndDeletes() throws Exception {
        AppDriver.startBackend();
        MainActivity main = open(new Intent());
        // A sticker and a tattoo are added through their pickers with request codes 311 and 316,
        // and each becomes a child of the layers container.
        answer(main, started(main, R.id.img_add_sticker, StickerActivity.class, 311),
                new Intent().putExtra("sticker_path", FILES + "stickers/love_1_128x128.png"));
        answer(main, started(main, R.id.img_add_tattoos, TattoosActivity.class, 316),
                new Intent().putExtra("tattoos_path", FILES + "tattoos/arm_1_128x128.png"));
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 2);
        StickerView sticker = (StickerView) layers(main).getChildAt(0);
        // A zero-distance drag selects the sticker and shows the image edit panel.
        drag(sticker, 0, 0);
        View panel = main.findViewById(R.id.main_motion_image_entity_edit_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        main.findViewById(R.id.image_entity_color_change).performClick();
        int tint = pickColour();
        assertEquals(tint, sticker.getLayerColor());
        Bitmap tinted = draw(sticker);
        // The centre pixel of the rendered sticker must equal the tint exactly.
        assertEquals(tint, tinted.getPixel(tinted.getWidth() / 2, tinted.getHeight() / 2));
        main.findViewById(R.id.image_entity_color_reset).performClick();
        // Reset must leave no colour filter at all on the sticker.
        assertNull(sticker.getColorFilter());

        main.findViewById(R.id.image_entity_bring_front).performClick();
        assertEquals(sticker, layers(main).getChildAt(1));

        SeekBar alpha = main.findViewById(R.id.sb_alpha);
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // One D-pad step lowers sb_alpha, and the sticker's view alpha follows as progress/255.
        assertEquals(alpha.getProgress() / 255f, sticker.getAlpha(), 0.001f);

        // The visibility toggle hides both the edit panel and the layer, and a second click brings
        // the panel back.
        main.findViewById(R.id.img_sticker_visible).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, sticker.getViewVisibility());
        main.findViewById(R.id.img_sticker_visible).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        main.findViewById(R.id.img_sticker_delete).performClick();
        // The delete button only asks for confirmation, so the count stays 2 until the dialog's
        // positive button is pressed.
        assertEquals(2, layers(main).getChildCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so this call only lets AppDriver idle before the removal is
        // checked.
        AppDriver.idleUntil(() -> true);
        assertEquals(1, layers(main).getChildCount());
        // Besides the lower count, the removed sticker must be detached from the window.
        assertFalse(sticker.isAttachedToWindow());
    }

    @Test
    public void savesFrameAsJpegOpensShareAndClosesOnItsResult() throws Exception {
        AppDriver.startBackend();
        // A red background gives the corners of the saved image a known colour to check.
        String file = photo("photo.png", Color.RED);
        MainActivity main = open(file, file);
        background(main);
        answer(main, started(main, R.id.img_add_sticker, StickerActivity.class, 311),
                new Intent().putExtra("sticker_path", FILES + "stickers/love_1_128x128.png"));
        // The sticker is placed before saving so that the centre of the JPEG differs from the red
        // background.
        AppDriver.idleUntil(() -> layers(main).getChildCount() == 1);

        // The save runs first and the share screen is started for a result after it, which
        // savedAndShared waits for.
        main.findViewById(R.id.imagesave).performClick();
        IntentForResult share = savedAndShared(main);
        String saved = share.intent.getStringExtra("image_uri");
        // The file must sit directly in an app folder under the public Pictures directory, with a
        // numeric suffix in its name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Example Studio");
        assertEquals(dir, new File(saved).getParentFile());
        assertTrue(new File(saved).getName().matches("Status On My Photo_\\d+\\.jpg"));
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertTrue(share.intent.getBooleanExtra("from_main", false));
        BitmapFactory.Options format = new BitmapFactory.Options();
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(saved).toPath());
        // Decoding with Options fills outMimeType, which shows the bytes really are JPEG whatever
        // the file name says.
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, format);
        assertEquals("image/jpeg", format.outMimeType);
        // A width equal to the frame's shows the frame is saved at its on-screen size.
        assertEquals(main.findViewById(R.id.frm_main).getWidth(), jpeg.getWidth());
        // JPEG is lossy, so colours are checked with margins: the corner must be near pure red,
        // and the centre must have enough green or blue to show the sticker over the red.
        assertTrue(Color.red(jpeg.getPixel(2, 2)) > 240 && Color.green(jpeg.getPixel(2, 2)) < 20);
        int centre = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        assertTrue(Color.green(centre) > 60 || Color.blue(centre) > 60);

        // A cancelled share leaves the editor open; back then asks before leaving, and the
        // positive button saves and shares once more.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        share = savedAndShared(main);
        assertFalse(main.isFinishing());
        // Only an OK result from the share screen finishes the editor, which then passes RESULT_OK
        // to its own caller.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    /**
     * Waits until some activity has been started for a result, then checks that it is
     * ShareActivity with request code 666 and returns it.
     */
    private static IntentForResult savedAndShared(MainActivity main) throws Exception {
        AppDriver.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return started(main, 0, ShareActivity.class, 666);
    }

    /**
     * Sends one horizontal drag across the middle of the view: down at a quarter of the width, ten
     * moves 10 ms apart each w/20 further on, and up at three quarters 200 ms after the down. For
     * a 400-pixel-wide frame the moves run from x 120 to 300, and the up lands at 300, the same
     * point as the last move.
     */
    private static void stroke(View frame) {
        long t = SystemClock.uptimeMillis();
        int w = frame.getWidth();
        int h = frame.getHeight();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4f, h / 2f, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w / 4f + i * w / 20f, h / 2f, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 3 / 4f, h / 2f, 0));
    }
}

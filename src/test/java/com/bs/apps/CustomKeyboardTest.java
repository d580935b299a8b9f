/*
 * Drives the custom keyboard screen, reached from the home screen's start button through the
 * fourth entry of the category list. Languages are picked by clicking items of the latest alert
 * dialog, which also stores the choice under LANGUAGE_PREF. Keys are pressed with touch events at
 * their centres, and results are read from the EditText and from the intent the screen finishes
 * with. One test types with every in-app layout under native graphics; the other uses legacy
 * graphics, where the script check fails and the system keyboard is shown instead.
 */
package com.bs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.bs.apps.AppDriver.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// Job 20: typing or pasting a custom text, opened from the shayari categories' "Add Text".
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomKeyboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachInAppKeyboardTypesItsScriptDeletesAndBreaksLinesThenTheSystemOnePasteAndDoneReturnTheText() throws Exception {
        Activity keyboard = keyboard();
        EditText text = keyboard.findViewById(R.id.meditText);
        KeyboardView keys = keyboard.findViewById(R.id.keyboardView);
        StringBuilder typed = new StringBuilder();
        // Dialog items 1 to 6 are the in-app layouts. The first is chosen from the dialog already
        // open when the screen starts, the later ones after reopening it with the language button.
        for (int language = 1; language <= 6; language++) {
            if (language > 1) keyboard.findViewById(R.id.img_language_setting).performClick();
            choose(language);
            assertEquals(language, AppUtils.loadIntPref(app, RequestCodes.LANGUAGE_PREF, -1));
            assertEquals(View.VISIBLE, keys.getVisibility());
            // The first key of each layout inserts its text, so the EditText must hold all pressed
            // keys' texts in order.
            Keyboard.Key key = keys.getKeyboard().getKeys().get(0);
            press(keys, key);
            typed.append(key.text);
            assertEquals(typed.toString(), text.getText().toString());
        }
        // Only the last character is removed from the expected text, because delete (67) removes a
        // single character.
        typed.setLength(typed.length() - 1);
        press(keys, key(keys, 67));
        assertEquals(typed.toString(), text.getText().toString());
        press(keys, key(keys, 66));
        assertEquals(typed.append("\n").toString(), text.getText().toString());

        // on the second page a tap past the end of the new (empty) line puts the cursor there, keeping the page
        press(keys, key(keys, -116));
        // Kept so the tap below can be shown not to switch the layout back.
        Keyboard secondPage = keys.getKeyboard();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(MotionEvent.obtain(now, now, action, text.getPaddingLeft() + 2, text.getLayout().getLineBottom(1), 0));
        }
        assertSame(secondPage, keys.getKeyboard());
        assertEquals(text.length(), text.getSelectionEnd());
        Keyboard.Key conjunct = keys.getKeyboard().getKeys().get(0);
        // Overwriting the key's text makes each press insert a multi-character string. Two presses
        // must add it twice in order, so the cursor has to move past the whole string each time.
        conjunct.text = "ਸ੍ਰੀ"; // a key giving a conjunct: the next key follows it
        press(keys, conjunct);
        press(keys, conjunct);
        assertEquals(typed.append("ਸ੍ਰੀਸ੍ਰੀ").toString(), text.getText().toString());

        keyboard.findViewById(R.id.img_language_setting).performClick();
        // Item 0 selects the system keyboard: the in-app KeyboardView is hidden and the soft input
        // is shown.
        choose(0);
        assertEquals(View.GONE, keys.getVisibility());
        assertTrue(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        text.append(" dil");
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("text", " se"));
        // The paste button inserts the clipboard text after the appended word, so the final text
        // ends with " dil se".
        keyboard.findViewById(R.id.img_paste_clip_board).performClick();

        keyboard.findViewById(R.id.img_text_done).performClick();
        // Idling runs any work Done posted before the finishing state and result are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isFinishing());
        assertEquals(typed + " dil se", shadowOf(keyboard).getResultIntent().getStringExtra("edit_text_path"));
    }

    // Legacy graphics draw no text, as a device without the script's font: the check finds Gujarati can't be drawn
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aScriptTheDeviceCannotDrawIsRefusedWithAnAlertAndTheSystemKeyboardTakesOver() throws Exception {
        // Choosing item 2 must raise the refusal alert naming Gujarati, store 0 as the language,
        // hide the in-app keys and show the system keyboard.
        Activity keyboard = keyboard();
        choose(2);
        assertEquals("Gujarati keyboard is not supported by your device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, AppUtils.loadIntPref(app, RequestCodes.LANGUAGE_PREF, -1));
        assertEquals(View.GONE, keyboard.findViewById(R.id.keyboardView).getVisibility());
        assertTrue(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    // The categories' "Add Text", from the home screen once the start has fetched the app data
    private Activity keyboard() throws Exception {
        Activity home = AppDriver.launchHomeWithAppData();
        Activity categories = tap(home, home.findViewById(R.id.img_lets_start));
        RecyclerView list = categories.findViewById(R.id.list_category);
        // Position 3 must be laid out before its view holder can be found, hence the scroll and
        // then the idle.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        return tap(categories, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.textTitle));
    }

    // Picks a language in the keyboard dialog
    private static void choose(int language) {
        // Clicks the given item of the most recent alert dialog: 0 is the system keyboard and 1 to
        // 6 are the in-app layouts in list order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The key sending the code (67 delete, 66 enter)
    private static Keyboard.Key key(KeyboardView keys, int code) {
        // Matches on the first code of each key only; get throws NoSuchElementException if no key
        // sends the code.
        return keys.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == code).findFirst().get();
    }

    // A finger down and up on the key
    private static void press(KeyboardView keys, Keyboard.Key key) {
        // Key coordinates are measured inside the view's padding, so the padding is added to hit
        // the key's centre.
        float x = keys.getPaddingLeft() + key.x + key.width / 2f;
        float y = keys.getPaddingTop() + key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, and the looper is idled so the
        // key's effect reaches the EditText.
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Lets the user edit a piece of text with either the system input method or an in-app keyboard
 * view whose key layouts are loaded from XML for a chosen language, then hands the text back to
 * the caller as the activity result. onCreate reads the starting text from the "editor_text_arg"
 * extra, puts the cursor at its end, and either asks for a language or applies the saved one
 * through updateKeyboard. updateKeyboard reads the shared languageIndex, picks a layout or falls
 * back to the system keyboard, and attaches a KeyboardActionHandler that inserts committed text at
 * the cursor and swaps layout pages. The done button runs processDirectAd and, in its callback,
 * returns the text under "edit_text_path" with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.bs.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.customkeyboard.CustomKeyboardView;
import com.android.customkeyboard.UiHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ClipboardReader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;

public class CustomKeyboardActivity extends LocalBaseActivity {

    /**
     * Holds the first-page layout last built by updateKeyboard; page switches in
     * KeyboardActionHandler set a new Keyboard on the view directly and leave this field
     * unchanged.
     */
    public Keyboard keyboard;
    private CustomKeyboardView keyboardView;
    private EditText editText;
    private String simpleName = this.getClass().getSimpleName();
    /**
     * Replaced only when the launching intent's extras contain "editor_text_arg".
     */
    private String initialText = "";


    /**
     * Only the input service comes from the given activity; the window token comes from editText,
     * so this must run after editText has been looked up.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);
        attachActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("editor_text_arg")) {
            initialText = getIntent().getExtras().getString("editor_text_arg");
        }
        editText = findViewById(R.id.meditText);
        // Hides any system input method before a custom layout may be shown.
        hideKeyboard(this);
        editText.setTypeface(AppUtils.getShruti(getActivityRef()));
        keyboardView = findViewById(R.id.keyboardView);
        // Sets the text and then moves the cursor to its end, so for "abc" the selection becomes
        // offset 3.
        try {
            editText.setText(initialText);
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keep the parent from intercepting touches while the text field scrolls
        editText.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.meditText) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // ACTION_MASK strips the pointer-index bits so a finger lift is recognised;
                // parents may intercept touches again after that.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false lets the EditText still handle the touch itself; updateKeyboard
            // later replaces this listener with moveCursorToTouch or clears it.
            return false;
        });

        ImageView btnLanguageSetting = findViewById(R.id.img_language_setting);
        btnLanguageSetting.setOnClickListener(languageClickListener);
        ImageView btnPasteFromClipboard = findViewById(R.id.img_paste_clip_board);
        btnPasteFromClipboard.setOnClickListener(view -> pasteFromClipboard(view));
        ImageView btnDone = findViewById(R.id.img_text_done);
        btnDone.setOnClickListener(doneClickListener);

        // -1 marks that no language has been saved yet, so the first launch opens the picker
        // instead of applying a layout.
        int selectedLang = AppUtils.loadIntPref(getActivityRef(), RequestCodes.LANGUAGE_PREF, -1);
        if (selectedLang == -1) {
            showLanguageDialog();
        } else {
            // The preference exists at this point, so the default 0 is never used and this reads
            // the same value as selectedLang.
            languageIndex = AppUtils.loadIntPref(getActivityRef(), RequestCodes.LANGUAGE_PREF, 0);
            updateKeyboard();
        }

        loadNativeBannerAd();
        loadInterstitialAd();
    }

    /**
     * Appends clipboard text at the end of the field, whatever the cursor position, then moves the
     * cursor to the end; null or empty clipboard text changes nothing.
     */
    private void pasteFromClipboard(View view) {
        try {
            ClipboardReader clipboardReader = new ClipboardReader();
            String clipboardText = clipboardReader.readClipboard(getActivityRef());
            if (clipboardText != null && clipboardText.length() != 0) {
                editText.append(clipboardText);
                int pos = editText.length();
                Selection.setSelection(editText.getText(), pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so a layout shown during creation is hidden again; the next
        // touch on the field reaches moveCursorToTouch, which sees GONE and calls updateKeyboard
        // to bring it back with the slide animation.
        keyboardView.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller gets no text back.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // returnText runs only inside the callback given to processDirectAd; an exception
                // thrown by that call is logged and the activity stays open.
                processDirectAd(() -> {
                    returnText();
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        private void returnText() {

            // Despite the variable and extra names, the value is the edited text itself.
            String file_path = editText.getText().toString();
            Logger.logDebug(simpleName, "YouEditTextValue::" + editText.getText().toString());

            Intent returnIntent = new Intent();
            returnIntent.putExtra("edit_text_path", file_path);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        }
    };

    private void onLanguageClicked(View view) {
        showLanguageDialog();
    }

    View.OnClickListener languageClickListener = this::onLanguageClicked;
    /**
     * Position in R.array.switchLangArr: 0 uses the system keyboard, 1 to 6 select layouts in
     * updateKeyboard, and any other nonzero value loads no layout but still attaches the key
     * handler and touch listener.
     */
    int languageIndex = 0;

    /**
     * Preselects the current languageIndex; closing the dialog without choosing saves nothing, so
     * with no saved preference it opens again on the next launch.
     */
    public void showLanguageDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivityRef());
            dialogBuilder.setTitle(getString(R.string.select_dictionary));
            dialogBuilder.setSingleChoiceItems(R.array.switchLangArr, languageIndex, (dialog, selectedIndex) -> onLanguageSelected(dialog, selectedIndex));
            dialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the choice before applying it, so the same layout is restored on the next launch.
     */
    private void onLanguageSelected(DialogInterface dialog, int selectedIndex) {
        languageIndex = selectedIndex;
        AppUtils.saveIntPref(getActivityRef(), RequestCodes.LANGUAGE_PREF, languageIndex);
        updateKeyboard();
        if (dialog != null)
            dialog.dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void updateKeyboard() {
        // Turns off the key preview popup for every layout.
        keyboardView.setPreviewEnabled(false);
        if (languageIndex != 0) {
            // A custom layout is about to take over input, so the system input method is hidden
            // first.
            hideKeyboard(getActivityRef());
            if (languageIndex == 1) {
                keyboard = new Keyboard(getActivityRef(), R.xml.kbd_hin1);
                showKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (languageIndex == 2) {
                String gujStr = "ગુજરાતી";
                // Probes whether the device can draw the script; if not, the choice is reset to 0
                // and saved so later launches use the system keyboard.
                if (UiHelper.canRenderText(getActivityRef(), gujStr)) {
                    keyboard = new Keyboard(getActivityRef(), R.xml.kbd_guj1);
                    showKeyboard();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    UiHelper.showAlertOk(getActivityRef(), getResources().getString(R.string.app_name), "Gujarati keyboard is not supported by your device");
                    languageIndex = 0;
                    AppUtils.saveIntPref(getActivityRef(), RequestCodes.LANGUAGE_PREF, languageIndex);
                    // The field gets a layout object here, but the view stays hidden and the
                    // system input method is requested instead.
                    keyboard = new Keyboard(getActivityRef(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                }
            } else if (languageIndex == 3) {
                keyboard = new Keyboard(getActivityRef(), R.xml.kbd_mar1);
                showKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (languageIndex == 4) {
                keyboard = new Keyboard(getActivityRef(), R.xml.kbd_knd1);
                showKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (languageIndex == 5) {
                keyboard = new Keyboard(getActivityRef(), R.xml.kbd_tam1);
                showKeyboard();
                keyboardView.setVisibility(View.VISIBLE);
                keyboardView.setKeyboard(keyboard);
            } else if (languageIndex == 6) {
                String pun_char="ਪੰਜਾਬੀ ਦੇ";
                if (UiHelper.canRenderText(getActivityRef(), pun_char)) {
                    keyboard = new Keyboard(getActivityRef(), R.xml.kbd_punj1);
                    showKeyboard();
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setKeyboard(keyboard);
                } else {
                    UiHelper.showAlertOk(getActivityRef(), getResources().getString(R.string.app_name), "Punjabi keyboard is not supported by your device");
                    languageIndex = 0;
                    AppUtils.saveIntPref(getActivityRef(), RequestCodes.LANGUAGE_PREF, languageIndex);
                    keyboard = new Keyboard(getActivityRef(), R.xml.kbd_hin1);
                    keyboardView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(editText, 0);
                    editText.setOnTouchListener(null);
                }

            }
            // Runs after the fallback branches as well, replacing the null touch listener with
            // moveCursorToTouch; the next touch then finds the view GONE, calls updateKeyboard
            // with index 0 and ends in the system-keyboard branch.
            keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(getActivityRef(), editText, keyboardView));
            editText.setOnTouchListener((v, event) -> moveCursorToTouch(v, event));
        } else {
            // Index 0: hides the in-app keyboard, requests the system one, and removes the touch
            // listener so the field handles touches normally.
            keyboardView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(editText, 0);
            editText.setOnTouchListener(null);
        }
    }


    // Places the cursor where the text field was touched, since the system keyboard is bypassed
    private boolean moveCursorToTouch(View v, MotionEvent event) {
        if (keyboardView.getVisibility() == View.GONE) // hidden (as on resume): show it again
            updateKeyboard();
        // Converts the touch to content coordinates by adding the scroll offsets, finds the line
        // from y, then the character offset from x. For "hello", a touch past the line end (x
        // beyond getLineMax) gives offset 5 and the cursor goes to 5, while a touch giving offset
        // 3 inside the line puts it at 2. An offset of 0 leaves the selection unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText editText = (EditText) v;
            Layout layout = editText.getLayout();
            float x = event.getX() + this.editText.getScrollX();
            int offset;
            int line = layout.getLineForVertical((int) (event.getY() + this.editText.getScrollY()));
            offset = layout.getOffsetForHorizontal(line, x);
            if (offset > 0) {
                if (x > layout.getLineMax(line)) {
                    this.editText.setSelection(offset);
                } else {
                    this.editText.setSelection(offset - 1);
                }
            }
            this.editText.setCursorVisible(true);
        }
        // Consuming every touch stops the EditText from doing its own cursor and input-method
        // handling while the in-app keyboard is in use.
        return true;
    }

    private void showKeyboard() {
        // Animates only from GONE, so a layout switch while the view is visible does not replay
        // the slide; callers then set VISIBLE themselves.
        if (keyboardView.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getActivityRef(), R.anim.slide_from_bottom);
            keyboardView.showWithAnimation(animation);
        }
    }

    /**
     * A new instance is attached on each updateKeyboard call and acts on the editText and
     * keyboardView passed in.
     */
    private class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {

        EditText editText;
        CustomKeyboardView keyboardView;
        private Activity activity;

        KeyboardActionHandler(Activity activity, EditText editText, CustomKeyboardView keyboardView) {
            this.activity = activity;
            this.editText = editText;
            this.keyboardView = keyboardView;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onText(CharSequence text) {
            // Inserts at the selection end and keeps any selected text; for "abc" with the cursor
            // at 2, inserting "x" gives "abxc" with the cursor at 3. The whole text is rebuilt
            // through setText on every insertion.
            int start = editText.getSelectionEnd();
            String textBefore = editText.getText().toString().substring(0, start);
            String textAfter = editText.getText().toString().substring(start);
            editText.setText(textBefore + text + textAfter);
            editText.setSelection(start + text.length());
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Negative codes switch between the layout pages of each language
            switch (primaryCode) {
                // Codes come in pairs per language, one opening page 2 and the other returning to
                // page 1: -106/-107 Hindi, -108/-109 Gujarati, -110/-111 Marathi, -112/-113
                // Kannada, -114/-115 Tamil, -116/-117 Punjabi.
                case -112:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_knd2));
                    break;
                case -113:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_knd1));
                    break;
                case -114:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_tam2));
                    break;
                case -115:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_tam1));
                    break;
                case -116:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_punj2));
                    break;
                case -117:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_punj1));
                    break;
                case -110:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_mar2));
                    break;
                case -111:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_mar1));
                    break;
                case -108:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_guj2));
                    break;
                case -109:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_guj1));
                    break;
                case -106:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_hin2));
                    break;
                case -107:
                    keyboardView.setKeyboard(new Keyboard(this.activity, R.xml.kbd_hin1));
                    break;
                default:
                    switch (primaryCode) {
                        // Enter and Delete are forwarded to the activity as key events
                        case 66:
                        // 66 and 67 are Android's KEYCODE_ENTER and KEYCODE_DEL.
                        case 67:
                            long eventTime = System.currentTimeMillis();
                            // Builds an ACTION_DOWN event with no repeat, meta state, device or
                            // scan code; flags 6 combine FLAG_SOFT_KEYBOARD (2) and
                            // FLAG_KEEP_TOUCH_MODE (4). Only the down event is dispatched, through
                            // the activity's normal key dispatch.
                            KeyEvent event = new KeyEvent(eventTime, eventTime, 0, primaryCode, 0, 0, 0, 0, 6);
                            this.activity.dispatchKeyEvent(event);
                            return;
                        default:
                            // Any other code is ignored by this method.
                            return;
                    }
            }
        }

        /**
         * The remaining callbacks are required by the listener interface and have no effect here.
         */
        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }
    }
}

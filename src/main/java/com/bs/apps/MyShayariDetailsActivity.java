/*
 * Shows one shayari at a time and lets the user copy it, share it, mark it as a favourite or
 * return it for editing. onCreate reads the launch extras (a JSON-encoded item, a list index and a
 * notification marker) and wires every button to the shared clickListener. It then loads the
 * application-wide list before showing the current entry. The item shown, shayariData, is shared
 * state: showCurrentShayari replaces it from shayariList at statusPosition unless the screen came
 * from a notification, in which case the decoded extra stays. Sharing goes through shareShayari,
 * which checks the network and hands copyAndShareText to processDirectAd as a callback.
 */
package com.bs.apps;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariData;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MyShayariDetailsActivity extends LocalBaseActivity {

    /**
     * Set when the launch extras contain notify_open. It hides the edit and arrow controls when an
     * item was decoded, stops showCurrentShayari from replacing the decoded item, and makes back
     * open SplashActivity.
     */
    boolean fromNotification = false;
    /**
     * Filled by loadShayariList from the application object; it is cleared before each fill so
     * repeated loads don't duplicate entries.
     */
    private ArrayList<ShayariData> shayariList = new ArrayList<>();

    private ShayariData shayariData;

    private ImageView favouriteButton;
    private TextView shayariTextView;

    /**
     * Index into shayariList of the item shown; it stays 0 when the extra is absent, and the arrow
     * handlers keep it between 0 and size minus 1.
     */
    private int statusPosition;

    /**
     * Used for favourite lookups and writes on the current item; it is built in onCreate before
     * any click can reach it.
     */
    private AppDatabaseHelper favouriteStore;

    private String logTag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari);

        attachActivity(this);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setupNotifications();

        // The item arrives as a JSON string under shayari_data and is decoded with Gson into
        // ShayariData; it is the item shown for notification launches or when the list gives no
        // entry.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("shayari_data")) {
            String json_text = getIntent().getExtras().getString("shayari_data");
            Logger.logDebug(logTag, "Shayari Details::" + json_text);
            shayariData = new ShayariData();
            shayariData = new Gson().fromJson(json_text, ShayariData.class);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("status_position")) {
            statusPosition = getIntent().getExtras().getInt("status_position", 0);
            Logger.logDebug(logTag, "status_position::" + statusPosition);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.logDebug(logTag, "notify_open::" + notify_open);
            fromNotification = true;
            logCustomEvent("notify_open", "button_click", "Shayari Details");
        }
        Logger.logDebug(logTag, "is_from_notification::" + fromNotification);

        // Logs this event only the first time, since the flag is saved as true before logging and
        // later launches skip the block.
        if (!AppUtils.loadBooleanPref(getActivityRef(), "fb_mobile_level_achieved", false)) {
            AppUtils.saveBooleanPref(getActivityRef(), "fb_mobile_level_achieved", true);
            logEvent("fb_mobile_level_achieved");
        }

        favouriteStore = new AppDatabaseHelper(getActivityRef());

        shayariTextView = findViewById(R.id.txt_shayari);
        shayariTextView.setTypeface(AppUtils.getShruti(getActivityRef()));


        ImageView shareWhatsupImageView = (ImageView) findViewById(R.id.img_share_whatup);
        shareWhatsupImageView.setOnClickListener(clickListener);

        ImageView shareInstagramImageView = (ImageView) findViewById(R.id.img_share_instagram);
        shareInstagramImageView.setOnClickListener(clickListener);

        ImageView shareImageView = (ImageView) findViewById(R.id.img_share);
        shareImageView.setOnClickListener(clickListener);


        ImageView editImage = (ImageView) findViewById(R.id.img_edit_shayari);
        editImage.setOnClickListener(clickListener);
        ImageView copyImageView = (ImageView) findViewById(R.id.img_copy_to_clipboard);
        copyImageView.setOnClickListener(clickListener);

        favouriteButton = (ImageView) findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(clickListener);
        ImageView rightArrowImage = (ImageView) findViewById(R.id.img_right_arrow);
        rightArrowImage.setOnClickListener(clickListener);
        ImageView leftArrowImage = (ImageView) findViewById(R.id.img_left_arrow);
        leftArrowImage.setOnClickListener(clickListener);

        // Edit and both arrows, with their separators and frames, are hidden only when a decoded
        // item came with the notification marker; otherwise edit is shown and the arrows follow
        // the set_shayari_next_previous preference, which defaults to true.
        if (shayariData != null && fromNotification) {
            editImage.setVisibility(View.GONE);
            findViewById(R.id.sep_edit_image).setVisibility(View.GONE);
            findViewById(R.id.frm_edit_image).setVisibility(View.GONE);

            rightArrowImage.setVisibility(View.GONE);
            findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
            leftArrowImage.setVisibility(View.GONE);
            findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
            findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);

        } else {
            editImage.setVisibility(View.VISIBLE);
            findViewById(R.id.sep_edit_image).setVisibility(View.VISIBLE);
            findViewById(R.id.frm_edit_image).setVisibility(View.VISIBLE);

            if (AppUtils.loadBooleanPref(getActivityRef(), "set_shayari_next_previous", true)) {
                rightArrowImage.setVisibility(View.VISIBLE);
                findViewById(R.id.sep_right_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.frm_right_arrow).setVisibility(View.VISIBLE);
                leftArrowImage.setVisibility(View.VISIBLE);
                findViewById(R.id.sep_left_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.frm_left_arrow).setVisibility(View.VISIBLE);
            } else {
                rightArrowImage.setVisibility(View.GONE);
                findViewById(R.id.sep_right_arrow).setVisibility(View.GONE);
                findViewById(R.id.frm_right_arrow).setVisibility(View.GONE);
                leftArrowImage.setVisibility(View.GONE);
                findViewById(R.id.sep_left_arrow).setVisibility(View.GONE);
                findViewById(R.id.frm_left_arrow).setVisibility(View.GONE);
            }
        }

        // The list must be loaded before showCurrentShayari, which indexes it with statusPosition;
        // with an empty list the decoded extra, if any, is what gets shown.
        loadShayariList(getActivityRef());
        showCurrentShayari();
        loadNativeBannerAd();
        loadInterstitialAd();


    }

    /**
     * On Android O and above a notification channel must exist before notifications can be posted,
     * so one is created with low importance from the default id and name strings. Afterwards every
     * extra key and value is written to the info log.
     */
    private void setupNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Log any data passed along in the intent extras.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logInfo(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }


    /**
     * Copies the list held by the application object. If the application context is not
     * MyApplication or the getter throws, the exception is only logged and the screen falls back
     * to the decoded extra.
     */
    public void loadShayariList(Context context) {
        try {
            MyApplication applicationRef = (MyApplication) context.getApplicationContext();
            shayariList.clear();
            shayariList.addAll(applicationRef.getShayariList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showCurrentShayari() {
        Logger.logDebug(logTag, "shayariData.size():" + shayariList.size());
        Logger.logDebug(logTag, "status_position:" + statusPosition);
        // The list entry wins only for launches that did not come from a notification and only
        // when statusPosition is a valid index; for example, with 3 entries and position 3 the
        // previous shayariData is kept.
        if (!fromNotification && shayariList.size() > statusPosition) {
            shayariData = shayariList.get(statusPosition);
        }

        updateFavouriteIcon();
        showShayariText();
    }

    /**
     * The title is parsed as HTML so that markup in the stored text renders as styled text; API 24
     * and above use the flags overload with 0, the legacy mode, and older versions use the
     * single-argument form.
     */
    private void showShayariText() {
        if (shayariData != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shayariTextView.setText(Html.fromHtml(shayariData.title, 0));
            } else {
                shayariTextView.setText(Html.fromHtml(shayariData.title));
            }
        }
    }

    /**
     * A null item shows the inactive icon; otherwise the icon reflects whether the store already
     * holds this item.
     */
    private void updateFavouriteIcon() {
        if (shayariData != null && favouriteStore.isShayariFavouriteExists(shayariData)) {
            favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active_header);
        } else {
            favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_header);
        }
    }


    /**
     * Without a network the settings dialog is shown and nothing is shared. Otherwise the caption
     * is the message plus a line naming ShareHelper.appName: the message abc gives abc, a newline,
     * then From : and the app name. copyAndShareText is handed to processDirectAd as a callback
     * rather than called here, and exceptions are logged, not rethrown.
     */
    public void shareShayari(Activity activity, String message, String pkg) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                permissionHelper.showSettingsDialog(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            String caption = message + "\n From : " + ShareHelper.appName;

            processDirectAd(() -> copyAndShareText(pkg, caption, activity));

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void copyAndShareText(String pkg, String caption, Activity activity) {
        try {
            // The caption is copied to the clipboard unless pkg is null or matches, ignoring case,
            // the single package name checked here; the default share passes an empty string, so
            // it copies too. Clipboard failures are caught so that the send intent below still
            // fires.
            if (pkg != null && !pkg.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", caption);
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);
                permissionHelper.showToast(activity, activity.getString(R.string.msg_caption_copied));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
        // A null or empty package opens the system chooser. A non-empty one is set on the intent
        // so that only that app receives it, and clickListener checks AppUtils.isAppInstalled
        // before passing a package.
        if (pkg == null || pkg.length() == 0) {
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share On..."), RequestCodes.SHARE);
        } else {
            shareIntent.setPackage(pkg);
            activity.startActivityForResult(shareIntent, RequestCodes.SHARE);
        }
    }


    /**
     * One listener serves every button and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Storage permission is required before any action.
            if (!hasStoragePermissions()) {
                requestStoragePermission(RequestCodes.STORAGE_PERMISSION);
                return;
            }

            if (shayariData == null) return;

            switch (v.getId()) {

                case R.id.img_copy_to_clipboard:
                    logCustomEvent("share_action", "button_click", "copy_to_clipboard");
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies the text view contents, which is the HTML-parsed title without
                        // markup, not the raw title.
                        ClipData clip = ClipData.newPlainText("text", shayariTextView.getText().toString());
                        assert clipboard != null;
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getActivityRef(), getString(R.string.msg_caption_copied), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    break;

                case R.id.img_edit_shayari:
                    try {
                        // Edit also goes through processDirectAd; the callback returns the
                        // displayed text to the caller and closes the screen.
                        processDirectAd(() -> returnShayariResult());
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    break;

                case R.id.img_favourite:
                    logCustomEvent("share_action", "button_click", "favourite");
                    // Toggles by asking the store, not the is_favourite field, then sets the field
                    // to match before saving or removing. After setResult(RESULT_OK) the launching
                    // screen gets RESULT_OK on any later finish, even if the toggle was undone.
                    if (favouriteStore.isShayariFavouriteExists(shayariData)) {
                        shayariData.is_favourite = false;
                        favouriteStore.removeShayariFavourite(shayariData);
                        favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_header);
                    } else {
                        shayariData.is_favourite = true;
                        favouriteStore.saveShayariFavourite(shayariData);
                        favouriteButton.setImageResource(R.drawable.ico_ideas_favourites_active_header);
                    }
                    setResult(RESULT_OK);
                    break;

                case R.id.img_left_arrow:
                    // The left arrow moves to the next index and the right arrow to the previous
                    // one, and both stop at the ends: with 5 entries, position 4 ignores left and
                    // position 0 ignores right.
                    if (shayariList.size() != 0 && statusPosition < shayariList.size() - 1) {
                        statusPosition = statusPosition + 1;
                        showCurrentShayari();
                    }
                    break;

                case R.id.img_right_arrow:
                    if (statusPosition > 0) {
                        statusPosition = statusPosition - 1;
                        showCurrentShayari();
                    }
                    break;

                case R.id.img_share:
                    logCustomEvent("share_action", "button_click", "default_share");
                    shareShayari(getActivityRef(), shayariTextView.getText().toString(), "");
                    break;

                case R.id.img_share_facebook:
                    logCustomEvent("share_action", "button_click", "facebook_share");
                    if (AppUtils.isAppInstalled(getActivityRef(), "com.facebook.katana")) {
                        shareShayari(getActivityRef(), shayariTextView.getText().toString(), "com.facebook.katana");
                        break;
                    }
                    permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
                    break;

                case R.id.img_share_instagram:
                    logCustomEvent("share_action", "button_click", "instagram_share");
                    // Each app-specific share first checks that its package is installed; if it is
                    // not, a toast asks the user to install it and nothing is shared.
                    if (AppUtils.isAppInstalled(getActivityRef(), "com.instagram.android")) {
                        shareShayari(getActivityRef(), shayariTextView.getText().toString(), "com.instagram.android");
                        break;
                    }
                    permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
                    break;

                case R.id.img_share_whatup:
                    logCustomEvent("share_action", "button_click", "whatsapp_share");
                    if (AppUtils.isAppInstalled(getActivityRef(), "com.whatsapp")) {
                        shareShayari(getActivityRef(), shayariTextView.getText().toString(), "com.whatsapp");
                        break;
                    }
                    permissionHelper.showToast(getActivityRef(), getString(R.string.msg_install_application_first));
                    break;

                default:
                    break;
            }
        }

        // Hands the current text back to the caller and closes the screen.
        private void returnShayariResult() {
            Intent intent = new Intent();
            // The key shayari_path carries the displayed text, not a file path.
            intent.putExtra("shayari_path", shayariTextView.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back from a notification launch opens SplashActivity with CLEAR_TOP and SINGLE_TOP,
        // reusing an instance already on top of the stack, and then finishes this screen; other
        // launches use the normal back behaviour.
        if (fromNotification) {
            Intent i = new Intent(getActivityRef(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(i, 9824);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

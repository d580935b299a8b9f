/*
 * Runs the settings screen: each row opens a page, a share or feedback flow, a cache wipe, or a
 * dialog that chooses how often notifications are sent. The notification choice is saved in the
 * "send_push" boolean preference and passed to AppUtils.updateNotificationSchedule, and the same
 * preference picks the row that is preselected the next time the dialog opens. Share, more-apps
 * and feedback each check the network first and stop with an alert when it is down. The
 * settingsDialog field holds the open dialog, and dismissDialog releases it before a new one is
 * built.
 */
package com.bs.apps;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;

import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity {
    /**
     * The notification dialog now on screen, or null; dismissDialog nulls it, so at most one
     * dialog is held at a time.
     */
    private AlertDialog settingsDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        attachActivity(SettingActivity.this);
        // The action bar is hidden only when the theme provides one, hence the null check.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((RelativeLayout) findViewById(R.id.lay_privacy_policy)).setOnClickListener(this::openPrivacyPolicy);
        ((RelativeLayout) findViewById(R.id.lay_more_from_us)).setOnClickListener(this::openMoreApps);
        ((RelativeLayout) findViewById(R.id.lay_tell_a_friend)).setOnClickListener(this::tellAFriend);
        ((RelativeLayout) findViewById(R.id.lay_feedback)).setOnClickListener(this::openFeedback);
        ((RelativeLayout) findViewById(R.id.lay_clear_cache)).setOnClickListener(this::onClearCacheClick);
        ((RelativeLayout) findViewById(R.id.lay_notification)).setOnClickListener(this::onNotificationClick);
        ((ImageView) findViewById(R.id.img_cancel)).setOnClickListener(this::onCancelClick);

        loadNativeAd();
        loadInterstitialAd();
    }

    private void openPrivacyPolicy(View v) {
        try {
            Intent intent = new Intent(getActivityRef(), WebViewActivity.class);
            intent.putExtra("web_url", getString(R.string.privacy_policy_url));
            startActivityForResult(intent, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void openMoreApps(View v) {
        showMoreApps();
    }

    private void tellAFriend(View v) {
        shareApp();
    }

    private void openFeedback(View v) {
        sendFeedback();
    }

    private void onClearCacheClick(View v) {
        clearAppCache();
    }

    private void onNotificationClick(View v) {
        showNotificationDialog();
    }

    private void onCancelClick(View v) {
        onBackPressed();
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference, so a second
     * call does nothing; errors are only logged.
     */
    private void dismissDialog() {
        try {
            if (settingsDialog != null) {
                if (settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }
                settingsDialog.cancel();
                settingsDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showNotificationDialog() {
        try {
            // Close any earlier dialog first so repeated taps do not stack dialogs and the field
            // points at the newest one.
            dismissDialog();
            // Index into R.array.freq_notification to preselect: a missing preference counts as
            // true and gives 1; a stored false gives 0.
            int selMode = 1;

            if (!AppUtils.loadBooleanPref(getActivityRef(), "send_push", true)) {
                selMode = 0;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityRef());
            builder.setTitle(R.string.title_freq_notification);
            builder.setCancelable(true);
            // The choice handler runs as soon as a row is tapped, since the dialog has no confirm
            // button.
            builder.setSingleChoiceItems(R.array.freq_notification, selMode, this::onNotificationChoice);
            settingsDialog = builder.create();
            settingsDialog.show();
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void onNotificationChoice(DialogInterface dialog, int which) {
        // Index 0 turns notifications off and every other index turns them on, so the array is
        // read as an off/on pair; the preference is written before the schedule is updated.
        if (which == 0) {
            AppUtils.saveBooleanPref(getActivityRef(), "send_push", false);
            AppUtils.updateNotificationSchedule(false, getActivityRef());
        } else {
            AppUtils.saveBooleanPref(getActivityRef(), "send_push", true);
            AppUtils.updateNotificationSchedule(true, getActivityRef());
        }

        // Closing here makes a single tap both save the choice and close the dialog.
        dismissDialog();
    }

    private void clearAppCache() {
        try {
            AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(getActivityRef());
            // The database cache is cleared first; if that throws, the catch skips the image
            // caches and the confirmation message.
            appDatabaseHelper.clearCache();
            ImageLoader imageLoader = ImageLoader.getInstance();

            if (imageLoader != null) {
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
                imageLoader.stop();
                // After the image caches are wiped, today's date is stored in day-month-year form
                // under "last_user_update".
                AppUtils.saveStringPref(getActivityRef(), "last_user_update", AppUtils.formatTimestamp(new Date().getTime(), "dd-MM-yyyy"));
            }

            // The message shows even when no ImageLoader instance was returned.
            AlertHelper.showMessage(getActivityRef(), getString(R.string.message_cache_cleared));
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            logContentViewWithId(getString(R.string.btn_share_app));
            ShareHelper.shareApp(getActivityRef());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showMoreApps() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityRef())) {
                AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            logContentViewWithId(getString(R.string.btn_more_apps));
            ShareHelper.showMoreApps(getActivityRef());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a plain-text ACTION_SEND with the support address and a subject made from
     * ShareHelper.appName and the app name.
     */
    public void sendFeedback() {
        try {
            if ((!AppUtils.isNetworkAvailable(getActivityRef()))) {
                AlertHelper.showAlert(getActivityRef(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }
            logContentViewWithId(getString(R.string.btn_feedback));
            String subject = "Feedback for " + ShareHelper.appName + " " + getString(R.string.app_name);
            final Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);

            PackageManager pm = getPackageManager();
            // Lists every activity that can take this text intent, so one of them can be chosen
            // explicitly.
            List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);
            ResolveInfo best = null;

            // prefer a Gmail client when one is installed
            for (final ResolveInfo info : matches) {
                // The loop does not break, so the last matching entry wins; with no match the
                // intent stays implicit and the system resolves it.
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }

            if (best != null) {
                email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            // If no activity can take the intent, the resulting exception is caught and logged
            // below.
            startActivityForResult(email, 108);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}

/*
 * Shows the app's alert dialogs (plain message, app update, permission request, system settings)
 * and short toasts, all built from a themed wrapper around the calling activity. At most one
 * dialog is held in a field. Each show method first dismisses the previous dialog, then builds a
 * new one that cannot be cancelled, shows it, and tints its buttons. The update dialog first reads
 * a cached JSON response from preferences into two fields, and its button handlers read those
 * fields later. Exceptions in every method are logged through Logger rather than thrown.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import com.android.objects.ResponseApp;
import com.google.gson.reflect.TypeToken;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class DialogHelper {
    /**
     * The one dialog this helper currently shows. Each show method replaces it after dismissing
     * the old one, and dismiss() sets it back to null.
     */
    private AlertDialog dialog;

    /**
     * Update settings that showUpdateDialog fills from the cached server response and the update
     * dialog's button handlers read. They keep their previous values when a later response is
     * missing or has a statuscode other than 1. A mode of 2 makes either button finish the
     * activity.
     */
    private int updateMode = 0;
    private String updateUrl = null;

    /**
     * Hides the dialog if it is on screen, cancels it, and drops the reference so the next show
     * method starts fresh. With no dialog held, it does nothing.
     */
    public void dismiss() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void showMessageDialog(Activity activity, String title) {
        try {
            dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.createThemeWrapper(activity));
            builder.setMessage(title);

            // Not cancelable, so neither back nor an outside tap closes it; only a button does.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_ok,
                    DialogHelper::onOkClicked);

            dialog = builder.create();
            dialog.show();

            // AlertDialog creates its button views only when it is shown, so the tint has to come
            // after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shared OK handler. It only closes the dialog, which the framework passes in as the clicked
     * dialog.
     */
    private static void onOkClicked(final DialogInterface dialog,
                                    final int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    public void showUpdateDialog(final Activity activity) {
        try {
            // The cached server response is stored as JSON under "last_responce_data". An empty
            // string means nothing was cached, and the update fields then stay as they were.
            final String lastResponseData = AppUtils.loadStringPref(activity,
                    "last_responce_data", "");
            if (lastResponseData != null && lastResponseData.length() > 0) {
                final Type type = new TypeToken<ResponseApp>() {
                }.getType();
                ResponseApp response = new Gson().fromJson(
                        lastResponseData, type);
                // Only a response with statuscode 1 changes the mode and link. For example,
                // update_app 2 with an empty update_url makes the Update button open the Play
                // Store and then finish the activity.
                if (response != null && response.statuscode == 1) {
                    updateMode = response.update_app;
                    updateUrl = response.update_url;
                }
            }
            dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.createThemeWrapper(activity));
            builder.setTitle(R.string.title_app_update);
            builder.setMessage(R.string.msg_app_update);

            builder.setCancelable(false);
            // The lambda parameter named dialog is the clicked dialog, not the field. The activity
            // is captured so the handlers can start intents or finish it.
            builder.setPositiveButton(R.string.btn_update,
                    (DialogInterface dialog, int which) -> onUpdateClicked(activity, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel,
                    (DialogInterface dialog, int which) -> onLaterClicked(activity, dialog, which));

            dialog = builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Opens the cached update link with ACTION_VIEW under request code 108. When no link is
     * stored, it opens the Play Store page for this app's own package instead. If starting the
     * link intent fails, the error is logged and the store is not tried.
     */
    private void onUpdateClicked(Activity activity, final DialogInterface dialog,
                                 int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (updateUrl != null && updateUrl.length() > 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(updateUrl));
                    activity.startActivityForResult(intent,
                            108);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } else {
                ShareHelper.openPlayStore(activity, activity.getPackageName());
            }

            // update mode 2 forces the update: the app closes
            if (updateMode == 2) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Cancel only closes the dialog, unless updateMode is 2; then it finishes the activity with
     * RESULT_OK, just as Update does.
     */
    private void onLaterClicked(Activity activity, final DialogInterface dialog,
                                int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (updateMode == 2) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    public void showPermissionDialog(Activity activity) {
        try {
            dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.createThemeWrapper(activity));
            // The allow_permission string is used as a format pattern, with the app name as its
            // argument.
            builder.setMessage(String.format(
                    activity.getString(R.string.allow_permission),
                    activity.getString(R.string.app_name)));

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_allow,
                    (dialog, which) -> openAppSettings(activity, dialog, which));
            builder.setNegativeButton(R.string.btn_deny,
                    DialogHelper::onDenyClicked);

            dialog = builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Opens the system details screen for this app's own package, addressed by a package: URI. It
     * is started for a result with RequestCodes.APP_DETAILS_SETTINGS, so the result comes back to
     * the activity under that code.
     */
    private static void openAppSettings(Activity activity, final DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, RequestCodes.APP_DETAILS_SETTINGS);

        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Deny only closes the dialog; nothing else is triggered.
     */
    private static void onDenyClicked(final DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shows a short toast. Any exception from creating or showing it is logged instead of thrown.
     */
    public void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Follows the same pattern as the other dialogs, with a title and message from the caller. The
     * Cancel lambda captures finishOnCancel, which decides whether Cancel also closes the
     * activity.
     */
    public void showSettingsDialog(Activity activity, String title, String msg, boolean finishOnCancel) {
        try {
            dismiss();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    AppUtils.createThemeWrapper(activity));
            builder.setTitle(title);
            builder.setMessage(msg);

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings,
                    (dialog, which) -> openSettings(activity, dialog, which));
            builder.setNegativeButton(R.string.btn_cancel,
                    (dialog, which) -> onSettingsCancelClicked(finishOnCancel, activity, dialog, which));

            dialog = builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Opens the main system settings screen with request code 222.
     */
    private static void openSettings(Activity activity, final DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
                    222);
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

    private static void onSettingsCancelClicked(boolean finishOnCancel, Activity activity, final DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The activity is finished without setting a result, unlike the update dialog's forced
            // close.
            if (finishOnCancel) {
                activity.finish();
            }
        } catch (final Exception e) {
            Logger.logError(e);
        }
    }

}

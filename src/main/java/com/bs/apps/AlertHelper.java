package com.bs.apps;

import android.app.Activity;
import android.content.Context;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.dialog.DialogHelper;

// Static forms of DialogHelper's settings dialog and short message
public class AlertHelper {

    // the dialog with Settings and Cancel; Cancel closes the screen when finishOnCancel is set
    public static void showAlert(Activity activity, String title, String msg, boolean finishOnCancel) {
        new DialogHelper().showSettingsDialog(activity, title, msg, finishOnCancel);
    }

    public static void showMessage(Context context, String message) {
        new DialogHelper().showToast(context, message);
    }
}

/*
 * Posts a local reminder notification when started, for example by an alarm, unless the
 * "send_push" preference is false. onHandleIntent runs on the IntentService worker thread and
 * calls the static sendNotification, which builds the notification, opens StartActivity when
 * tapped, and stores the send time under "APP_NOTIFY_DATA_GENERATED". The Handler is created in
 * onCreate, on the main thread, and receives stopRunnable, which stops the service five seconds
 * after posting. sendNotification needs only a Context, so other code can call it without this
 * service running.
 */
package com.android.alarmservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import androidx.core.app.NotificationCompat;

import com.bs.apps.StartActivity;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationLocalService extends IntentService {
    private static String tag = NotificationLocalService.class.getSimpleName();
    private Handler handler;

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public NotificationLocalService() {
        super(NotificationLocalService.class.getSimpleName());
    }

    protected void onHandleIntent(final Intent intent) {
        Logger.debug(tag, "onHandleIntent() called...");
        try {
            // The preference defaults to true, so notifications are sent until the user turns them
            // off.
            if (AppUtils.loadBooleanPref(getApplicationContext(), "send_push", true)) {
                sendNotification(getApplicationContext());
                // Posting to the main-thread handler schedules stopSelf 5000 ms later instead of
                // calling it from the worker thread.
                handler.postDelayed(stopRunnable, 5000);
            } else {
                this.stopSelf();
            }
            // This runs after either branch, but an exception thrown above skips it and only logs.
            AlarmReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    public static void sendNotification(Context context) {
        // This literal is used only when no send time has been saved yet; the loaded or default
        // value is only logged.
        String notify_date = "01-Feb-2017 06:00";

        notify_date = AppUtils.loadStringPref(context, "APP_NOTIFY_DATA_GENERATED", notify_date);

        Calendar c = Calendar.getInstance();
        // "hh" is the 12-hour field and the pattern has no AM/PM marker, so 18:30 and 06:30 both
        // format as "06:30".
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        Logger.debug(tag, "notify_date::" + notify_date);
        Logger.debug(tag, "notify_formattedDate::" + formattedDate);

        String title = "" + context.getString(R.string.app_name);
        String message = "" + ShareHelper.getNotificationMessage(context);
        // The builder stays null if any setter below throws, and the later null check then skips
        // posting.
        NotificationCompat.Builder notificationBuilder = null;
        try {
            String channelId = context.getString(R.string.default_notification_channel_id);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setSmallIcon(R.drawable.ico_menu_notification);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker(title);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
        } catch (Exception e) {
            Logger.error(e);
        }
        try {
            Intent intent = new Intent(context, StartActivity.class);
            intent.putExtra("notify_open", "notify_open");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            if (notificationBuilder != null) {
                notificationBuilder.setContentIntent(pIntent);
                notificationBuilder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O; on those versions the channel must exist
                // before notify, and re-creating it with the same id keeps the user's settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = context.getString(R.string.default_notification_channel_id);
                    NotificationChannel channel = new NotificationChannel(channelId,
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    if (notificationManager != null) notificationManager.createNotificationChannel(channel);
                }

                Notification notification = notificationBuilder.build();
                // Sound, vibration, auto-cancel and maximum priority are set on the built
                // Notification; from O, the channel's importance governs instead of priority.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.priority = NotificationCompat.PRIORITY_MAX;
                // Id 100 is also used by MyFirebaseMessagingService, so any new post replaces the
                // one shown before.
                if (notificationManager != null) notificationManager.notify(100, notification);
            }

            c = Calendar.getInstance();
            df = new SimpleDateFormat("dd-MMM-yyyy hh:mm", Locale.getDefault());
            formattedDate = df.format(c.getTime());
            Logger.debug(tag, "formattedDate::" + formattedDate);
            // The current time is written back under the key read at the top, so the next call
            // logs when this one ran.
            AppUtils.saveStringPref(context, "APP_NOTIFY_DATA_GENERATED", formattedDate);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Stops the service once the notification has been posted
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first ensures a second post cannot call stopSelf again
            // later.
            handler.removeCallbacks(stopRunnable);
            try {
                NotificationLocalService.this.stopSelf();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy() called...");
    }
}

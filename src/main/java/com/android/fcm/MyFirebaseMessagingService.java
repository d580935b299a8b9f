/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into a notification when
 * the "send_push" preference allows it. The title, message, app_url and icon_url fields decide the
 * route: title and message alone give a plain notification through showNotification, and an
 * app_url as well sends the fields to handleNotification. Most such cases start IconLoaderTask,
 * which loads a large picture on a background thread from icon_url, or from a URL named in the
 * JSON it holds. It then picks the activity to open, on the main thread. Every path posts under id
 * 100, so each post replaces the last, and then calls AppUtils.updateNotificationSchedule(true,
 * ...).
 */
package com.android.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.android.objects.ImageData;
import com.android.objects.ShayariData;
import com.bs.apps.MyIdeasDetailsActivity;
import com.bs.apps.MyShayariDetailsActivity;
import com.bs.apps.NotificationActivity;
import com.bs.apps.StartActivity;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config.ApiConfig;
import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (AppUtils.loadBooleanPref(getApplicationContext(), "send_push", true)) {
            Logger.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Logger.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // Notification-only payloads are only logged here; the display logic below reads
                // the data map alone.
                Logger.debug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // An empty data map shows nothing.
            if ((remoteMessage.getData() != null) && (remoteMessage.getData().size() > 0)) {
                String title = "";
                String message = "";
                String app_url = "";
                String icon_url = "";

                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                    Logger.debug("MyFirebaseMsgService", "title: " + title);
                }
                if (remoteMessage.getData().containsKey("message")) {
                    message = remoteMessage.getData().get("message");
                    Logger.debug("MyFirebaseMsgService", "message: " + message);
                }
                if (remoteMessage.getData().containsKey("app_url")) {
                    app_url = remoteMessage.getData().get("app_url");
                    Logger.debug("MyFirebaseMsgService", "app_url: " + app_url);
                }
                if (remoteMessage.getData().containsKey("icon_url")) {
                    icon_url = remoteMessage.getData().get("icon_url");
                    Logger.debug("MyFirebaseMsgService", "icon_url: " + icon_url);
                }

                // The first two branches make the same call, so title, message and app_url being
                // non-empty is enough, and icon_url may be empty. For example, title "Hi", message
                // "New" and an empty app_url go to showNotification, while a missing title or
                // message shows nothing.
                if ((title != null) && (title.length() != 0)
                        && (message != null) && (message.length() != 0)
                        && (app_url != null) && (app_url.length() != 0)
                        && (icon_url != null) && (icon_url.length() != 0)) {
                    handleNotification(title, message, app_url, icon_url);
                } else if ((title != null) && (title.length() != 0)
                        && (message != null) && (message.length() != 0)
                        && (app_url != null) && (app_url.length() != 0)) {
                    handleNotification(title, message, app_url, icon_url);
                } else if ((title != null) && (title.length() != 0)
                        && (message != null) && (message.length() != 0)) {
                    showNotification(title, message);
                }
            }
        }
    }

    private void showNotification(String title, String message) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra("notify_open", "notify_open");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_ONE_SHOT: a tap can fire this PendingIntent only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ico_menu_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Set Notification Channel for Android O and Above
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }

        if (notificationManager != null) notificationManager.notify(100, notificationBuilder.build());

        // Every successful post in this class ends by calling updateNotificationSchedule with
        // true.
        AppUtils.updateNotificationSchedule(true, getApplicationContext());
    }

    /**
     * Only one case skips IconLoaderTask: a Play Store link whose "id" query equals this app's
     * package name while icon_url is empty. For example, ".../details?id=<own package>" with no
     * icon_url calls showNotification directly.
     */
    public void handleNotification(String title, String message, String app_url, String icon_url) {
        try {
            if ((app_url != null) && app_url.contains("play.google.com")) {

                Uri uri = Uri.parse(app_url);
                // On a Play Store details link, the "id" query parameter holds the package name.
                String packageName = uri.getQueryParameter("id");
                if ((packageName != null) && (packageName.length() != 0)) {

                    String app_pkg_name = getApplicationContext().getPackageName();

                    // The comparison ignores case.
                    if (packageName.equalsIgnoreCase(app_pkg_name)) {

                        if ((icon_url != null) && (icon_url.length() != 0)) {
                            new IconLoaderTask(getApplicationContext(), title, message, app_url, icon_url).execute();
                        } else {
                            showNotification(title, message);
                        }

                    } else {
                        new IconLoaderTask(getApplicationContext(), title, message, app_url, icon_url).execute();

                    }
                } else {
                    new IconLoaderTask(getApplicationContext(), title, message, app_url, icon_url).execute();
                }
            } else {
                new IconLoaderTask(getApplicationContext(), title, message, app_url, icon_url).execute();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Holds the payload for one message; doInBackground fills bitmap and onPostExecute reads it,
     * and each load stores its connection in the shared field so the finally block can close it.
     */
    @SuppressLint("StaticFieldLeak")
    private class IconLoaderTask extends AsyncTask<String, Void, Void> {
        String title;
        String message;
        String icon_url;
        String app_url;
        Context context;
        Bitmap bitmap = null;
        HttpURLConnection connection;

        IconLoaderTask(Context context, String title, String message, String app_url, String icon_url) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.app_url = app_url;
            this.icon_url = icon_url;
        }

        // Get an icon
        protected Void doInBackground(String... urls) {
            // The urls varargs are unused; the URLs come from the fields set in the constructor.
            // With no network, or an empty icon_url, bitmap stays null and a text-only
            // notification follows.
            try {
                if ((icon_url != null) && (icon_url.length() != 0)) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        try {
                            // An http or https icon_url is downloaded and decoded as-is.
                            if (icon_url.startsWith("https://") || icon_url.startsWith("http://")) {
                                connection = (HttpURLConnection) new URL(icon_url).openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                            } else {
                                // A non-URL icon_url holds JSON describing a story or an image
                                try {
                                    Logger.debug("MyFirebaseMsgService", " Details::" + icon_url);
                                    // Any other value must be a JSON object; invalid JSON throws
                                    // JSONException, which is printed, and no picture is loaded.
                                    JSONObject myJson = new JSONObject(icon_url);
                                    // "story_id" is checked before "id", so an object with both
                                    // keys is treated as ShayariData.
                                    if (!myJson.isNull("story_id")) {
                                        Gson jsonParser = new Gson();
                                        ShayariData shayariData = jsonParser.fromJson(icon_url, ShayariData.class);
                                        String temp_icon_url = shayariData.image;
                                        if ((temp_icon_url != null) && (temp_icon_url.length() != 0)) {
                                            Logger.debug("MyFirebaseMsgService", "temp_icon_url::" + temp_icon_url);
                                            connection = (HttpURLConnection) new URL(temp_icon_url).openConnection();
                                            connection.setDoInput(true);
                                            connection.connect();
                                            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                                        }
                                    } else if (!myJson.isNull("id")) {
                                        Gson jsonParser = new Gson();
                                        ImageData imageData = jsonParser.fromJson(icon_url, ImageData.class);
                                        // For ImageData, the image URL is built from the parsed
                                        // object and the screen width.
                                        String temp_icon_url = ApiConfig.buildImageUrl(imageData, AppUtils.getScreenWidth(context));
                                        if ((temp_icon_url != null) && (temp_icon_url.length() != 0)) {
                                            Logger.debug("MyFirebaseMsgService", "temp_icon_url::" + temp_icon_url);
                                            connection = (HttpURLConnection) new URL(temp_icon_url).openConnection();
                                            connection.setDoInput(true);
                                            connection.connect();
                                            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // Closes the last connection opened, whichever branch opened it.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        // Put icon into notification and notify
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            NotificationCompat.Builder notificationBuilder = null;
            try {
                String channelId = getString(R.string.default_notification_channel_id);
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ico_menu_notification);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setTicker(title);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
            } catch (Exception e) {
                Logger.error(e);
            }

            // When a picture was loaded, BigPictureStyle replaces the BigTextStyle set above and
            // shows the message as its summary.
            if (bitmap != null) {
                Logger.debug("MyFirebaseMsgService", "bitmap != null");
                try {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                    bigPictureStyle.setSummaryText(message);
                    if (notificationBuilder != null) notificationBuilder.setStyle(bigPictureStyle);
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                Logger.debug("MyFirebaseMsgService", "bitmap == null");
            }

            Intent intent = null;
            try {

                // Chooses the tap target along the same route as handleNotification: links to this
                // app open StartActivity or a detail screen, and any other link opens
                // NotificationActivity.
                if ((app_url != null) && app_url.contains("play.google.com")) {

                    Uri uri = Uri.parse(app_url);
                    String packageName = uri.getQueryParameter("id");
                    if ((packageName != null) && (packageName.length() != 0)) {

                        String app_pkg_name = getApplicationContext().getPackageName();

                        if (packageName.equalsIgnoreCase(app_pkg_name)) {

                            if ((icon_url != null) && (icon_url.length() != 0)) {
                                // This value is kept unless the JSON branch below replaces it.
                                intent = new Intent(context, StartActivity.class);
                                if (icon_url.startsWith("https://") || icon_url.startsWith("http://")) {
                                    intent = new Intent(context, StartActivity.class);
                                } else {
                                    try {
                                        // Invalid JSON throws org.json's JSONException, not Gson's
                                        // JsonParseException, so the outer catch logs it and
                                        // intent keeps the StartActivity value set above; an
                                        // object with neither key also keeps it.
                                        JSONObject myJson = new JSONObject(icon_url);
                                        if (!myJson.isNull("story_id")) {
                                            intent = new Intent(context, MyShayariDetailsActivity.class);
                                            Gson jsonParser = new Gson();
                                            ShayariData shayariData = jsonParser.fromJson(icon_url, ShayariData.class);
                                            // The parsed data is written back to JSON so the
                                            // detail screen gets it as a string extra.
                                            intent.putExtra("shayari_data", jsonParser.toJson(shayariData));
                                        } else if (!myJson.isNull("id")) {
                                            intent = new Intent(context, MyIdeasDetailsActivity.class);
                                            Gson jsonParser = new Gson();
                                            ImageData imageData = jsonParser.fromJson(icon_url, ImageData.class);
                                            intent.putExtra("image_data", jsonParser.toJson(imageData));
                                        }
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                        intent = new Intent(context, StartActivity.class);
                                    }
                                }
                            } else {
                                intent = new Intent(context, StartActivity.class);
                            }

                        } else {
                            intent = new Intent(context, NotificationActivity.class);
                        }
                    } else {
                        intent = new Intent(context, NotificationActivity.class);
                    }
                } else {
                    intent = new Intent(context, NotificationActivity.class);
                }
            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                // Falls back to StartActivity if an exception left intent unset.
                if (intent == null) {
                    intent = new Intent(context, StartActivity.class);
                }
                // All four payload fields travel with the tap, whichever activity was chosen.
                intent.putExtra("notify_open", "notify_open");
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("app_url", app_url);
                intent.putExtra("icon_url", icon_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take
                // these new extras; FLAG_ONE_SHOT lets it fire once.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                if (notificationBuilder != null) {
                    notificationBuilder.setContentIntent(pIntent);
                    notificationBuilder.setAutoCancel(true);
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = getString(R.string.default_notification_channel_id);

                        // Set Notification Channel for Android O and Above
                        NotificationChannel channel = new NotificationChannel(channelId,
                                "Channel human readable title",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        if (notificationManager != null) notificationManager.createNotificationChannel(channel);
                    }
                    Notification notification = notificationBuilder.build();
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.priority = NotificationCompat.PRIORITY_MAX;
                    // Id 100 replaces any notification this class or NotificationLocalService
                    // posted earlier.
                    if (notificationManager != null) notificationManager.notify(100, notification);

                    AppUtils.updateNotificationSchedule(true, getApplicationContext());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}

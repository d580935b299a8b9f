/*
 * Acts as a transparent relay that opens the link carried in a notification's "app_url" extra and
 * then closes. onCreate records whether "notify_open" was present, registers the notification
 * channel and logs every extra. It also reads title, message and icon_url, but only logs them. A
 * missing or empty url finishes the activity at once; otherwise openUrl decides how to open the
 * link. A Play Store link naming a package launches that app if it is installed and opens its
 * store page if not; any other link goes to an ACTION_VIEW intent.
 */
package com.bs.apps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.Logger;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;

public class NotificationActivity extends AppCompatActivity {
	
	private String logTag = getClass().getSimpleName();
	/**
	 * Set only when the "notify_open" extra is present; openUrl passes it on to a launched app as
	 * the same extra.
	 */
	boolean openedFromNotification = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_alert_dialog);
		
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
			String notifyOpenFrom = getIntent().getExtras().getString("notify_open");
			Logger.debug(logTag, "notify_open::" + notifyOpenFrom);
			openedFromNotification = true;
		}
		
		setupNotificationChannel();
		
		String title = "";
		if (getIntent() != null && getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
			Logger.debug(logTag, "title: " + title);
		}
		
		String message = "";
		if (getIntent() != null && getIntent().hasExtra("message")) {
			message = getIntent().getStringExtra("message");
			Logger.debug(logTag, "message: " + message);
		}
		
		String url = "";
		if (getIntent() != null && getIntent().hasExtra("app_url")) {
			url = getIntent().getStringExtra("app_url");
			Logger.debug(logTag, "app_url: " + url);
		}
		
		String iconUrl = "";
		if (getIntent() != null && getIntent().hasExtra("icon_url")) {
			iconUrl = getIntent().getStringExtra("icon_url");
			Logger.debug(logTag, "icon_url: " + iconUrl);
		}
		
		// This check also covers getStringExtra returning null for an extra that exists but holds
		// no string.
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		
		openUrl(url);
		
	}
	
	private void setupNotificationChannel() {
		// Notification channels exist only from Android 8.0 (API 26), so older versions skip this
		// step; the channel is created with low importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
			}
		}
		
		if (getIntent().getExtras() != null) {
			for (String key : getIntent().getExtras().keySet()) {
				Object value = getIntent().getExtras().get(key);
				Logger.info(logTag, "Key: " + key + " Value: " + value);
			}
		}
	}
	
	public void openUrl(String url) {
		try {
			// A simple substring test. A store link whose query contains id=x yields x as the
			// package name; a store link without an id is opened as a plain view intent.
			if (url.contains("play.google.com")) {
				Uri uri = Uri.parse(url);
				final String appPackageName = uri.getQueryParameter("id");
				try {
					if (appPackageName == null || appPackageName.length() == 0) {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivityForResult(intent, 108);
					} else {
						if (!AppUtils.isAppInstalled(getActivity(), appPackageName)) {
							ShareHelper.openPlayStore(getActivity(), appPackageName);
						} else {
							try {
								// getLaunchIntentForPackage returns null when the package has no
								// launcher activity. putExtra then throws, and the catch below
								// opens the app's store details page instead.
								Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
								if (openedFromNotification) {
									launchIntent.putExtra("notify_open", "notify_open");
								}
								startActivityForResult(launchIntent, 9824);
							} catch (Exception e) {
								e.printStackTrace();
								final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
								startActivityForResult(intent, 108);
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivityForResult(intent, 108);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			// Called after every branch that gets this far, so the activity never stays on screen
			// after forwarding the link.
			finish();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Returns this activity for the helper calls in openUrl that take an activity argument.
	 */
	public AppCompatActivity getActivity(){
		return this;
	}
}

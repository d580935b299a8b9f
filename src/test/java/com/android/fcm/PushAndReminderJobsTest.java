/*
 * Drives the app end to end under Robolectric. Data pushes are started on whichever service the
 * manifest registers for MESSAGING_EVENT, notification 100 is read back from the shadow
 * NotificationManager, and a tap builds the activity its PendingIntent names. The reminder tests
 * go through the Settings screen instead: they take the broadcast from the shadow AlarmManager,
 * send it, and run the pending JobScheduler work by hand. AppDriver helpers start the backend and
 * keep idling until a condition holds.
 */
package com.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.bs.apps.AppDriver;
import com.bs.apps.MyIdeasDetailsActivity;
import com.bs.apps.MyShayariDetailsActivity;
import com.bs.apps.NotificationActivity;
import com.bs.apps.SettingActivity;
import com.bs.apps.StartActivity;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.R;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.ShareHelper;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.database.AppDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

// Jobs 50-51: push messages delivered to the service the manifest names, and the daily reminder alarm.
@RunWith(RobolectricTestRunner.class)
public class PushAndReminderJobsTest {
    /**
     * Loopback address the picture URLs in the payloads point at; tests that put such a URL in a
     * push call AppDriver.startBackend first.
     */
    private static final String BACKEND = "http://127.0.0.1:18080/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * When app_url equals this page, the tests expect icon_url to choose the in-app target: a
     * shayari or idea details screen for JSON, or StartActivity for a plain picture URL. Any other
     * app_url lands on NotificationActivity.
     */
    private final String ownStorePage = "https://play.google.com/store/apps/details?id=" + app.getPackageName();

    @Test
    public void titleAndMessageOpenStartActivity() throws Exception {
        // A push with only a title and message: the tap intent must name StartActivity and carry
        // the extra notify_open with that same string as its value.
        Notification notification = pushAndWait("title", "Hello", "message", "New quotes today");
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notify_open", open.getStringExtra("notify_open"));
    }

    @Test
    public void ownStorePageWithShayariOpensThatShayariEvenAfterAnEarlierPush() throws Exception {
        // Two shayari pushes in a row: the second replaces the first, so the details screen must
        // show 11001's title, not the earlier 12003.
        AppDriver.startBackend();
        pushAndWait("title", "Shayari", "message", "Read it", "app_url", ownStorePage, "icon_url",
                "{\"story_id\":\"12003\",\"title\":\"Yaadon ki baarish\",\"image\":\"" + BACKEND + "files/shayari/12003_480x480.png\"}");
        Notification notification = pushAndWait("title", "Shayari", "message", "Read it", "app_url", ownStorePage, "icon_url",
                "{\"story_id\":\"11001\",\"title\":\"Tere bina har pal\",\"image\":\"" + BACKEND + "files/shayari/11001_480x480.png\"}");
        // The picture extra is present only because the payload's image was loaded from BACKEND
        // before the notification was posted.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Activity details = tap(notification);
        assertEquals(MyShayariDetailsActivity.class, details.getClass());
        assertEquals("Tere bina har pal", ((TextView) details.findViewById(R.id.txt_shayari)).getText().toString());
    }

    @Test
    public void ownStorePageWithIdeaOpensThatPictureWhileAListIsLoaded() throws Exception {
        // Per the test's name, a list is already loaded when the push arrives; the payload is
        // ImageData JSON with id 1592001.
        AppDriver.loveIdeasList();
        Notification notification = pushAndWait("title", "Idea", "message", "See it", "app_url", ownStorePage, "icon_url",
                "{\"id\":\"1592001\",\"name\":\"sad-idea-1\",\"hash\":\"1a2b3c4d\",\"width\":\"720\",\"height\":\"960\"}");
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Activity details = tap(notification);
        assertEquals(MyIdeasDetailsActivity.class, details.getClass());
        ImageView photo = details.findViewById(R.id.imgFullPhoto);
        AppDriver.idleUntil(() -> photo.getDrawable() != null);
        // The full picture is scaled to the screen width, so the drawable's intrinsic width must
        // equal AppUtils.getScreenWidth.
        assertEquals(AppUtils.getScreenWidth(details), photo.getDrawable().getIntrinsicWidth());
        // Tapping favourite must store the pushed id, so the database's favourite ids read exactly
        // [1592001].
        details.findViewById(R.id.img_favourite).performClick();
        assertEquals("[1592001]", new AppDatabaseHelper(app).getImageFavouriteIds().toString());
    }

    @Test
    public void pictureUrlMakesBigPictureNotification() throws Exception {
        AppDriver.startBackend();
        // Here icon_url is a plain image URL, not JSON: the notification still gets a big picture,
        // but the tap just opens StartActivity.
        Notification notification = pushAndWait("title", "New", "message", "Look", "app_url", ownStorePage, "icon_url", BACKEND + "files/push/banner_600x300.png");
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(StartActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherAppUrlOpensThatAppOrItsStorePageOrTheBrowser() throws Exception {
        String otherStorePage = "https://play.google.com/store/apps/details?id=com.other.app";
        Activity promo = tap(pushAndWait("title", "Try", "message", "Our other app", "app_url", otherStorePage));
        assertEquals(NotificationActivity.class, promo.getClass());
        assertEquals("market://details?id=com.other.app", shadowOf(promo).getNextStartedActivity().getDataString());

        // Second pass: a launcher activity for com.other.app is registered with the shadow
        // PackageManager, so the promo now launches that app with notify_open instead of the
        // store.
        ComponentName otherApp = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(otherApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(otherApp, launcher);
        promo = tap(pushAndWait("title", "Try", "message", "Our other app", "app_url", otherStorePage));
        Intent launched = shadowOf(promo).getNextStartedActivity();
        assertEquals(otherApp, launched.getComponent());
        assertEquals("notify_open", launched.getStringExtra("notify_open"));

        // Third pass: an app_url that is not a Play Store page is started as-is, with the URL as
        // the intent's data.
        promo = tap(pushAndWait("title", "Visit", "message", "Our site", "app_url", "https://example.com/news"));
        assertEquals("https://example.com/news", shadowOf(promo).getNextStartedActivity().getDataString());
    }

    @Test
    public void turningNotificationsOnSetsTheReminderWhichPostsItAndSetsTheNext() throws Exception {
        // Choice 1 turns notifications on; getNextScheduledAlarm also removes that alarm from the
        // shadow's list, unlike peekNextScheduledAlarm.
        chooseNotifications(1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(Long.parseLong(AppUtils.loadStringPref(app, "REPEAT_TIME", "")), alarm.triggerAtTime);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        fire(broadcast);
        // The reminder shares id 100 with the pushes; its title is the app name and its text is
        // ShareHelper's message.
        Notification notification = notifications().getNotification(100);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ShareHelper.getNotificationMessage(app), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notify_open", open.getStringExtra("notify_open"));
        // The first alarm was already taken off the shadow's list, so an alarm here can only have
        // been booked again when MyAlarmReceiver fired.
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void nothingIsPostedWithPushesOff() throws Exception {
        chooseNotifications(1);
        // peek leaves the alarm booked so that turning notifications off has something to cancel;
        // its intent is kept so it can be fired by hand later.
        Intent broadcast = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        chooseNotifications(0);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // With notifications off, neither a push nor the old reminder broadcast may post anything.
        push("title", "Hello", "message", "New quotes today");
        fire(broadcast);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    // The host's part: the manifest's MESSAGING_EVENT service gets the data message.
    private void push(String... keysAndValues) throws Exception {
        // setPackage limits resolution to this app, so resolveService finds the app's own
        // messaging service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        // Extras come as key, value pairs; an odd count would throw ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand(0, 1) delivers the intent through onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    // The alarm's broadcast goes to the manifest's receiver; then the job scheduler runs the work it enqueued.
    private void fire(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        // Idling the main looper lets the receiver's onReceive run and enqueue its job before the
        // scheduler is read.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // For each pending job, its service is built and onHandleWork is called through
        // ReflectionHelpers with an intent naming that service; cancelling the job afterwards
        // keeps a later fire from running it again.
        for (JobInfo job : jobs.getAllPendingJobs()) {
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().setComponent(job.getService())));
            jobs.cancel(job.getId());
        }
    }

    // Settings > Notifications, then the choice (0 off, 1 on).
    private void chooseNotifications(int which) {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The click opens an AlertDialog list, and performItemClick with position which picks that
        // entry.
        settings.findViewById(R.id.lay_notification).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, which, which);
        // Idling runs whatever the choice posts, such as booking or cancelling the alarm, before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The user taps the notification: its intent starts the activity it names.
    private Activity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the PendingIntent records the started intent on the shadow application; that
        // intent is then used to build and set up the real activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    // Each push replaces notification 100; it is posted when its picture has loaded.
    private Notification pushAndWait(String... keysAndValues) throws Exception {
        // cancelAll clears the previous notification 100, so the wait below cannot return a stale
        // one.
        app.getSystemService(NotificationManager.class).cancelAll();
        push(keysAndValues);
        // Keeps idling until the notification appears, which for picture pushes comes after the
        // picture has loaded.
        AppDriver.idleUntil(() -> notifications().getNotification(100) != null);
        return notifications().getNotification(100);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }
}

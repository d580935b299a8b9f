/*
 * Uses Robolectric's shadow AlarmManager to check the booked alarm's type, its target receiver and
 * its time. The time must match the stored pref and fall inside a three-day window built with
 * Calendar, and switching the schedule off must leave the shadow empty.
 */
package com.android.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

// The daily reminder as Splash and Settings book it (Android 8+: MyAlarmReceiver, which inherits setAlarm): one alarm
// 1-3 days on (daily_notification_interval 1), between 06:01 and 21:59, its time kept in REPEAT_TIME; off cancels it.
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void setAlarmBooksTheNextNotificationTimeAndStopCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Goes through AppUtils rather than the receiver itself, so the same entry that turns
        // notifications on is what gets tested.
        AppUtils.updateNotificationSchedule(true, context);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // REPEAT_TIME must hold the exact trigger millisecond value as a decimal string, not a
        // rounded or formatted date.
        assertEquals(String.valueOf(alarm.triggerAtTime), AppUtils.loadStringPref(context, "REPEAT_TIME", ""));
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // earliest is tomorrow at 06:01:00.000 local time; latest clones it, adds two days and
        // sets 21:59, keeping seconds and millis at 0, so the window runs from day 1 06:01 to day
        // 3 21:59.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_YEAR, 1);
        earliest.set(Calendar.HOUR_OF_DAY, 6);
        earliest.set(Calendar.MINUTE, 1);
        earliest.set(Calendar.SECOND, 0);
        earliest.set(Calendar.MILLISECOND, 0);
        Calendar latest = (Calendar) earliest.clone();
        latest.add(Calendar.DAY_OF_YEAR, 2);
        latest.set(Calendar.HOUR_OF_DAY, 21);
        latest.set(Calendar.MINUTE, 59);
        assertTrue(alarm.triggerAtTime >= earliest.getTimeInMillis() && alarm.triggerAtTime <= latest.getTimeInMillis());

        // Turning it off must cancel the same PendingIntent, so the shadow then holds no alarm at
        // all.
        AppUtils.updateNotificationSchedule(false, context);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}

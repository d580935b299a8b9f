/*
 * Keeps a chain of one-shot wake-up alarms: each delivery starts NotificationLocalService while
 * keeping the device awake, then books the next alarm. setAlarm and cancelAlarm build the same
 * PendingIntent, so a cancel finds the alarm that was booked.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

// Daily reminder alarm (before Android 8): wakes NotificationLocalService, then books the next one
public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, NotificationLocalService.class));
        // set() fires only once, so each delivery must book the next one to keep the chain going.
        setAlarm(context);
    }

    public void setAlarm(Context context) {
        long time = AppUtils.getNextNotificationTime(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
        AppUtils.saveStringPref(context, "REPEAT_TIME", String.valueOf(time));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private PendingIntent alarmIntent(Context context) {
        // getClass() makes a subclass target itself; with the same request code and class, every
        // call yields a matching PendingIntent, so a new set replaces the previous alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

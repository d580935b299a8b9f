/*
 * Posts the daily reminder from a queued background job: enqueueWork queues work under a fixed job
 * id, and onHandleWork posts the notification unless the "send_push" preference is false.
 */
package com.android.alarmjobintentservice;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.alarmservice.NotificationLocalService;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;

// Posts NotificationLocalService's daily reminder notification unless pushes are off
public class MyAlarmJobIntentService extends JobIntentService {
    private static final int JOB_ID = 1001;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MyAlarmJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A missing preference reads as true, so reminders stay on until they are switched off.
        if (AppUtils.loadBooleanPref(this, "send_push", true)) {
            NotificationLocalService.sendNotification(getApplicationContext());
        }
    }
}

package com.android.alarmjobintentservice;

import android.content.Context;
import android.content.Intent;

import com.android.alarmservice.AlarmReceiver;

// Daily reminder alarm (Android 8 and later): the reminder is posted from MyAlarmJobIntentService
public class MyAlarmReceiver extends AlarmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyAlarmJobIntentService.enqueueWork(context, new Intent(context, MyAlarmJobIntentService.class));
        setAlarm(context);
    }
}

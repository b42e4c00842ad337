package com.galratec.alarmmanagerclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that AlarmManagerUtil schedules and opens the ringing screen with the
 * alarm's tips as "msg" and its soundOrVibrator as "flag".
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent ring = new Intent(context, ClockAlarmActivity.class);
        ring.putExtra("msg", intent.getStringExtra("msg"));
        ring.putExtra("flag", intent.getIntExtra("soundOrVibrator", 0));
        ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ring);
    }
}

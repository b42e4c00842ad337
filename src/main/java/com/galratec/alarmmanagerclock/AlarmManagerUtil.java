package com.galratec.alarmmanagerclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets and cancels the alarms of AlarmDatas with AlarmManager, one PendingIntent per alarm id.
 * The broadcast carries action "com.loonggg.alarm.clock" and the extras "id", "msg" (tips) and
 * "soundOrVibrator" to AlarmReceiver.
 */
public class AlarmManagerUtil {

    public static final String ALARM_ACTION = "com.loonggg.alarm.clock";

    private static PendingIntent pendingIntent(Context context, String action, int id, Intent extras) {
        Intent intent = new Intent(action).setClass(context, AlarmReceiver.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the alarm at the next hour:minute (today, or tomorrow when that time has passed).
     *
     * @param flag 0 = rings every day while it stays on (what the editor saves), else once
     * @param week 0 = any day, 1..7 = only on that Calendar.DAY_OF_WEEK (weekly)
     * @param soundOrVibrator 0 vibrate, 1 sound, 2 both
     */
    public static void setAlarm(Context context, int flag, int hour, int minute, int id, int week,
                                String tips, int soundOrVibrator) {
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (week != 0) {
            at.add(Calendar.DAY_OF_MONTH, (week - at.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        if (at.getTimeInMillis() <= now) {
            at.add(Calendar.DAY_OF_MONTH, week == 0 ? 1 : 7);
        }
        Intent extras = new Intent();
        extras.putExtra("id", id);
        extras.putExtra("msg", tips);
        extras.putExtra("soundOrVibrator", soundOrVibrator);
        PendingIntent sender = pendingIntent(context, ALARM_ACTION, id, extras);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (flag == 0) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                    week == 0 ? AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY * 7, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), sender);
        }
    }

    /**
     * Cancels the alarm that setAlarm scheduled for this id.
     */
    public static void cancelAlarm(Context context, String action, int id) {
        PendingIntent sender = pendingIntent(context, action, id, null);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
    }
}

/*
 * Schedules the daily broadcast to AlarmReceiver that drives the expiry reminders. Expirations
 * calls it at each start, and NotificationsTest shows it set again after a boot broadcast.
 */
package com.zensarix.expires;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zensarix.expires.broadcast.AlarmReceiver;

import java.util.Calendar;

public class Utility {

    /**
     * Sets a daily repeating alarm, from the next 9:00 on, that broadcasts to AlarmReceiver.
     */
    public static void setAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The same request code and intent each time give a matching PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // At 14:30, for example, 9:00 today has passed, so the first alarm moves to 9:00 tomorrow
        // instead of firing at once.
        if (start.getTimeInMillis() < System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device for the alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}

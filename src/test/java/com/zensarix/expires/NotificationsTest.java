/*
 * Tests the reminder paths end to end. The daily alarm that the application schedules when it
 * starts is fired through Robolectric's alarm shadow, and the posted notifications are read back
 * from the notification manager. Other tests turn reminders off through the settings screen, check
 * that a boot broadcast schedules the alarm again, and call the Firebase messaging and token
 * services directly.
 */
package com.zensarix.expires;

import static com.zensarix.expires.TestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.SwitchPreference;

import com.google.firebase.messaging.RemoteMessage;
import com.zensarix.expires.firebase.MyFirebaseInstanceIDService;
import com.zensarix.expires.firebase.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Expirations app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = (Expirations) RuntimeEnvironment.getApplication();
        // The shadow already holds the alarm that Expirations.onCreate set through
        // Utility.setAlarm when the application started.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Fires the daily alarm that the app set when it started. */
    private List<Notification> fireDailyAlarm() {
        // Peeking leaves the alarm scheduled, and the interval check confirms it is the daily one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the broadcast run and post before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void dailyAlarmPostsAReminderForEachItemDueToday() {
        // Milk, seven days out with a one-week notice, is due today; Tea, thirty days out with a
        // one-day notice, is not, so exactly one reminder is posted.
        app.getDatabaseHelper().addItem(item("Milk", 7, "1", "WEEK"));
        app.getDatabaseHelper().addItem(item("Tea", 30, "1", "DAY"));
        // The channel exists because the application created it at start.
        assertNotNull(notifications.getNotificationChannel("main_channel"));

        List<Notification> posted = fireDailyAlarm();
        assertEquals(1, posted.size());
        assertEquals("Expires", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Milk is about to expire", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("main_channel", posted.get(0).getChannelId());
    }

    @Test
    public void noReminderWhenTurnedOffInSettings() {
        app.getDatabaseHelper().addItem(item("Milk", 7, "1", "WEEK"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((SwitchPreference) settings.findPreference("notifications_expiry")).setChecked(false);
        // The switch is turned off on the real settings screen that the menu opened, so firing the
        // alarm posts nothing even though Milk is due.
        assertEquals(0, fireDailyAlarm().size());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        // Taking the alarm off the shadow empties its queue, so an alarm found after the boot
        // broadcast was set by that broadcast.
        alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void pushMessageIsShownAndANewTokenLogged() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Stock check tonight");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Stock check tonight", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("main_channel", shown.getChannelId());

        // The token service is expected to log the new token as the first entry under the SARIX
        // tag.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", ShadowLog.getLogsForTag("SARIX").get(0).msg);
    }
}

/*
 * Handles the alarm broadcast. When the notifications_expiry preference is on (it defaults to
 * true), it asks the application's database helper for every item. In the items callback it posts
 * one notification for each item whose remaining notify days are exactly zero. The sound and
 * vibration come from preferences loaded in onReceive, so showNotification depends on onReceive
 * having run first.
 */
package com.zensarix.expires.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.zensarix.expires.Expirations;
import com.zensarix.expires.MainActivity;
import com.zensarix.expires.R;
import com.zensarix.expires.database.OnGetItemsListener;
import com.zensarix.expires.object.ItemBase;

import java.util.ArrayList;

/**
 * AlarmReceiver is a BroadcastReceiver that checks the items (when expiry notifications are
 * enabled) and shows a notification for each item whose notify day has come.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Kept in a field so showNotification reads the same preferences that onReceive loaded; it is
     * only set inside onReceive.
     */
    SharedPreferences sharedPref;
    /**
     * Id passed to notify. It restarts at 1 for each batch and rises by one per posted item, so
     * notifications within one batch never replace each other, while a later batch reuses the same
     * ids.
     */
    int notificationId = 1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {

            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPref.getBoolean("notifications_expiry", true)) {
                Expirations application = (Expirations) context.getApplicationContext();
                if (application.getDatabaseHelper() != null)
                    application.getDatabaseHelper().getItems(new OnGetItemsListener() {
                        @Override
                        public void OnItemsReady(ArrayList<ItemBase> data) {
                            // Reset inside the callback because the helper may deliver the items
                            // after onReceive has returned.
                            notificationId = 1;
                            for (ItemBase itemBase : data) {
                                // An item with 1 day left, or with a negative count, is skipped.
                                if (itemBase.getRemainingNotifyDays() == 0) {
                                    showNotification(context, itemBase);
                                }
                            }
                        }
                    });
            }
        } catch (Exception ex) {
            // Errors such as a failed cast of the application context are printed, and no
            // notification is posted.
            ex.printStackTrace();
        }
    }

    public void showNotification(Context context, ItemBase itemBase) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 with an equal intent each time means these notifications share one
        // PendingIntent, which opens MainActivity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(itemBase.getName() + " is about to expire")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(Uri.parse(sharedPref.getString("notifications_expiry_ringtone", "content://settings/system/notification_sound")))
                .setContentIntent(pendingIntent).setAutoCancel(true);

        // On Android 8.0 and later a notification needs a channel id to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("main_channel");

        // The pattern waits 1000 ms, then vibrates for 1000 ms and pauses for 1000 ms, twice over.
        if (sharedPref.getBoolean("notifications_expiry_vibrate", true))
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        manager.notify(notificationId, builder.build());
        notificationId++;

    }

}

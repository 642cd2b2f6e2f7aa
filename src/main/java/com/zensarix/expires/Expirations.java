package com.zensarix.expires;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zensarix.expires.database.DatabaseHelper;
import com.zensarix.expires.database.FirebaseDatabaseHelper;
import com.zensarix.expires.database.LocalDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Expirations is the Application: it gives the app's context, its display date format and the
 * store in use, and at start creates the notification channel and sets the daily alarm.
 *
 */
public class Expirations extends Application {

    /**
     * Set in onCreate, so it is null until the Application has started.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications use the channel id "main_channel", and the tests look it up by that
            // id.
            NotificationChannel channel = new NotificationChannel("main_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // This runs on every app start. Utility reuses the same PendingIntent, so the new alarm
        // replaces the earlier one and does not add a second.
        Utility.setAlarm(this);
    }

    /**
     * The cloud store while a user is signed in, the local store otherwise.
     */
    public DatabaseHelper getDatabaseHelper() {
        // The store is chosen again on each call, so signing in or out switches the store for the
        // next caller.
        if (getFirebaseUser() != null) {
            return FirebaseDatabaseHelper.getInstance(this);
        }
        return LocalDatabaseHelper.getInstance(this);
    }

    public FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static Context getExpirationContext() {
        return context;
    }

    /**
     * The display format of expiry dates, the same as the older stored form.
     */
    public static DateFormat getDateFormat() {
        // A new instance is made on each call. Locale.ENGLISH keeps month names readable on any
        // device, e.g. "March 04, 2027".
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
    }
}

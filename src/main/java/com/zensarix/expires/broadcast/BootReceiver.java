package com.zensarix.expires.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensarix.expires.Utility;

/**
 * BootReceiver is a BroadcastReceiver that sets the alarm again whenever it receives a broadcast.
 *
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Every broadcast delivered here reschedules the alarm, whatever its action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Utility.setAlarm(context);

    }
}

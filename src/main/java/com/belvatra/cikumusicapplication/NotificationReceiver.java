package com.belvatra.cikumusicapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays a notification button ("Previous", "StopStart" or "Next") to MainActivity as a
 * "TRACKS_TRACKS" broadcast whose "actionname" extra is the button's action.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("TRACKS_TRACKS").putExtra("actionname", intent.getAction()));
    }
}

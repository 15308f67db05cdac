/*
 * Posts an in-process logout broadcast through LocalBroadcastManager so that components registered
 * with it in the running app can react; the intent carries only its action and no extras.
 */
package com.valtatix.alarmstreamer;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppEventBroadcaster {

    public static final String ACTION_ON_LOGOUT = "com.valtatix.alarmstreamer.action.ON_LOGOUT";

    public static void logout(Context eventSender) {
        Intent logoutIntent = new Intent(ACTION_ON_LOGOUT);
        broadcastIntent(eventSender, logoutIntent);
    }

    private static void broadcastIntent(Context broadcaster, Intent intent) {
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(broadcaster);
        localBroadcastMgr.sendBroadcast(intent);
    }
}

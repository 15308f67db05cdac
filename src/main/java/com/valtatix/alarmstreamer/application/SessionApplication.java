/*
 * Logs the user out. Alarms are torn down first while their execution times are still stored. The
 * Deezer session is then ended and its stored session cleared, and the logout broadcast goes out
 * last.
 */
package com.valtatix.alarmstreamer.application;

import android.content.Context;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.valtatix.alarmstreamer.Alarms;
import com.valtatix.alarmstreamer.AppEventBroadcaster;

public class SessionApplication {

    public static void logout(Context dependencyContext, DeezerConnect deezerConnection) {
        Alarms.tearDown(dependencyContext);
        disconnectFromDeezer(dependencyContext, deezerConnection);
        AppEventBroadcaster.logout(dependencyContext);
    }

    private static void disconnectFromDeezer(Context logoutContext, DeezerConnect deezerConn) {
        if (deezerConn != null) {
            deezerConn.logout(logoutContext);
        }
        // The stored session is cleared even when no connection was passed in.
        new SessionStore().clear(logoutContext);
    }
}

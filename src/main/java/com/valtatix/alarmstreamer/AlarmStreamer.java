/*
 * Application subclass that publishes its own instance for static access and initialises
 * RealmFacade once per process; get() returns null until onCreate has run.
 */
package com.valtatix.alarmstreamer;

import android.app.Application;

import com.valtatix.alarmstreamer.framework.realm.RealmFacade;

public class AlarmStreamer extends Application {

    private static AlarmStreamer sAlarmStreamer;

    @Override
    public void onCreate() {
        super.onCreate();

        sAlarmStreamer = this;
        RealmFacade.init();
    }

    public static AlarmStreamer get() {
        return sAlarmStreamer;
    }
}

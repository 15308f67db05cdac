/*
 * Sets up and hands out the default Realm database. init is expected to run first. If
 * defaultInstance finds Realm unconfigured, it reports a crash, runs init itself and retries once.
 * On Android N and later the files live in device-protected storage, which is available before the
 * user unlocks the device.
 */
package com.valtatix.alarmstreamer.framework.realm

import android.content.Context
import android.os.Build
import com.valtatix.alarmstreamer.AlarmStreamer
import com.valtatix.alarmstreamer.Config
import com.valtatix.alarmstreamer.crash_reporting.Crash
import com.valtatix.alarmstreamer.migrations.Migrations
import io.realm.Realm
import io.realm.RealmConfiguration

object RealmFacade {
    @JvmStatic
    fun defaultInstance(): Realm {
        return try {
            Realm.getDefaultInstance()
        } catch (ex: IllegalStateException) {
            // Realm was not initialized yet: report it, initialize and retry
            val streamer = AlarmStreamer.get()
            // The report carries only the wrapped exception and no entries. A failure during the
            // retry below is not caught here.
            Config.buildCrashReporterInstance(streamer.applicationContext)
                .report(
                    Crash.Builder.aCrash()
                        .throwable(RealmNotInitializedException(ex))
                        .build()
                )
            init()
            Realm.getDefaultInstance()
        }
    }

    @JvmStatic
    fun init() {
        val streamer: Context = AlarmStreamer.get()
        val context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            streamer.createDeviceProtectedStorageContext()
        } else {
            streamer
        }

        // This must come before building the configuration, because Realm requires init before a
        // RealmConfiguration is built.
        Realm.init(context)

        buildAndSetDefaultConfiguration(context)
    }

    private fun buildAndSetDefaultConfiguration(context: Context) {
        // Files go in the chosen context's filesDir at schema version 1. Migrations handles stores
        // that were written at older versions.
        val configuration = RealmConfiguration.Builder()
            .directory(context.filesDir)
            .schemaVersion(1)
            .migration(Migrations)
            .build()
        Realm.setDefaultConfiguration(configuration)
    }

    private class RealmNotInitializedException(cause: Throwable) : Exception("Realm was not initialized.", cause)
}

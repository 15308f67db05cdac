/*
 * Realm migration hook: only databases at schema version 0 receive the playlist track fields, and
 * any other upgrade changes nothing.
 */
package com.valtatix.alarmstreamer.migrations

import io.realm.DynamicRealm
import io.realm.RealmMigration

object Migrations : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        if (oldVersion == 0L) AddPlaylistTrackFields(realm)
    }
}

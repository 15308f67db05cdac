/*
 * Migration step that adds playlist track id and title fields to RealmRingtone and fills every
 * existing row with default values.
 */
package com.valtatix.alarmstreamer.migrations

import io.realm.DynamicRealm

internal object AddPlaylistTrackFields {
    operator fun invoke(realm: DynamicRealm) {
        // Because of the ?. chain, the whole step is skipped when the schema has no RealmRingtone
        // class.
        realm.schema["RealmRingtone"]
            ?.addField("playlistTrackId", Long::class.java)
            ?.addField("playlistTrackTitle", String::class.java)
            ?.transform {
                it.set("playlistTrackId", -1)
                it.set("playlistTrackTitle", "")
            }
    }
}

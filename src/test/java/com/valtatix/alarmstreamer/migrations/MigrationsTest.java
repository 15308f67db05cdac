/*
 * Writes a schema-version-0 store as JSON into the device-protected files directory, runs
 * RealmFacade.init on it, and reads the alarm back. The check is that the playlist ringtone gains
 * the track id and title fields with their defaults while keeping its playlist id.
 */
package com.valtatix.alarmstreamer.migrations;

import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.framework.realm.RealmFacade;
import com.valtatix.domain.models.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    @Test
    public void versionZeroStoreGetsPlaylistTrackFields() throws Exception {
        String models = "com.valtatix.alarmstreamer.realm_models.";
        // The version-0 ringtone carries only a type, a playlist id and a title, with no track
        // fields; those are what the migration must fill.
        String versionZero = "{\"schemaVersion\": 0, \"classes\": {"
                + "\"" + models + "RealmRingtone\": [{\"type\": \"DEEZER_PLAYLIST\", \"playlistId\": 10,"
                + " \"playlistTitle\": \"Morning\"}],"
                + "\"" + models + "RealmAlarm\": [{\"id\": \"a1\", \"hour\": 7, \"minute\": 30,"
                + " \"repeatWeekdays\": [], \"ringtone\": 0, \"executionTime\": null}]}}";
        // The store file goes into device-protected storage, the place where the app's
        // default.realm is looked for.
        File filesDir = RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext().getFilesDir();
        Files.write(new File(filesDir, "default.realm").toPath(), versionZero.getBytes(StandardCharsets.UTF_8));

        // init must run after the file is written so that it opens and migrates this store.
        RealmFacade.init();

        Ringtone ringtone = AlarmRepository.getById("a1").ringtone();
        // The new fields come back as -1 for the track id and an empty title, and the old playlist
        // id of 10 survives.
        assertEquals(-1, ringtone.playlistTrackId());
        assertEquals("", ringtone.playlistTrackTitle());
        assertEquals(10, ringtone.playlistId());
    }
}

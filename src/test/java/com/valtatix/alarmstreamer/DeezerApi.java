package com.valtatix.alarmstreamer;

import android.content.Context;
import android.os.Looper;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: a folder of Deezer API JSON (user 1; playlists 10 "Morning" with three tracks and
 * 20 "Evening" with one; a Flow of two tracks) that the Deezer stand-in reads through the
 * deezer.api.url setting, which is cleared afterwards.
 */
public class DeezerApi extends ExternalResource {

    private final TemporaryFolder mFolder = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        mFolder.create();
        write("user/me", "{\"id\": 1, \"name\": \"Tester\"}");
        write("user/me/playlists", "{\"data\": ["
                + "{\"id\": 10, \"title\": \"Morning\"},"
                + "{\"id\": 20, \"title\": \"Evening\"}]}");
        write("playlist/10/tracks", "{\"data\": [" + track(101, "First") + ","
                + track(102, "Second") + "," + track(103, "Third") + "]}");
        write("playlist/20/tracks", "{\"data\": [" + track(201, "Night") + "]}");
        write("user/1/flow", "{\"data\": [" + track(301, "Flow one") + "," + track(302, "Flow two") + "]}");
        System.setProperty("deezer.api.url", mFolder.getRoot().toURI().toString());
    }

    @Override
    protected void after() {
        System.clearProperty("deezer.api.url");
        mFolder.delete();
    }

    /** Replaces the JSON of one API path, e.g. "user/me/playlists". */
    public void write(String path, String json) throws Exception {
        File file = new File(mFolder.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in through the Deezer stand-in and saves the session, as LoginActivity does. */
    public static void saveSession(Context context) {
        DeezerConnect connect = Config.buildDeezerConnection(context);
        boolean[] done = {false};
        connect.authorize(null, new String[0], new DialogListener() {
            @Override
            public void onComplete(android.os.Bundle values) {
                done[0] = true;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onException(Exception e) {
                throw new AssertionError(e);
            }
        });
        awaitMain(() -> done[0]);
        new SessionStore().save(connect, context);
    }

    /** Runs the main looper until the condition holds (the stand-ins answer from a thread). */
    public static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String track(long id, String title) {
        return "{\"id\": " + id + ", \"title\": \"" + title + "\", \"duration\": 180,"
                + " \"readable\": true, \"artist\": {\"name\": \"Artist " + id + "\"}}";
    }
}

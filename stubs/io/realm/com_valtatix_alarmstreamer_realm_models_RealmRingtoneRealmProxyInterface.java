// Stand-in for an accessor interface that Realm's Gradle-only build step generates: the served
// Realm AAR holds only native libraries built for Android, which cannot load in the JVM that
// Robolectric runs. Realm.java describes the store.
package io.realm;

public interface com_valtatix_alarmstreamer_realm_models_RealmRingtoneRealmProxyInterface {
    String realmGet$type();

    void realmSet$type(String type);

    long realmGet$playlistId();

    void realmSet$playlistId(long playlistId);

    String realmGet$playlistTitle();

    void realmSet$playlistTitle(String playlistTitle);

    long realmGet$playlistTrackId();

    void realmSet$playlistTrackId(long playlistTrackId);

    String realmGet$playlistTrackTitle();

    void realmSet$playlistTrackTitle(String playlistTrackTitle);
}

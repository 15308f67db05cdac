// Stand-in for an accessor interface that Realm's Gradle-only build step generates: the served
// Realm AAR holds only native libraries built for Android, which cannot load in the JVM that
// Robolectric runs. Realm.java describes the store.
package io.realm;

public interface com_valtatix_alarmstreamer_realm_models_RealmExecutionTimeRealmProxyInterface {
    int realmGet$year();

    void realmSet$year(int year);

    int realmGet$month();

    void realmSet$month(int month);

    int realmGet$date();

    void realmSet$date(int date);

    int realmGet$hour();

    void realmSet$hour(int hour);

    int realmGet$minute();

    void realmSet$minute(int minute);
}

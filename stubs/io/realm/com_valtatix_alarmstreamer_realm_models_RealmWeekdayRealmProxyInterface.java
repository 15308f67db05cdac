// Stand-in for an accessor interface that Realm's Gradle-only build step generates: the served
// Realm AAR holds only native libraries built for Android, which cannot load in the JVM that
// Robolectric runs. Realm.java describes the store.
package io.realm;

public interface com_valtatix_alarmstreamer_realm_models_RealmWeekdayRealmProxyInterface {
    String realmGet$symbol();

    void realmSet$symbol(String symbol);

    boolean realmGet$selected();

    void realmSet$selected(boolean selected);
}

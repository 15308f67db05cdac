// Stand-in for an accessor interface that Realm's Gradle-only build step generates: the served
// Realm AAR holds only native libraries built for Android, which cannot load in the JVM that
// Robolectric runs. Realm.java describes the store.
package io.realm;

import com.valtatix.alarmstreamer.realm_models.RealmExecutionTime;
import com.valtatix.alarmstreamer.realm_models.RealmRingtone;

public interface com_valtatix_alarmstreamer_realm_models_RealmAlarmRealmProxyInterface {
    String realmGet$id();

    void realmSet$id(String id);

    int realmGet$hour();

    void realmSet$hour(int hour);

    int realmGet$minute();

    void realmSet$minute(int minute);

    boolean realmGet$repeatEnabled();

    void realmSet$repeatEnabled(boolean repeatEnabled);

    RealmList realmGet$repeatWeekdays();

    void realmSet$repeatWeekdays(RealmList repeatWeekdays);

    RealmRingtone realmGet$ringtone();

    void realmSet$ringtone(RealmRingtone ringtone);

    boolean realmGet$fadeIn();

    void realmSet$fadeIn(boolean fadeIn);

    RealmExecutionTime realmGet$executionTime();

    void realmSet$executionTime(RealmExecutionTime executionTime);
}

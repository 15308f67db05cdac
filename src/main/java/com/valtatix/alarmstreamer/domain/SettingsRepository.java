/*
 * Reads and writes the single stored settings object in Realm, opening a default instance on each
 * call and closing it in finally. get copies the flag into a Settings before closing and falls
 * back to defaults when nothing is stored.
 */
package com.valtatix.alarmstreamer.domain;

import com.valtatix.alarmstreamer.framework.realm.RealmFacade;
import com.valtatix.alarmstreamer.realm_models.RealmSettings;

import io.realm.Realm;

public class SettingsRepository {

    public static Settings get() {
        Realm realm = RealmFacade.defaultInstance();
        try {
            RealmSettings rSettings = getRealmSettings(realm);
            if (rSettings != null) {
                return new Settings(rSettings.getCredentialSecurityNoticeShown());
            }
            return buildDefaultSettings();
        } finally {
            realm.close();
        }
    }

    /**
     * Works as an upsert: the first call creates the settings object and later calls overwrite its
     * flag.
     */
    public static void update(Settings settings) {
        Realm realm = RealmFacade.defaultInstance();
        try {
            realm.executeTransaction(transactionRealm -> {
                RealmSettings rSettings = getRealmSettings(transactionRealm);
                if (rSettings == null) {
                    rSettings = transactionRealm.createObject(RealmSettings.class);
                }
                rSettings.setCredentialSecurityNoticeShown(settings.getCredentialSecurityNoticeShown());
            });
        } finally {
            realm.close();
        }
    }

    private static RealmSettings getRealmSettings(Realm realm) {
        return realm
                .where(RealmSettings.class)
                .findFirst();
    }

    /**
     * Used when nothing is stored yet, meaning the notice counts as not shown.
     */
    private static Settings buildDefaultSettings() {
        return new Settings(false);
    }
}

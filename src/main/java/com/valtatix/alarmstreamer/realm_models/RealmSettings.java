/*
 * Realm-stored settings record with one flag: whether the credential security notice has been
 * shown. The flag is false until set. The public getter and setter forward to the overridden
 * realmGet$/realmSet$ accessors, so a managed instance reads and writes storage.
 */
package com.valtatix.alarmstreamer.realm_models;

import io.realm.RealmObject;
import io.realm.com_valtatix_alarmstreamer_realm_models_RealmSettingsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmSettings extends RealmObject implements
        com_valtatix_alarmstreamer_realm_models_RealmSettingsRealmProxyInterface {
    private boolean credentialSecurityNoticeShown;

    /**
     * Context injection runs only for managed proxy instances.
     */
    public RealmSettings() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setCredentialSecurityNoticeShown(boolean credentialSecurityNoticeShown) {
        realmSet$credentialSecurityNoticeShown(credentialSecurityNoticeShown);
    }

    public boolean getCredentialSecurityNoticeShown() {
        return realmGet$credentialSecurityNoticeShown();
    }

    @Override
    public boolean realmGet$credentialSecurityNoticeShown() {
        return credentialSecurityNoticeShown;
    }

    @Override
    public void realmSet$credentialSecurityNoticeShown(boolean credentialSecurityNoticeShown) {
        this.credentialSecurityNoticeShown = credentialSecurityNoticeShown;
    }
}

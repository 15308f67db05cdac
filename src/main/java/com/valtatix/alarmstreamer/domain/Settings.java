/*
 * Immutable holder for one flag that records whether the credential security notice has already
 * been shown.
 */
package com.valtatix.alarmstreamer.domain;

public class Settings {

    private boolean mCredentialSecurityNoticeShown;

    public Settings(boolean credentialSecurityNoticeShown) {
        mCredentialSecurityNoticeShown = credentialSecurityNoticeShown;
    }

    public boolean getCredentialSecurityNoticeShown() {
        return mCredentialSecurityNoticeShown;
    }
}

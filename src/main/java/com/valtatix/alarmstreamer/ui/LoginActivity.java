/*
 * Entry screen that either restores a saved Deezer session and jumps straight to the alarms list,
 * or sets up Deezer login. Login is gated behind a credential security notice. Until the settings
 * record that the notice was shown, the login button is disabled and the notice dialog is
 * displayed. Accepting it updates the settings, enables the button and starts authorization at
 * once. Successful authorization sets up alarms, saves the session, opens the alarms activity and
 * finishes this one.
 */
package com.valtatix.alarmstreamer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.valtatix.alarmstreamer.Alarms;
import com.valtatix.alarmstreamer.Config;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.domain.Settings;
import com.valtatix.alarmstreamer.domain.SettingsRepository;
import com.valtatix.alarmstreamer.ui.alarms.activity.AlarmsActivity;

public class LoginActivity extends LaunchActivity implements CredentialSecurityNoticeDialog.Callbacks {

    /**
     * Permission scopes passed to DeezerConnect.authorize on every login attempt.
     */
    private static final String[] PERMISSIONS = new String[] {
            "basic_access",
            "offline_access"
    };

    private static final String CREDENTIAL_SECURITY_NOTICE_DIALOG_TAG =
            "CREDENTIAL_SECURITY_NOTICE_DIALOG";

    private Button mLoginButton;

    private DialogManager mDialogManager;

    private DeezerConnect mDeezerConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mDeezerConnect = Config.buildDeezerConnection(this);
        SessionStore sessionStore = new SessionStore();
        // On a restored session the login UI is never built, so mDialogManager and mLoginButton
        // stay null on this path while the activity finishes.
        if (sessionStore.restore(mDeezerConnect, this)) {
            swapToAlarmsActivity();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mDialogManager = new StandardDialogManager(fragmentManager);
            mLoginButton = findViewById(R.id.buttonLogin);

            // Login is only enabled once the credential security notice has been shown
            boolean credentialSecurityNoticeShown =
                    SettingsRepository.get().getCredentialSecurityNoticeShown();

            // The button state and the auto-start choice both come from the same settings flag
            // read once above.
            setupLoginButton(mLoginButton, credentialSecurityNoticeShown);
            connectToDeezerOrShowCredentialSecurityNoticeDialog(
                    credentialSecurityNoticeShown);
        }
    }

    @Override
    public void onCredentialSecurityNoticeDialogPositiveButtonClick(@NonNull DialogInterface dialog) {
        // Persists acceptance by replacing the settings, then enables the button that onCreate
        // left disabled and starts authorization without waiting for a tap.
        Settings settings = new Settings(true);
        SettingsRepository.update(settings);

        mLoginButton.setEnabled(true);

        connectToDeezer();
    }

    private void setupLoginButton(Button loginButton, boolean enable) {
        Drawable deezerLogo = AppCompatResources.getDrawable(this,
                R.drawable.ic_deezer_logo);
        // A missing logo leaves the button without an icon instead of failing.
        if (deezerLogo != null) {
            loginButton.setCompoundDrawablesWithIntrinsicBounds(deezerLogo, null, null, null);
        }
        loginButton.setEnabled(enable);
        loginButton.setOnClickListener(v -> connectToDeezer());
    }

    private void connectToDeezerOrShowCredentialSecurityNoticeDialog(
            boolean credentialSecurityNoticeShown) {

        if (credentialSecurityNoticeShown) {
            connectToDeezer();
        } else {
            showCredentialSecurityNoticeDialog();
        }
    }

    private void showCredentialSecurityNoticeDialog() {
        DialogFragment dialogFragment = new CredentialSecurityNoticeDialog();
        mDialogManager.showCustomDialog(dialogFragment,
                CREDENTIAL_SECURITY_NOTICE_DIALOG_TAG);
    }

    /**
     * @see SessionStore
     */
    private void connectToDeezer() {
        mDeezerConnect.authorize(this, PERMISSIONS, mDeezerDialogListener);
    }

    private void swapToAlarmsActivity() {
        final Intent alarmActivityIntent = getAlarmsActivityIntent();
        alarmActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(alarmActivityIntent);
        // Zero transitions after both startActivity and finish suppress the opening and closing
        // animations, so the restore path looks like a direct launch of the alarms screen.
        overridePendingTransition(0, 0);

        finish();
        overridePendingTransition(0, 0);
    }

    private Intent getAlarmsActivityIntent() {
        return new Intent(this, AlarmsActivity.class);
    }

    private DialogListener mDeezerDialogListener = new DialogListener() {

        @Override
        public void onComplete(Bundle values) {
            // Alarms are set up and the session is saved before the alarms screen opens, so a
            // later launch can take the restore path in onCreate.
            Alarms.setup(LoginActivity.this);

            SessionStore sessionStore = new SessionStore();
            // Save the session so we can restore it later - see SessionStore
            sessionStore.save(mDeezerConnect, LoginActivity.this);

            // Open alarms activity
            startActivity(getAlarmsActivityIntent());
            finish();
        }

        // Cancelling leaves the user on this screen, where the enabled button can retry.
        @Override
        public void onCancel() {
        }

        @Override
        public void onException(Exception e) {
            // A failure only shows a toast; the button stays enabled for another attempt.
            Toast.makeText(LoginActivity.this, R.string.alarm_ringtone_player_login_error,
                    Toast.LENGTH_LONG).show();
        }

    };

}

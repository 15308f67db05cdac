/*
 * Runs LoginActivity through launch, the credential notice, a failed login followed by a retry,
 * and a saved session, with the DeezerApi rule serving the account JSON. Authorisation answers off
 * the main thread, so the tests pump the main looper with DeezerApi.awaitMain until a toast, a
 * started activity or finishing shows up. Settings and alarms are stored through the repositories
 * before the activity is built. The outcome is read from the started intent, toasts, the session
 * store and the shadow AlarmManager.
 */
package com.valtatix.alarmstreamer.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.deezer.sdk.network.connect.SessionStore;
import com.valtatix.alarmstreamer.AlarmStreamer;
import com.valtatix.alarmstreamer.Config;
import com.valtatix.alarmstreamer.DeezerApi;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.AlarmScheduler;
import com.valtatix.alarmstreamer.domain.Settings;
import com.valtatix.alarmstreamer.domain.SettingsRepository;
import com.valtatix.alarmstreamer.ui.alarms.activity.AlarmsActivity;
import com.valtatix.domain.models.Ringtone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    /**
     * This is the application Robolectric builds from the manifest; the first test checks that it
     * is the app's own class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startOpensLoginScreenWithStoreInDeviceProtectedStorage() {
        // This checks that the manifest's application class was instantiated, not a plain
        // Application.
        assertTrue(app instanceof AlarmStreamer);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must point at LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.login_button), loginButton(activity).getText().toString());

        // After a settings write, the store file must exist in device-protected storage, and
        // nothing may have been logged under the Crashlytics tag.
        SettingsRepository.update(new Settings(true));
        assertTrue(new File(app.createDeviceProtectedStorageContext().getFilesDir(), "default.realm").exists());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
    }

    @Test
    public void credentialNoticeMustBeAcceptedBeforeAuthorizing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a first run, with the notice not yet accepted, the notice dialog is showing and the
        // login button stays disabled.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.credential_security_notice_dialog_message),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertFalse(loginButton(activity).isEnabled());

        // Accepting records the notice as shown and enables login. With the rule's valid user
        // JSON, this leads on to AlarmsActivity once authorisation answers.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsRepository.get().getCredentialSecurityNoticeShown());
        assertTrue(loginButton(activity).isEnabled());
        // peek is used instead of get so the intent stays queued for the assertion below.
        DeezerApi.awaitMain(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A later launch without a session skips the notice.
        new SessionStore().clear(app);
        // The notice fragment must be absent, because the acceptance saved above is still in the
        // settings.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(later.getSupportFragmentManager().findFragmentByTag("CREDENTIAL_SECURITY_NOTICE_DIALOG"));
        assertTrue(loginButton(later).isEnabled());
    }

    @Test
    public void failedLoginToastsAndRetrySetsUpAlarmsAndSavesSession() throws Exception {
        // The notice is marked as already accepted, so no dialog stands before the login attempt.
        SettingsRepository.update(new Settings(true));
        // This alarm has an execution time, and it must be scheduled with AlarmManager only once
        // login succeeds.
        AlarmRepository.insert(7, 0, false, Collections.emptyList(), new Ringtone(Ringtone.Type.DEEZER_FLOW),
                false, new AlarmScheduler().calculateExecutionTime(7, 0));
        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        // The user endpoint returns an error object, which makes authorisation fail.
        api.write("user/me", "{\"error\": {\"message\": \"Login failed\"}}");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DeezerApi.awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.alarm_ringtone_player_login_error), ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton(activity).isEnabled());
        assertFalse(activity.isFinishing());
        // After the failure nothing is scheduled, and the screen stays open for a retry.
        assertNull(alarmManager.getNextScheduledAlarm());

        // Valid user JSON is restored before the retry click.
        api.write("user/me", "{\"id\": 1, \"name\": \"Tester\"}");
        loginButton(activity).performClick();
        DeezerApi.awaitMain(activity::isFinishing);
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The session must have been saved, so a fresh connection can restore it.
        assertTrue(new SessionStore().restore(Config.buildDeezerConnection(app), app));
        // The stored alarm is scheduled only now, after the successful login.
        assertNotNull(alarmManager.getNextScheduledAlarm());
    }

    @Test
    public void savedSessionGoesStraightToAlarms() {
        // With a saved session, the screen skips both the notice and login, goes straight to
        // AlarmsActivity and finishes itself.
        DeezerApi.saveSession(app);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    private static Button loginButton(LoginActivity activity) {
        return activity.findViewById(R.id.buttonLogin);
    }
}

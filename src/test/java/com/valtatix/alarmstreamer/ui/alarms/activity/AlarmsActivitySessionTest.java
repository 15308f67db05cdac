/*
 * Covers two flows of AlarmsActivity: logging out and a denied storage permission. The logout test
 * first builds up state: a saved session, two scheduled alarms, a ringing service registered for
 * bindService and its screen over a locked keyguard. It then picks Logout from a menu the activity
 * fills, confirms, and checks that each piece is torn down. The permission tests register a media
 * provider whose query throws, so building the activity asks for READ_EXTERNAL_STORAGE. The
 * request is answered as denied, and the dialog that follows is clicked.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.deezer.sdk.network.connect.SessionStore;
import com.valtatix.alarmstreamer.AlarmRingtonePlayerService;
import com.valtatix.alarmstreamer.Config;
import com.valtatix.alarmstreamer.DeezerApi;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.AlarmRingtonePlayerActivity;
import com.valtatix.alarmstreamer.ui.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivitySessionTest {

    @Rule
    public DeezerApi api = new DeezerApi();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutTearsDownAlarmsClearsSessionAndStopsRinging() {
        // Without a saved session, the menu has no Logout item.
        assertNull(optionsMenu(Robolectric.buildActivity(AlarmsActivity.class).setup().get())
                .findItem(R.id.action_logout));

        DeezerApi.saveSession(app);
        // Two alarms, one and three hours ahead, so that scheduled alarms and notifications exist
        // before logout.
        addAlarmIn(1);
        String ringingId = addAlarmIn(3);
        // The later alarm is rung by starting the service directly with its id.
        AlarmRingtonePlayerService service = Robolectric.buildService(AlarmRingtonePlayerService.class,
                new Intent(app, AlarmRingtonePlayerService.class)
                        .putExtra(AlarmRingtonePlayerService.EXTRA_ALARM_ID, ringingId))
                .create().startCommand(0, 1).get();
        // bindService from the ringing screen gets this service's binder, so the stop caused by
        // logout can be seen on this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AlarmRingtonePlayerService.class), service.onBind(null));
        // Alarms ring over the lock screen (an unlocked Robolectric keyguard calls the null callback).
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        AlarmRingtonePlayerActivity screen = Robolectric.buildActivity(AlarmRingtonePlayerActivity.class).setup().get();
        ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertFalse(alarmManager.getScheduledAlarms().isEmpty());
        assertFalse(notifications.getAllNotifications().isEmpty());

        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // The item is selected by calling onOptionsItemSelected with the item found in the menu
        // the activity filled.
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.action_logout));
        // Logout waits for confirmation; none of the checks below can pass before the positive
        // button is clicked.
        click(R.string.logout_confirmation_dialog_message, DialogInterface.BUTTON_POSITIVE);

        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
        // Logout switches every alarm off but keeps both of them, so the store still holds 2
        // alarms with no execution times.
        assertTrue(AlarmRepository.withExecutionTime().isEmpty());
        assertEquals(2, AlarmRepository.all().size());
        assertFalse(new SessionStore().restore(Config.buildDeezerConnection(app), app));
        // The ringing service stops itself, and its screen closes.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(screen.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login must start as a fresh task. The mask checks that both flag bits are set and
        // ignores any other flags.
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(freshTask, login.getFlags() & freshTask);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageDeniedWithRationaleAsksAgainOrCloses() {
        // With the rationale flag set, the denial leads to the rationale dialog. Its positive
        // button repeats the permission request, and the screen stays open.
        AlarmsActivity activity = denyStoragePermission(true);
        click(R.string.request_permission_rationale_dialog_message, DialogInterface.BUTTON_POSITIVE);
        assertStoragePermissionRequest(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A new activity is built for the cancel case; cancelling the rationale closes the screen.
        AlarmsActivity cancelled = denyStoragePermission(true);
        click(R.string.request_permission_rationale_dialog_message, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void storageDeniedForGoodOffersSettingsOrCloses() {
        // Without a rationale, the denial leads to the denied dialog. Its positive button opens
        // this app's details page in system settings and closes the screen.
        AlarmsActivity activity = denyStoragePermission(false);
        click(R.string.permissions_denied_dialog_message, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());

        // Cancelling the denied dialog also closes the screen.
        AlarmsActivity cancelled = denyStoragePermission(false);
        click(R.string.permissions_denied_dialog_message, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    private String addAlarmIn(int hours) {
        Calendar time = Calendar.getInstance();
        // Adding hours wraps past midnight: 23:10 plus 3 hours gives 02:10. Only the hour and
        // minute are passed on, so the day is left to AlarmsApplication.add.
        time.add(Calendar.HOUR_OF_DAY, hours);
        return AlarmsApplication.add(app, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private Menu optionsMenu(AlarmsActivity activity) {
        // A detached RoboMenu filled by onCreateOptionsMenu, so the items the activity adds can be
        // looked up.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Clicks a button of the dialog on screen, which must show the message. */
    private void click(int messageId, int button) {
        // Idles first so a dialog posted by the previous step is shown. The message check makes
        // sure the expected dialog is the one clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(messageId),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idles again so the button's effects, such as finishing or starting an activity, have run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStoragePermissionRequest(Intent request) {
        // The request is an activity start with this action asking for READ_EXTERNAL_STORAGE
        // alone; assertArrayEquals also rejects any extra permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    /**
     * Opens the alarms screen where the ringtone query needs the storage permission (the media
     * provider refuses it, as Android does without the permission) and the user denies the request.
     */
    private AlarmsActivity denyStoragePermission(boolean showRationale) {
        // Registers a provider under the media authority whose queries all throw
        // SecurityException. The ringtone query hits it while the activity is built.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // This exception is what makes the activity ask for the storage permission.
                throw new SecurityException("Permission denial: reading " + uri);
            }

            @Override
            public String getType(Uri uri) {
                // Only query matters for these tests; the other operations return null or 0.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Decides which dialog follows the denial: true gives the rationale dialog, false gives
        // the permissions-denied dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, showRationale);
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // The permission request appears as a started activity, and its result is fed back by hand
        // below.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertStoragePermissionRequest(request);
        // The result echoes the requested names with one PERMISSION_DENIED per name, here a single
        // entry for the single permission.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(
                        PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        return activity;
    }
}

/*
 * Main screen listing the user's alarms and routing every edit to AlarmsApplication. The view
 * model's live list is sorted by hour and minute before going to the adapter, and an empty list
 * shows a placeholder block. Adding starts from the floating button's time picker and editing from
 * adapter callbacks; the dialogs report back through the callback interfaces this class
 * implements, after which the alarm is reread from AlarmRepository and a notifier toasts the
 * change. At creation it asks for storage permission when listing ringtones needs it, tracking the
 * rationale and denied dialogs in two flags saved across recreation, and a valid Deezer session
 * enables the logout menu.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.valtatix.alarmstreamer.Config;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.application.AlarmsApplication;
import com.valtatix.alarmstreamer.application.SessionApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.ui.DialogManager;
import com.valtatix.alarmstreamer.ui.LoginActivity;
import com.valtatix.alarmstreamer.ui.PermissionsDeniedDialog;
import com.valtatix.alarmstreamer.ui.RequestPermissionRationaleDialog;
import com.valtatix.alarmstreamer.ui.StandardDialogManager;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmAddedNotifier;
import com.valtatix.alarmstreamer.ui.alarm_change.ExecutionTimeChangeNotifier;
import com.valtatix.alarmstreamer.ui.alarms.adapter.AlarmsRecyclerAdapter;
import com.valtatix.alarmstreamer.ui.alarms.models.AlarmWithTimeFormat;
import com.valtatix.alarmstreamer.ui.deezer_playlists.ChooseDeezerPlaylistDialog;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.Ringtone;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmsActivity extends AppCompatActivity implements
        RequestPermissionRationaleDialog.Callbacks,
        PermissionsDeniedDialog.Callbacks,
        TimePickerFragment.Callbacks,
        ChooseAlarmRingtoneDialog.ChooseAlarmRingtoneListener,
        ChooseDeezerPlaylistDialog.ChooseAlarmRingtonePlaylistListener,
        ConfirmationDialog.Callbacks {

    /**
     * Bundle keys for the two permission-dialog flags, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String PERMISSIONS_DENIED_DIALOG_IS_SHOWING_KEY = "PERMISSIONS_DENIED_DIALOG_IS_SHOWING";
    private static final String REQUEST_PERMISSION_RATIONALE_DIALOG_IS_SHOWING_KEY = "REQUEST_PERMISSION_RATIONALE_DIALOG_IS_SHOWING";
    /**
     * Tag under which both the add and the edit time picker are shown.
     */
    private static final String FRAGMENT_TIME_PICKER_TAG = "FRAGMENT_TIME_PICKER";
    /**
     * These tags are passed to mDialogManager, which shows a dialog only if no fragment with the
     * same tag is already showing one.
     */
    private static final String REQUEST_PERMISSION_RATIONALE_DIALOG_TAG = "REQUEST_PERMISSION_RATIONALE_DIALOG";
    private static final String PERMISSIONS_DENIED_DIALOG_TAG = "PERMISSIONS_DENIED_DIALOG";
    private static final String CHOOSE_ALARM_RINGTONE_DIALOG_TAG = "CHOOSE_ALARM_RINGTONE_DIALOG";
    private static final String CHOOSE_PLAYLIST_DIALOG_TAG = "CHOOSE_PLAYLIST_DIALOG";
    private static final String LOGOUT_CONFIRMATION_DIALOG_TAG = "LOGOUT_CONFIRMATION_DIALOG";

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final String[] APP_PERMISSIONS = {

            // Needed to list the ringtones available on the device
            Manifest.permission.READ_EXTERNAL_STORAGE

    };

    /**
     * Deezer connection whose stored session is restored in onCreate; its validity decides whether
     * the logout menu appears, and it is handed to logout.
     */
    private DeezerConnect mDeezerConnect;
    private AlarmsViewModel mViewModel;
    private AlarmsRecyclerAdapter mAlarmsAdapter;
    private ViewGroup mNoAlarmsBlock;
    /**
     * Shows dialogs by tag so repeated taps do not stack copies of the same dialog.
     */
    private DialogManager mDialogManager;

    /**
     * Each flag is true from the moment its dialog is shown until one of its buttons is pressed;
     * onCreate skips the permission request while either is set, so a recreated activity does not
     * ask again over a dialog still on screen.
     */
    private boolean mRequestPermissionRationaleDialogIsShowing;
    private boolean mPermissionsDeniedDialogIsShowing;

    // Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarms);

        // Restoring the flags matters on recreation such as rotation, when the framework restores
        // the dialog fragment on its own.
        if (savedInstanceState != null) {
            mRequestPermissionRationaleDialogIsShowing = savedInstanceState.getBoolean(REQUEST_PERMISSION_RATIONALE_DIALOG_IS_SHOWING_KEY);
            mPermissionsDeniedDialogIsShowing = savedInstanceState.getBoolean(PERMISSIONS_DENIED_DIALOG_IS_SHOWING_KEY);

        } else {
            mRequestPermissionRationaleDialogIsShowing = false;
            mPermissionsDeniedDialogIsShowing = false;
        }

        // Deezer

        mDeezerConnect = Config.buildDeezerConnection(this);

        SessionStore sessionStore = new SessionStore();
        // Loads the stored Deezer session into mDeezerConnect before onCreateOptionsMenu checks
        // whether it is valid.
        sessionStore.restore(mDeezerConnect, AlarmsActivity.this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mDialogManager = new StandardDialogManager(fragmentManager);

        // Recycler view for the alarms
        mAlarmsAdapter = new AlarmsRecyclerAdapter(this, new AlarmsRecyclerAdapter.Callbacks() {

            @Override
            public void onAlarmTimeEdit(AlarmWithTimeFormat alarm) {
                // Opens the picker in edit mode with the alarm id and its current time; the
                // floating button instead passes false, an empty id and -1 for hour and minute.
                // Results come back through the TimePickerFragment.Callbacks methods below.
                TimePickerFragment.newInstance(true, alarm.id(), alarm.hour(), alarm.minute()).show(fragmentManager, FRAGMENT_TIME_PICKER_TAG);
            }

            @Override
            public void onAlarmRingtoneEdit(AlarmWithTimeFormat alarm) {
                // Preselects the choice matching the type of the alarm's current ringtone.
                ChooseAlarmRingtoneDialog dialog = buildChooseAlarmRingtoneDialog(alarm.id(), alarm.ringtone());
                mDialogManager.showCustomDialog(dialog, CHOOSE_ALARM_RINGTONE_DIALOG_TAG);
            }
        });
        mViewModel = ViewModelProviders.of(this).get(AlarmsViewModel.class);
        // The observer uses mNoAlarmsBlock, which is assigned later in onCreate; this works
        // because LiveData delivers values only once the activity is started, after onCreate
        // returns. Each list is sorted in place before submitList, and an empty one shows the
        // placeholder.
        mViewModel.getAlarms().observe(this, (list) -> {
            if (list == null) {
                return;
            }

            sortList(list);
            mAlarmsAdapter.submitList(list);
            showNoAlarmsBlockIf(list.size() == 0);
        });

        mNoAlarmsBlock = findViewById(R.id.no_alarms_block);
        TextView noAlarmsText = findViewById(R.id.no_alarms_text);
        // The placeholder text carries an inline add icon built by buildNoAlarmsBlockText.
        noAlarmsText.setText(buildNoAlarmsBlockText());

        RecyclerView recyclerView = findViewById(R.id.list);
        setupRecyclerView(recyclerView, mAlarmsAdapter);

        // Adding new alarm
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> TimePickerFragment.newInstance(false, "", -1, -1).show(getSupportFragmentManager(), FRAGMENT_TIME_PICKER_TAG));

        // The placeholder stays visible until the observer delivers a non-empty list.
        showNoAlarmsBlockIf(true);

        // Asks only when no permission dialog is pending, the permission is not granted, and
        // querying alarm ringtones actually fails with a SecurityException.
        if (!mRequestPermissionRationaleDialogIsShowing
                && !mPermissionsDeniedDialogIsShowing
                && !hasReadExternalStoragePermission()
                && needsToRequestReadExternalStoragePermission()
        ) {
            requestPermissions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout entry exists only while the Deezer session is valid; returning true still
        // lets the menu be displayed when it is empty.
        if (mDeezerConnect.isSessionValid()) {
            getMenuInflater().inflate(R.menu.logout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_logout:
                // Logout is confirmed first; the positive button leads to
                // onConfirmationDialogPositiveButtonClick.
                ConfirmationDialog confirmationDialog = ConfirmationDialog.newInstance(getString(R.string.logout_confirmation_dialog_message));
                mDialogManager.showCustomDialog(confirmationDialog, LOGOUT_CONFIRMATION_DIALOG_TAG);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REQUEST_PERMISSION_RATIONALE_DIALOG_IS_SHOWING_KEY, mRequestPermissionRationaleDialogIsShowing);
        outState.putBoolean(PERMISSIONS_DENIED_DIALOG_IS_SHOWING_KEY, mPermissionsDeniedDialogIsShowing);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case PERMISSIONS_REQUEST_CODE:

                // Granted entries are skipped, and the break after the first denied one makes sure
                // only one dialog appears even when several permissions were refused.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    // This is true when the user refused without choosing never to be asked again,
                    // so an explanation and a new request can still help; otherwise only the
                    // settings screen can grant it, which the denied dialog offers.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {

                        RequestPermissionRationaleDialog requestPermissionRationaleDialog = new RequestPermissionRationaleDialog();
                        mDialogManager.showCustomDialog(requestPermissionRationaleDialog, REQUEST_PERMISSION_RATIONALE_DIALOG_TAG);
                        mRequestPermissionRationaleDialogIsShowing = true;

                    } else {

                        PermissionsDeniedDialog permissionsDeniedDialog = new PermissionsDeniedDialog();
                        mDialogManager.showCustomDialog(permissionsDeniedDialog, PERMISSIONS_DENIED_DIALOG_TAG);
                        mPermissionsDeniedDialogIsShowing = true;
                    }
                    break;
                }
                break;
        }
    }

    // RequestPermissionRationaleDialog.Callbacks

    @Override
    public void onRequestPermissionRationaleDialogPositiveButtonClick(DialogInterface dialog) {
        dialog.dismiss();
        mRequestPermissionRationaleDialogIsShowing = false;
        // Asks again after the explanation; a second refusal comes back through
        // onRequestPermissionsResult.
        requestPermissions();
    }

    @Override
    public void onRequestPermissionRationaleDialogNegativeButtonClick(DialogInterface dialog) {
        dialog.dismiss();
        mRequestPermissionRationaleDialogIsShowing = false;
        // Refusing after the explanation closes this screen.
        finish();
    }

    // PermissionsDeniedDialog.Callbacks

    @Override
    public void onPermissionsDeniedDialogPositiveButtonClick(DialogInterface dialog) {
        dialog.dismiss();
        mPermissionsDeniedDialogIsShowing = false;
        // Opens this app's details page in system settings, addressed by a package URI, then
        // finishes; the permission is checked again in onCreate the next time the screen opens.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPermissionsDeniedDialogNegativeButtonClick(DialogInterface dialog) {
        dialog.dismiss();
        mPermissionsDeniedDialogIsShowing = false;
        finish();
    }

    // TimePickerFragment.Callbacks

    @Override
    public void onAlarmTimeSelected(int hour, int minute) {
        // add returns the new alarm's id, or null when nothing was created, in which case no toast
        // appears; otherwise the stored alarm is read back to build the message.
        String alarmId = AlarmsApplication.add(this, hour, minute);
        if (alarmId == null) {
            return;
        }
        Alarm createdAlarm = AlarmRepository.getById(alarmId);
        AlarmAddedNotifier.call(this, createdAlarm);
    }

    @Override
    public void onAlarmTimeUpdated(String alarmId, int hour, int minute) {
        // The alarm is read before and again after the update so the notifier can compare the two;
        // an unknown id does nothing.
        Alarm alarmToModify = AlarmRepository.getById(alarmId);
        if (alarmToModify == null) {
            return;
        }
        AlarmsApplication.updateAlarmTime(this, alarmToModify, hour, minute);
        Alarm modifiedAlarm = AlarmRepository.getById(alarmToModify.id());
        ExecutionTimeChangeNotifier.call(this, alarmToModify, modifiedAlarm);
    }

    // ChooseAlarmRingtoneDialog.ChooseAlarmRingtoneListener

    @Override
    public void onAlarmRingtoneChoiceClick(String alarmId, int choiceId) {
        Alarm alarm = AlarmRepository.getById(alarmId);
        if (alarm == null) {
            return;
        }

        // Choice ids follow buildChooseAlarmRingtoneDialog: 0 for Deezer Flow, 1 for a playlist;
        // any other id is ignored.
        switch (choiceId) {
            case 0:
                // Choose 'Deezer Flow'
                AlarmsApplication.updateAlarmRingtone(this, alarm, new Ringtone(Ringtone.Type.DEEZER_FLOW));
                Alarm modifiedAlarm = AlarmRepository.getById(alarm.id());
                // ExecutionTimeChangeNotifier reports only a change of time or on state, so when
                // only the ringtone changed it shows no toast.
                ExecutionTimeChangeNotifier.call(this, alarm, modifiedAlarm);
                break;

            case 1:
                // Choose 'Deezer playlist'
                long playlistId = alarm.ringtone().playlistId();
                ChooseDeezerPlaylistDialog playlistDialog = ChooseDeezerPlaylistDialog.newInstance(String.valueOf(alarmId), playlistId);
                mDialogManager.showCustomDialog(playlistDialog, CHOOSE_PLAYLIST_DIALOG_TAG);
                break;
        }
    }

    // ChooseDeezerPlaylistDialog.ChooseAlarmRingtonePlaylistListener

    @Override
    public void onPlaylistChoiceClick(String alarmId, long playlistId, String playlistName) {
        Alarm alarm = AlarmRepository.getById(alarmId);
        if (alarm == null) {
            return;
        }

        // Stores a playlist ringtone built from the chosen id and name, then rereads the alarm to
        // compare it as in the other edits.
        AlarmsApplication.updateAlarmRingtone(this, alarm, new Ringtone(playlistId, playlistName));
        Alarm modifiedAlarm = AlarmRepository.getById(alarm.id());
        ExecutionTimeChangeNotifier.call(this, alarm, modifiedAlarm);
    }

    // ConfirmationDialog.Callbacks

    @Override
    public void onConfirmationDialogPositiveButtonClick(DialogInterface dialog) {
        // Logs out of the session first, then starts the login screen with the task cleared so
        // Back cannot return to this list.
        SessionApplication.logout(this, mDeezerConnect);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Private methods

    private CharSequence buildNoAlarmsBlockText() {
        // The string's first plus sign is replaced on screen by the add icon; if the drawable
        // cannot be loaded, the plain text is returned.
        String noAlarmsText = getString(R.string.alarms_activity_no_alarms_set);

        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_alarm_add_24dp);
        if (drawable == null) {
            return noAlarmsText;
        }
        // ImageSpan draws the drawable within its bounds, which start out empty, so they are set
        // to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan icon = new VerticalImageSpan(drawable);
        int iconPosition = noAlarmsText.indexOf("+");
        SpannableString noAlarmsTextWithIcon = new SpannableString(noAlarmsText);
        // The span covers exactly one character, the plus sign at iconPosition.
        noAlarmsTextWithIcon.setSpan(icon, iconPosition, iconPosition + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return noAlarmsTextWithIcon;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.Adapter adapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Dividers follow the layout manager's orientation, vertical by default.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
    }

    private ChooseAlarmRingtoneDialog buildChooseAlarmRingtoneDialog(@NonNull String alarmId, @NonNull Ringtone alarmRingtone) {
        int previouslySelectedChoiceId;

        // Maps the ringtone type to the choice ids used in onAlarmRingtoneChoiceClick; any other
        // type passes -1.
        switch (alarmRingtone.type()) {
            case DEEZER_FLOW:
                previouslySelectedChoiceId = 0;
                break;
            case DEEZER_PLAYLIST:
                previouslySelectedChoiceId = 1;
                break;
            default:
                previouslySelectedChoiceId = -1;
                break;
        }

        return ChooseAlarmRingtoneDialog.newInstance(alarmId, previouslySelectedChoiceId);
    }

    private void sortList(List<AlarmWithTimeFormat> list) {
        // Orders by hour, then minute, ascending: 7:30 comes before 8:05, which comes before 8:40.
        // Equal times compare as 0, and Collections.sort is stable, so such alarms keep the order
        // in which the list arrived.
        Collections.sort(list, (alarm1, alarm2) -> {
            int alarm1Hour = alarm1.hour();
            int alarm2Hour = alarm2.hour();

            if (alarm1Hour < alarm2Hour) {
                return -1;

            } else {
                if (alarm1Hour == alarm2Hour) {
                    int alarm1Minute = alarm1.minute();
                    int alarm2Minute = alarm2.minute();

                    if (alarm1Minute < alarm2Minute) {
                        return -1;

                    } else {
                        if (alarm1Minute == alarm2Minute) {
                            return 0;

                        } else {
                            return 1;
                        }
                    }

                } else {
                    return 1;
                }
            }
        });
    }

    private void showNoAlarmsBlockIf(boolean show) {
        mNoAlarmsBlock.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean hasReadExternalStoragePermission() {
        // Before API 23 permissions are granted at install, so they count as held.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return permissionsNeeded().isEmpty();
    }

    // Querying the alarm ringtones throws a SecurityException when the storage permission is required
    private boolean needsToRequestReadExternalStoragePermission() {
        // Only the query's SecurityException matters; the returned cursor itself is not used.
        try {
            RingtoneManager ringtoneManager = new RingtoneManager(this);
            ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
            ringtoneManager.getCursor();
            return false;
        } catch (SecurityException securityException) {
            return true;
        }
    }

    private void requestPermissions() {
        // Below API 23 there is nothing to request at runtime, and an empty list means every
        // permission is already held.
        if (Build.VERSION.SDK_INT < 23) {
            return;

        }
        List<String> permissionsNeeded = permissionsNeeded();
        if (permissionsNeeded.isEmpty()) {
            return;
        }

        ActivityCompat.requestPermissions(AlarmsActivity.this, permissionsNeeded.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    @NonNull
    private List<String> permissionsNeeded() {
        // Collects each entry of APP_PERMISSIONS not yet granted; an empty result means all are
        // held.
        List<String> permissionsNeeded = new ArrayList<>();
        for (String appPermission : APP_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(AlarmsActivity.this, appPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(appPermission);
            }
        }
        return permissionsNeeded;
    }
}

/*
 * Shows the ringing-alarm screen over the lock screen, with dismiss and snooze buttons and an
 * error banner. It binds to AlarmRingtonePlayerService from onStart to onStop. When the connection
 * arrives, and on each state-update broadcast from the service, it copies the current alarm,
 * player and error into its fields and refreshes the player and banner. The alarm and app event
 * receivers live from onStart to onStop and close the screen on dismiss, on snooze, on an update
 * of the shown alarm, or on an app event. The state-update receiver only lives from onPostResume
 * to onPause.
 */
package com.valtatix.alarmstreamer.ui;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtatix.alarmstreamer.AlarmRingtonePlayerService;
import com.valtatix.alarmstreamer.AppEventReceiver;
import com.valtatix.alarmstreamer.R;
import com.valtatix.alarmstreamer.application.AlarmActionApplication;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.alarm_ringtone_player.AbstractPlayer;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmDismissedNotifier;
import com.valtatix.alarmstreamer.ui.alarm_change.AlarmSnoozingNotifier;
import com.valtatix.domain.models.Alarm;

public class AlarmRingtonePlayerActivity extends PlayerActivity {

    /**
     * Both mService and mServiceBound are set in onServiceConnected, but onStop clears only
     * mServiceBound, so callers must test both before using the service.
     */
    private AlarmRingtonePlayerService mService;
    private boolean mServiceBound;
    private AlarmEventReceiver mAlarmEventReceiver;
    private AppEventReceiver mAppEventReceiver;
    private ServiceCommandsReceiver mServiceCommandsReceiver;

    // UI data models
    private Alarm mCurrentAlarm;
    /**
     * These fields are snapshots of the service state, replaced in
     * syncWithAlarmRingtonePlayerServiceState and cleared in onServiceDisconnected.
     */
    private AbstractPlayer mPlayer;
    private Exception mError;

    // UI
    private ViewGroup mErrorBanner;
    private TextView mErrorName;
    private TextView mErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_ringtone_player);

        // Window flags are applied in onCreate, before the window is first shown, so that the
        // screen wakes and appears above the keyguard.
        setWindowFlags();
        setupPlayerUI();

        mServiceCommandsReceiver = new ServiceCommandsReceiver(
                new ServiceCommandsReceiver.Callbacks() {
                    @Override
                    public void onStateUpdate() {
                        // A state update can arrive after registration in onPostResume but before
                        // the bind started in onStart has connected, so syncing waits for a live
                        // binding.
                        if (mService != null && mServiceBound) {
                            syncWithAlarmRingtonePlayerServiceState();
                        }
                    }
                });

        mAlarmEventReceiver = new AlarmEventReceiver(new AlarmEventReceiver.Callbacks() {
            @Override
            public void onAlarmDismiss(String alarmId) {
                // Dismiss and snooze close the screen whatever alarm id they carry.
                finish();
            }

            @Override
            public void onAlarmSnooze(String alarmId) {
                finish();
            }

            @Override
            public void onAlarmUpdate(String alarmId) {
                // An update is only acted on for the alarm being shown, and it is ignored while no
                // alarm has been synced yet.
                if (mCurrentAlarm != null && mCurrentAlarm.id().equals(alarmId)) {
                    // The current alarm has changed
                    finish();
                }
            }
        });

        mAppEventReceiver = new AppEventReceiver(this::finish);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, AlarmRingtonePlayerService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        // Registered in onStart rather than onPostResume, so close events are still handled while
        // the activity is visible but paused.
        mAlarmEventReceiver.register(this);
        mAppEventReceiver.register(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Immersive mode is reapplied on every resume instead of only once in onCreate.
        setFullscreenMode();
        mServiceCommandsReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mServiceCommandsReceiver.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the bind in onStart, also when onServiceConnected has not arrived yet.
        unbindService(mServiceConnection);
        // Unbinding does not trigger onServiceDisconnected, so the flag is cleared here by hand.
        mServiceBound = false;
        mAlarmEventReceiver.unregister(this);
        mAppEventReceiver.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Block default implementation of onBackPressed so that the user can't leave
        // the ringing alarm with the back button
    }

    @Override
    protected void logOnDisplayTrack() {
        // no-op by default
        // overridden by ReportingAlarmRingtonePlayerActivity
    }

    /**
     * Lets subclasses reach the service; check getServiceBound as well, since the reference
     * outlives the binding.
     */
    protected AlarmRingtonePlayerService getService() {
        return mService;
    }

    protected boolean getServiceBound() {
        return mServiceBound;
    }

    private void setWindowFlags() {
        final Window window = getWindow();
        // From API 27 on, the Activity methods replace the deprecated window flags. The keyguard
        // dismissal request passes no callback, so its outcome is not observed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            km.requestDismissKeyguard(this, null);
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
        // Keeping the screen on is applied on every API level, outside the version branch.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("InlinedApi")
    private void setFullscreenMode() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(buildSystemUiVisibilityFlags());
    }

    private int buildSystemUiVisibilityFlags() {
        // Lays the content out behind the status and navigation bars and hides both bars;
        // IMMERSIVE_STICKY lets a swipe show them only briefly.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    private void setupPlayerUI() {
        mErrorBanner = findViewById(R.id.error_banner);
        mErrorName = (TextView) findViewById(R.id.error_name);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
        // At first layout no sync has run yet, so this takes the GONE branch; the same banner
        // logic runs again after every sync.
        if (mError != null) {
            setError(mError);
            mErrorBanner.setVisibility(View.VISIBLE);
        } else {
            mErrorBanner.setVisibility(View.GONE);
        }

        // Taps are ignored until the service has supplied an alarm. After the action is applied,
        // the alarm is reloaded by id so that the notifier receives the stored state rather than
        // the stale snapshot.
        findViewById(R.id.dismiss).setOnClickListener((View v) -> {
            if (mCurrentAlarm == null) {
                return;
            }
            AlarmActionApplication.dismiss(this, mCurrentAlarm);
            AlarmDismissedNotifier.call(this, AlarmRepository.getById(mCurrentAlarm.id()));
        });

        findViewById(R.id.snooze).setOnClickListener((View v) -> {
            if (mCurrentAlarm == null) {
                return;
            }
            AlarmActionApplication.snooze(this, mCurrentAlarm);
            AlarmSnoozingNotifier.call(this, AlarmRepository.getById(mCurrentAlarm.id()));
        });

        // The player area starts hidden and is only driven through setAttachedPlayer after a sync.
        setPlayerVisible(false);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            AlarmRingtonePlayerService.AlarmRingtonePlayerBinder binder =
                    (AlarmRingtonePlayerService.AlarmRingtonePlayerBinder) service;
            // The cast assumes the service returns its own binder class, so it only works when the
            // service runs in this process.
            mService = binder.getService();
            mServiceBound = true;
            syncWithAlarmRingtonePlayerServiceState();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // A lost connection drops every snapshot and detaches the player, but the error banner
            // keeps whatever it last showed.
            mService = null;
            mServiceBound = false;

            mCurrentAlarm = null;
            mPlayer = null;
            mError = null;

            setAttachedPlayer(null);
        }
    };

    /**
     * Precondition: mService must be non-null, which both callers guarantee.
     */
    private void syncWithAlarmRingtonePlayerServiceState() {
        mCurrentAlarm = mService.getCurrentAlarm();
        mPlayer = mService.getPlayer();
        mError = mService.getDefaultAlarmRingtonePlayerReason();

        // Only a controllable player is attached to the player UI, cast to the service's
        // AbstractDeezerPlayer type; a player whose isControllable is false attaches null, just as
        // no player does.
        setAttachedPlayer(mPlayer != null && mPlayer.isControllable()
                    ? (AlarmRingtonePlayerService.AbstractDeezerPlayer) mPlayer
                    : null);

        if (mError != null) {
            setError(mError);
            mErrorBanner.setVisibility(View.VISIBLE);
        } else {
            mErrorBanner.setVisibility(View.GONE);
        }
    }

    private void setError(Exception error) {
        // The name comes from the cause when there is one, but the message always comes from the
        // outer exception. For example, a wrapper around an IOException shows "IOException"
        // together with the wrapper's message.
        final Throwable throwable = error.getCause() != null ? error.getCause() : error;
        mErrorName.setText(throwable.getClass().getSimpleName());
        mErrorMessage.setText(error.getMessage());
    }

    /**
     * Receives the commands broadcast by the {@link AlarmRingtonePlayerService}.
     */
    private static class ServiceCommandsReceiver {
        private BroadcastReceiver mBroadcastReceiver;

        ServiceCommandsReceiver(@NonNull ServiceCommandsReceiver.Callbacks callbacks) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the "COMMAND" extra selects behaviour; COMMAND_STATE_UPDATE is the only
                    // command acted on.
                    String command = intent.getStringExtra("COMMAND");
                    switch (command) {
                        case "COMMAND_STATE_UPDATE":
                            callbacks.onStateUpdate();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        void register(Context context) {
            // Listens on the service's player-command action; the activity pairs this with
            // unregister in onPause.
            LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("com.valtatix.alarmstreamer.action.ON_SERVICE_PLAYER_COMMAND")
            );
        }

        void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        }

        interface Callbacks {
            void onStateUpdate();
        }
    }
}

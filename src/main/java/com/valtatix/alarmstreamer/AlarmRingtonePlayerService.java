/*
 * Runs a ringing alarm as a foreground service. onStartCommand loads the alarm by id, posts the
 * alarm notification, takes a wake lock and a Wi-Fi lock, then builds and starts a player.
 * Streaming players built on the Deezer SDK are used when a saved session restores. Otherwise, or
 * when building, requests, buffering or playback fail, or when no music plays a minute after
 * start, DefaultAlarmRingtonePlayer takes over and the reason is recorded. Bound clients read
 * state through the binder and are told of changes by a local broadcast. Per-start timing stats
 * feed report-once helpers for the crash reporter.
 */
package com.valtatix.alarmstreamer;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.deezer.sdk.model.PlayableEntity;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.AbstractPlayerWrapper;
import com.deezer.sdk.player.PlayerWrapper;
import com.deezer.sdk.player.PlaylistPlayer;
import com.deezer.sdk.player.RadioPlayer;
import com.deezer.sdk.player.event.BufferState;
import com.deezer.sdk.player.event.PlayerState;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.event.RadioPlayerListener;
import com.deezer.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.deezer.sdk.player.exception.StreamLimitationException;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.NetworkStateCheckerFactory;
import com.valtatix.alarmstreamer.application.AlarmActionApplication;
import com.valtatix.alarmstreamer.crash_reporting.Crash;
import com.valtatix.alarmstreamer.domain.AlarmRepository;
import com.valtatix.alarmstreamer.domain.AlarmUtil;
import com.valtatix.alarmstreamer.domain.alarm_ringtone_player.AbstractPlayer;
import com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player.DefaultAlarmRingtonePlayerImpl;
import com.valtatix.alarmstreamer.domain.default_alarm_ringtone_player.DefaultAlarmRingtonePlayerImplFactory;
import com.valtatix.alarmstreamer.infrastructure.threading.RunOnMainThread;
import com.valtatix.alarmstreamer.ui.AlarmEventReceiver;
import com.valtatix.alarmstreamer.ui.PlayerEventsHandler;
import com.valtatix.alarmstreamer.ui.notifications.CreateAlarmChannel;
import com.valtatix.alarmstreamer.ui.pending_intents.AlarmNotificationActionReceiverPendingIntentBuilder;
import com.valtatix.alarmstreamer.ui.pending_intents.AlarmRingtonePlayerActivityPendingIntentBuilder;
import com.valtatix.alarmstreamer.ui.pending_intents.ReportingAlarmRingtonePlayerActivityPendingIntentBuilder;
import com.valtatix.alarmstreamer.ui.upcoming_alarms.UpcomingAlarmNotificationManager;
import com.valtatix.domain.models.Alarm;
import com.valtatix.domain.models.Ringtone;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds at most one player at a time in mPlayer. Every swap destroys the old player before
 * assigning the new one, and onDestroy releases the last player together with both locks and both
 * event receivers.
 */
public class AlarmRingtonePlayerService extends Service {

    /**
     * Also used as the tag of the wake lock and the Wi-Fi lock created below.
     */
    private static final String TAG = AlarmRingtonePlayerService.class.getSimpleName();

    /**
     * Key of the single extra on ACTION_ON_SERVICE_PLAYER_COMMAND broadcasts; onStateUpdate is the
     * only sender and always sets it to COMMAND_STATE_UPDATE.
     */
    public static final String EXTRA_COMMAND = "COMMAND";

    public static final String COMMAND_STATE_UPDATE = "COMMAND_STATE_UPDATE";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this process get it.
     */
    public static final String ACTION_ON_SERVICE_PLAYER_COMMAND = "com.valtatix.alarmstreamer.action.ON_SERVICE_PLAYER_COMMAND";

    /**
     * Required start extra holding the id looked up in AlarmRepository. A missing or unknown id
     * makes onStartCommand stop that start without touching any player.
     */
    public static final String EXTRA_ALARM_ID = "ALARM_ID";

    /**
     * Optional start extra. getLongExtra falls back to -1 when it is absent, and that -1 then
     * shows up in reports as a large negative offset from the alarm time.
     */
    public static final String EXTRA_BROADCAST_RECEIVE_TIME = "BROADCAST_RECEIVE_TIME";

    private IBinder mAlarmRingtonePlayerBinder;

    /**
     * Replaced on every onStartCommand and null before the first one. Player callbacks and
     * reportOnDeezerPlayerActivityDisplayTrack write their timestamps into whichever instance is
     * current.
     */
    private AlarmRingtonePlayerSessionStats mAlarmRingtonePlayerSessionStats;

    /**
     * The three report helpers are rebuilt on each start, so each start can send each kind of
     * report at most once.
     */
    private ReportOnDeezerPlayerDisplayTrackOnce mReportOnDeezerPlayerDisplayTrackOnce;

    private ReportOnDeezerPlayerActivityDisplayTrackOnce mReportOnDeezerPlayerActivityDisplayTrackOnce;

    private ReportOnStartDefaultPlayerOnce mReportOnStartDefaultPlayerOnce;

    /**
     * False until setupService first runs. After that, later starts take the replace-alarm branch,
     * which swaps the alarm and player without registering the receivers again.
     */
    private boolean mServiceStarted;

    private Alarm mCurrentAlarm;

    private AbstractPlayer mPlayer;

    /**
     * Why the current player is the default one, or null while a streaming player is in use.
     * Exposed to bound clients and copied into the stats when the default player starts.
     */
    private Exception mDefaultAlarmRingtonePlayerReason;

    private AlarmEventReceiver mAlarmEventReceiver;

    private AppEventReceiver mAppEventReceiver;

    private PowerManager.WakeLock mWakeLock;

    private WifiManager.WifiLock mWifiLock;

    @Override
    public void onCreate() {
        super.onCreate();

        mAlarmRingtonePlayerSessionStats = null;

        mReportOnDeezerPlayerDisplayTrackOnce = null;

        mReportOnDeezerPlayerActivityDisplayTrackOnce = null;

        mReportOnStartDefaultPlayerOnce = null;

        mServiceStarted = false;

        mAlarmRingtonePlayerBinder = new AlarmRingtonePlayerBinder();

        mCurrentAlarm = null;

        mPlayer = null;

        mDefaultAlarmRingtonePlayerReason = null;

        // Dismiss and snooze stop the service whatever id they carry. An update stops it only when
        // it concerns the alarm that is ringing now.
        mAlarmEventReceiver = new AlarmEventReceiver(new AlarmEventReceiver.Callbacks() {
            @Override
            public void onAlarmDismiss(String id) {
                stopSelf();
            }

            @Override
            public void onAlarmSnooze(String id) {
                stopSelf();
            }

            @Override
            public void onAlarmUpdate(String id) {
                // An update that arrives before any alarm has been set up is ignored.
                if (mCurrentAlarm == null) {
                    return;
                }

                if (!mCurrentAlarm.id().equals(id)) {
                    return;
                }

                stopSelf();
            }
        });

        // Any event this receiver reports stops the service.
        mAppEventReceiver = new AppEventReceiver(() -> stopSelf());
    }

    /**
     * Each start rebuilds the stats and report helpers, shows the notification, removes the
     * upcoming-alarm notice, takes both locks, sets up and starts a player, then tells bound
     * clients that state changed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no alarm id, so only this start id is stopped.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final Alarm alarm = AlarmRepository.getById(intent.getStringExtra(EXTRA_ALARM_ID));
        if (alarm == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        long broadcastReceiveTime = intent.getLongExtra(EXTRA_BROADCAST_RECEIVE_TIME, -1);
        // Service start time is taken here, before any player work, so report offsets separate
        // delivery delay from player delay.
        mAlarmRingtonePlayerSessionStats = new AlarmRingtonePlayerSessionStats(
                alarm,
                broadcastReceiveTime,
                Calendar.getInstance().getTimeInMillis());

        mReportOnDeezerPlayerDisplayTrackOnce = new ReportOnDeezerPlayerDisplayTrackOnce(this);
        mReportOnDeezerPlayerActivityDisplayTrackOnce = new ReportOnDeezerPlayerActivityDisplayTrackOnce(this);
        mReportOnStartDefaultPlayerOnce = new ReportOnStartDefaultPlayerOnce(this);

        // startForeground runs inside setupNotification, ahead of the slower player setup.
        setupNotification(alarm);

        UpcomingAlarmNotificationManager.dismiss(this, alarm);

        holdWakeLock();

        holdWifiLock();

        // Must come before startPlayer, which reads the mPlayer assigned here.
        setupService(alarm);

        // True when setupService already fell back to the default player. In that case startPlayer
        // copies the recorded reason into the stats and sends the default-player report.
        startPlayer(mPlayer instanceof DefaultAlarmRingtonePlayer);

        onStateUpdate();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAlarmRingtonePlayerBinder;
    }

    /**
     * Removing the app's task also ends the ringing.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    /**
     * Releases both locks, destroys the current player if any, and unregisters both receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseWakeLock();

        releaseWifiLock();

        if (mPlayer != null) {
            mPlayer.doDestroyPlayer();
            mPlayer = null;
        }

        mAlarmEventReceiver.unregister(this);

        mAppEventReceiver.unregister(this);
    }

    /**
     * The getters below are read by bound clients through AlarmRingtonePlayerBinder. They return
     * the live fields, so the values change after any fallback or alarm swap.
     */
    public Alarm getCurrentAlarm() {
        return mCurrentAlarm;
    }

    public AbstractPlayer getPlayer() {
        return mPlayer;
    }

    public Exception getDefaultAlarmRingtonePlayerReason() {
        return mDefaultAlarmRingtonePlayerReason;
    }

    /**
     * Called by a bound client with its own timestamps. It needs an earlier onStartCommand,
     * because that is where the stats object is created. Only the first call per start can send a
     * report.
     */
    public void reportOnDeezerPlayerActivityDisplayTrack(long activityCreatedAt, long onDisplayTrack) {
        mAlarmRingtonePlayerSessionStats.setDeezerPlayerActivityCreatedAt(activityCreatedAt);
        mAlarmRingtonePlayerSessionStats.setOnDeezerPlayerActivityDisplayTrack(onDisplayTrack);
        mReportOnDeezerPlayerActivityDisplayTrackOnce.call(mAlarmRingtonePlayerSessionStats);
    }

    /**
     * On the first start it stores the alarm, builds a player and registers both receivers. On
     * later starts while running, a different alarm id causes the previous alarm to be
     * rescheduled. The old player is then destroyed and a new one built for the new alarm.
     */
    private void setupService(final Alarm alarm) {
        // Null when no saved session can be restored. That case selects the default player with
        // the session-error reason.
        final DeezerConnect deezerConnect = getRestoredDeezerConnection(this);

        if (!mServiceStarted) {
            mServiceStarted = true;

            mCurrentAlarm = alarm;

            if (deezerConnect != null) {
                mDefaultAlarmRingtonePlayerReason = null;

                mPlayer = buildPlayerWithDefault(deezerConnect, mCurrentAlarm.ringtone(), mCurrentAlarm.fadeIn());
            } else {
                mDefaultAlarmRingtonePlayerReason = new Exception(getString(R.string.alarm_ringtone_player_session_error));

                mPlayer = buildDefaultAlarmPlayer(mCurrentAlarm.fadeIn());
            }

            mAlarmEventReceiver.register(this);
            mAppEventReceiver.register(this);
        } else {
            final Alarm previousAlarm = mCurrentAlarm;

            // A repeated start for the same alarm id replaces the player but does not reschedule
            // anything.
            if (!alarm.id().equals(previousAlarm.id())) {
                AlarmActionApplication.scheduleNext(this, previousAlarm);
            }

            mCurrentAlarm = alarm;

            // The old player is destroyed before the new one exists, so two players never sound
            // together.
            if (mPlayer != null) {
                mPlayer.doDestroyPlayer();
            }

            if (deezerConnect != null) {
                mDefaultAlarmRingtonePlayerReason = null;

                mPlayer = buildPlayerWithDefault(deezerConnect, mCurrentAlarm.ringtone(), mCurrentAlarm.fadeIn());
            } else {
                mDefaultAlarmRingtonePlayerReason = new Exception(getString(R.string.alarm_ringtone_player_session_error));

                mPlayer = buildDefaultAlarmPlayer(mCurrentAlarm.fadeIn());
            }
        }
    }

    /**
     * Stamps the player start time before start(), so report offsets end at the moment playback
     * was requested. For the default player it also stores the current reason and sends the
     * once-per-start report.
     */
    private void startPlayer(final boolean defaultAlarmRingtonePlayer) {
        mAlarmRingtonePlayerSessionStats.setPlayerStartTime(Calendar.getInstance().getTimeInMillis());

        if (defaultAlarmRingtonePlayer) {
            mAlarmRingtonePlayerSessionStats.setDefaultAlarmRingtonePlayerReason(mDefaultAlarmRingtonePlayerReason);

            mReportOnStartDefaultPlayerOnce.call(mAlarmRingtonePlayerSessionStats);
        }

        mPlayer.start();
    }

    /**
     * Wraps buildPlayer. TooManyPlayersExceptions or DeezerError while constructing the SDK player
     * switch to the default player, with the buffer-error message wrapping the cause. Any other
     * exception is not caught here.
     */
    private AbstractPlayer buildPlayerWithDefault(DeezerConnect deezerConnect, Ringtone ringtone, boolean fadeIn) {
        AbstractPlayer player = null;

        try {
            mDefaultAlarmRingtonePlayerReason = null;

            player = buildPlayer(deezerConnect, ringtone, fadeIn);
        } catch (TooManyPlayersExceptions | DeezerError e) {
            mDefaultAlarmRingtonePlayerReason = new Exception(getString(R.string.alarm_ringtone_player_buffer_error), e);

            player = buildDefaultAlarmPlayer(fadeIn);
        }

        return player;
    }

    /**
     * DEEZER_FLOW ringtones play the signed-in user's flow radio, using the id from the restored
     * connection. Every other ringtone type is treated as a playlist and plays
     * ringtone.playlistId().
     */
    private AbstractDeezerPlayer buildPlayer(final DeezerConnect deezerConnect, Ringtone ringtone, boolean fadeIn) throws TooManyPlayersExceptions, DeezerError {
        final Application application = (Application) getApplicationContext();

        final AbstractDeezerPlayer player;

        if (ringtone.type().equals(Ringtone.Type.DEEZER_FLOW)) {
            final long userId = deezerConnect.getCurrentUser().getId();

            player = new DeezerFlowPlayer(application, deezerConnect, buildBaseDeezerPlayerCallbacks(), buildDeezerFlowPlayerCallbacks(), fadeIn, userId);
        } else {
            player = new DeezerPlaylistPlayer(application, deezerConnect, buildBaseDeezerPlayerCallbacks(), fadeIn, ringtone.playlistId());
        }

        return player;
    }

    /**
     * Given the same base callbacks as the streaming players, so started, fade-in and state events
     * reach a handler in the same way.
     */
    private DefaultAlarmRingtonePlayer buildDefaultAlarmPlayer(boolean fadeIn) {
        final Application application = (Application) getApplicationContext();

        final DefaultAlarmRingtonePlayer defaultAlarmRingtonePlayer = new DefaultAlarmRingtonePlayer(application, buildBaseDeezerPlayerCallbacks(), fadeIn);

        return defaultAlarmRingtonePlayer;
    }

    /**
     * A too-many-skips event from the flow radio becomes a handler exception with its own message.
     * It does not switch players.
     */
    private DeezerFlowPlayer.Callbacks buildDeezerFlowPlayerCallbacks() {
        final PlayerEventsHandler handler = new PlayerEventsHandler(this);

        return () -> handler.onException(new Exception(getString(R.string.alarm_ringtone_player_too_many_skips_exception)));
    }

    /**
     * Each call builds its own PlayerEventsHandler. The callbacks read service fields when they
     * run, so they act on whatever mPlayer and stats are current at that moment, not on the player
     * they were passed to.
     */
    private AbstractDeezerPlayer.Callbacks buildBaseDeezerPlayerCallbacks() {
        final PlayerEventsHandler handler = new PlayerEventsHandler(this);

        return new AbstractDeezerPlayer.Callbacks() {
            @Override
            public void onStarted() {
                handler.onStarted();
            }

            @Override
            public void onDisplayTrack(Track track) {
                // Records when a track was first displayed; the report helper ignores every call
                // after its first for this start.
                mAlarmRingtonePlayerSessionStats.setOnDeezerPlayerDisplayTrack(Calendar.getInstance().getTimeInMillis());
                mReportOnDeezerPlayerDisplayTrackOnce.call(mAlarmRingtonePlayerSessionStats);

                handler.onDisplayTrack(track);
            }

            @Override
            public void onFadeInStopped() {
                handler.onFadeInStopped();
            }

            // Fired by BackupAlarmCheck when no music is active a minute after a streaming start.
            // It destroys the streaming player, starts the default one and records the no-sound
            // reason, then notifies clients and refreshes the notification.
            @Override
            public void onPlayBackupAlarm() {
                if (mPlayer != null) {
                    mPlayer.doDestroyPlayer();
                }

                mDefaultAlarmRingtonePlayerReason = new Exception(getString(R.string.alarm_ringtone_player_no_sound));

                mPlayer = buildDefaultAlarmPlayer(mCurrentAlarm.fadeIn());

                startPlayer(true);

                onStateUpdate();

                setupNotification(mCurrentAlarm);
            }

            @Override
            public void onHandleBufferStateChange(BufferState bufferState, double bufferProgress) {
                handler.onBufferStateChange(bufferState, bufferProgress);
            }

            @Override
            public void onHandleBufferProgress(double bufferProgress) {
                handler.onBufferProgress(bufferProgress);
            }

            @Override
            public void onHandlePlayerStateChange(PlayerState playerState, long timePosition) {
                handler.onPlayerStateChange(playerState, timePosition);
            }

            @Override
            public void onHandlePlayerProgress(long timePosition) {
                handler.onPlayerProgress(timePosition);
            }

            // By the time this runs, addPlayerListeners has already asked the wrapper to skip to
            // the next track. Here only the user-facing message is raised.
            @Override
            public void onHandleNotAllowedToPlayThatSongException(Exception exception) {
                handler.onException(new Exception(getString(R.string.alarm_ringtone_player_not_allowed_to_play_that_song_exception)));
            }

            // Stream limits are only reported; playback is neither skipped nor replaced.
            @Override
            public void onHandleStreamLimitationException(Exception exception) {
                handler.onException(new Exception(getString(R.string.alarm_ringtone_player_stream_limitation_exception)));
            }

            @Override
            public void onHandleSeekException(Exception exception) {
                handler.onException(new Exception(getString(R.string.alarm_ringtone_player_seek_exception)));
            }

            // Request, buffer and player errors all pass through RunOnMainThread.call before
            // onHandleError swaps mPlayer.
            @Override
            public void onHandleRequestError(Exception throwable) {
                RunOnMainThread.call(() -> {
                    onHandleError(getString(R.string.alarm_ringtone_player_request_error), throwable);
                });
            }

            @Override
            public void onHandleBufferError(Exception throwable) {
                RunOnMainThread.call(() -> {
                    onHandleError(getString(R.string.alarm_ringtone_player_buffer_error), throwable);
                });
            }

            @Override
            public void onHandlePlayerError(Exception throwable) {
                RunOnMainThread.call(() -> {
                    onHandleError(getString(R.string.alarm_ringtone_player_player_error), throwable);
                });
            }

            // If the default player is already in use, only the reason is updated, so repeated
            // errors never rebuild or restart it. Otherwise it does the same swap as
            // onPlayBackupAlarm, with the message and cause as the reason.
            private void onHandleError(final String message, final Throwable throwable) {
                if (mPlayer instanceof DefaultAlarmRingtonePlayer) {
                    mDefaultAlarmRingtonePlayerReason = new Exception(message, throwable);

                    return;
                }

                if (mPlayer != null) {
                    mPlayer.doDestroyPlayer();
                }

                mDefaultAlarmRingtonePlayerReason = new Exception(message, throwable);

                mPlayer = buildDefaultAlarmPlayer(mCurrentAlarm.fadeIn());

                startPlayer(true);

                onStateUpdate();

                setupNotification(mCurrentAlarm);
            }
        };
    }

    /**
     * Builds a new connection and restores the saved session into it. A false result or any
     * exception from restoring counts as an invalid token and yields null.
     */
    private DeezerConnect getRestoredDeezerConnection(Context context) {
        final DeezerConnect deezerConnect = Config.buildDeezerConnection(context);

        boolean accessTokenValid = false;
        try {
            SessionStore sessionStore = new SessionStore();
            accessTokenValid = sessionStore.restore(deezerConnect, context);
        } catch (Exception e) {
            accessTokenValid = false;
        }

        return !accessTokenValid ? null : deezerConnect;
    }

    /**
     * Carries no state of its own; receivers are expected to read it back through the binder.
     */
    private void onStateUpdate() {
        final Intent intent = new Intent(ACTION_ON_SERVICE_PLAYER_COMMAND);

        intent.putExtra(EXTRA_COMMAND, COMMAND_STATE_UPDATE);

        broadcastIntent(intent);
    }

    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Makes sure the alarm channel exists, then shows a max-priority alarm-category notification.
     * Its full-screen and content intents open the player activity, and its dismiss and snooze
     * actions carry the alarm id. setOnlyAlertOnce stops repeated calls from alerting again.
     */
    private void setupNotification(final Alarm alarm) {
        CreateAlarmChannel.call(this, NotificationManagerCompat.from(this));

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "alarm")
                .setSmallIcon(R.drawable.ic_alarm_24dp)
                .setColor(ContextCompat.getColor(this, R.color.color_accent))
                .setShowWhen(false)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(getString(R.string.alarm_notification_title))
                .setContentText(getAlarmDateString(alarm))
                .setOnlyAlertOnce(true);

        final PendingIntent fullScreenIntent = ReportingAlarmRingtonePlayerActivityPendingIntentBuilder.call(this);

        notification.setFullScreenIntent(fullScreenIntent, true);

        final PendingIntent contentIntent = AlarmRingtonePlayerActivityPendingIntentBuilder.call(this);

        notification.setContentIntent(contentIntent);

        final PendingIntent dismissIntent = AlarmNotificationActionReceiverPendingIntentBuilder.buildDismiss(this, alarm.id());

        notification.addAction(R.drawable.ic_alarm_dismiss_24dp,
                getString(R.string.alarm_notification_dismiss_button_title),
                dismissIntent);

        final PendingIntent snoozeIntent = AlarmNotificationActionReceiverPendingIntentBuilder.buildSnooze(this, alarm.id());

        notification.addAction(R.drawable.ic_alarm_snooze_24dp,
                getString(R.string.alarm_notification_snooze_button_title),
                snoozeIntent);

        // A fixed notification id means each call replaces the same foreground notification, for
        // example after a fallback.
        startForeground(3, notification.build());
    }

    /**
     * Formats the alarm's execution time using the device's 12- or 24-hour setting, with US-locale
     * day names. For example, an alarm on Monday at 07:05 shows as "Mon 07:05" or "Mon 7:05 AM".
     */
    private String getAlarmDateString(final Alarm alarm) {
        final Calendar calendar = AlarmUtil.buildCalendarFromExecutionTime(alarm.executionTime());

        final String pattern;
        if (DateFormat.is24HourFormat(this)) {
            pattern = "EEE HH:mm";
        } else {
            pattern = "EEE h:mm a";
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        // The time is shown in the device's current time zone.
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(calendar.getTimeInMillis());
    }

    /**
     * Creates a partial, non-reference-counted wake lock once and acquires it with a 600000 ms
     * timeout (10 × 60 × 1000, ten minutes). When the lock is already held the method returns, so
     * a second start does not acquire it again.
     */
    private void holdWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.setReferenceCounted(false);
        }

        if (mWakeLock.isHeld()) {
            return;
        }

        mWakeLock.acquire(10 * 60 * 1000L);
    }

    private void releaseWakeLock() {
        // If the timeout has already released the lock, isHeld is false and the field is kept for
        // reuse. Otherwise the lock is released and nulled, and the next start creates a new one.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            return;
        }

        mWakeLock.release();
        mWakeLock = null;
    }

    /**
     * A high-performance Wi-Fi lock taken from the application context, with no timeout. It is
     * held until releaseWifiLock runs in onDestroy, and like the wake lock it is acquired only
     * when not already held.
     */
    private void holdWifiLock() {
        if (mWifiLock == null) {
            final Context applicationContext = getApplicationContext();

            final WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            mWifiLock.setReferenceCounted(false);
        }

        if (mWifiLock.isHeld()) {
            return;
        }

        mWifiLock.acquire();
    }

    private void releaseWifiLock() {
        if (mWifiLock == null || !mWifiLock.isHeld()) {
            return;
        }

        mWifiLock.release();
        mWifiLock = null;
    }

    /**
     * Returned by onBind; getService hands bound clients the service instance for direct calls.
     */
    public class AlarmRingtonePlayerBinder extends Binder {
        public AlarmRingtonePlayerService getService() {
            return AlarmRingtonePlayerService.this;
        }
    }

    /**
     * Millisecond timestamps for one alarm start; -1 marks a moment not reached yet. Each report
     * subtracts the alarm's execution time from these, so a field still at -1 shows up as a large
     * negative offset.
     */
    private static class AlarmRingtonePlayerSessionStats {

        private long mAlarmExecutionTimeInMillis;

        private long mBroadcastReceiveTime;

        private long mServiceStartTime;

        private long mPlayerStartTime;

        private long mOnDeezerPlayerDisplayTrack;

        private long mDeezerPlayerActivityCreatedAt;

        private long mOnDeezerPlayerActivityDisplayTrack;

        private Exception mDefaultAlarmRingtonePlayerReason;

        AlarmRingtonePlayerSessionStats(Alarm alarm, long broadcastReceiveTime, long serviceStartTime) {
            // Stored once as epoch milliseconds, so every later offset is a simple subtraction.
            mAlarmExecutionTimeInMillis = AlarmUtil.buildCalendarFromExecutionTime(alarm.executionTime()).getTimeInMillis();

            mBroadcastReceiveTime = broadcastReceiveTime;

            mServiceStartTime = serviceStartTime;

            mPlayerStartTime = -1;

            mOnDeezerPlayerDisplayTrack = -1;

            mDeezerPlayerActivityCreatedAt = -1;

            mOnDeezerPlayerActivityDisplayTrack = -1;

            mDefaultAlarmRingtonePlayerReason = null;
        }

        long getAlarmExecutionTimeInMillis() {
            return mAlarmExecutionTimeInMillis;
        }

        long getBroadcastReceiveTime() {
            return mBroadcastReceiveTime;
        }

        long getServiceStartTime() {
            return mServiceStartTime;
        }

        long getPlayerStartTime() {
            return mPlayerStartTime;
        }

        void setPlayerStartTime(final long playerStartTime) {
            mPlayerStartTime = playerStartTime;
        }

        void setOnDeezerPlayerDisplayTrack(final long onDeezerPlayerDisplayTrack) {
            mOnDeezerPlayerDisplayTrack = onDeezerPlayerDisplayTrack;
        }

        long getOnDeezerPlayerDisplayTrack() {
            return mOnDeezerPlayerDisplayTrack;
        }

        void setDeezerPlayerActivityCreatedAt(final long deezerPlayerActivityCreatedAt) {
            mDeezerPlayerActivityCreatedAt = deezerPlayerActivityCreatedAt;
        }

        long getDeezerPlayerActivityCreatedAt() {
            return mDeezerPlayerActivityCreatedAt;
        }

        void setOnDeezerPlayerActivityDisplayTrack(final long onDeezerPlayerActivityDisplayTrack) {
            mOnDeezerPlayerActivityDisplayTrack = onDeezerPlayerActivityDisplayTrack;
        }

        long getOnDeezerPlayerActivityDisplayTrack() {
            return mOnDeezerPlayerActivityDisplayTrack;
        }

        void setDefaultAlarmRingtonePlayerReason(final Exception defaultAlarmRingtonePlayerReason) {
            mDefaultAlarmRingtonePlayerReason = defaultAlarmRingtonePlayerReason;
        }

        Exception getDefaultAlarmRingtonePlayerReason() {
            return mDefaultAlarmRingtonePlayerReason;
        }
    }

    /**
     * Sends the display-track latency report at most once per instance. The first call always sets
     * mReported, even when latency is within the limit, so later tracks in the same start are
     * never checked.
     */
    private static class ReportOnDeezerPlayerDisplayTrackOnce {

        private Context mContext;

        private boolean mReported;

        ReportOnDeezerPlayerDisplayTrackOnce(final Context context) {
            mContext = context;

            mReported = false;
        }

        void call(final AlarmRingtonePlayerSessionStats alarmRingtonePlayerSessionStats) {
            if (mReported) {
                return;
            }

            final long alarmExecutionTimeInMillis = alarmRingtonePlayerSessionStats.getAlarmExecutionTimeInMillis();
            final long broadcastReceiveTime = alarmRingtonePlayerSessionStats.getBroadcastReceiveTime();
            final long serviceStartTime = alarmRingtonePlayerSessionStats.getServiceStartTime();
            final long playerStartTime = alarmRingtonePlayerSessionStats.getPlayerStartTime();
            final long onDeezerPlayerDisplayTrack = alarmRingtonePlayerSessionStats.getOnDeezerPlayerDisplayTrack();

            // Example: an alarm at 07:00:00.000 whose first track shows at 07:01:05.000 gives
            // 65000 ms, over the 60000 ms limit, so a report is sent. A track at 07:00:45.000
            // gives 45000 ms and nothing is sent.
            final long onDeezerPlayerDisplayTrackOffset = onDeezerPlayerDisplayTrack - alarmExecutionTimeInMillis;
            if (onDeezerPlayerDisplayTrackOffset > 60 * 1000) {
                Config.buildCrashReporterInstance(mContext).report(Crash.Builder.aCrash()
                        .throwable(new PlayerLatencyException("Deezer player display track latency is more than 60s"))
                        .addLong("Alarm Time", alarmExecutionTimeInMillis)
                        .addLong("Broadcast Receive Time Offset", broadcastReceiveTime - alarmExecutionTimeInMillis)
                        .addLong("Service Start Time Offset", serviceStartTime - alarmExecutionTimeInMillis)
                        .addLong("Player Start Time Offset", playerStartTime - alarmExecutionTimeInMillis)
                        .addLong("On Deezer Player Display Track Offset (latency)", onDeezerPlayerDisplayTrackOffset)
                        .build());
            }

            mReported = true;
        }

        private static class PlayerLatencyException extends Exception {

            PlayerLatencyException(final String message) {
                super(message);
            }
        }
    }

    /**
     * Same once-only rule as the helper above, but driven by the timestamps a bound client passes
     * in.
     */
    private static class ReportOnDeezerPlayerActivityDisplayTrackOnce {

        private Context mContext;

        private boolean mReported;

        ReportOnDeezerPlayerActivityDisplayTrackOnce(final Context context) {
            mContext = context;

            mReported = false;
        }

        void call(final AlarmRingtonePlayerSessionStats alarmRingtonePlayerSessionStats) {
            if (mReported) {
                return;
            }

            final long alarmExecutionTimeInMillis = alarmRingtonePlayerSessionStats.getAlarmExecutionTimeInMillis();
            final long broadcastReceiveTime = alarmRingtonePlayerSessionStats.getBroadcastReceiveTime();
            final long serviceStartTime = alarmRingtonePlayerSessionStats.getServiceStartTime();
            final long playerStartTime = alarmRingtonePlayerSessionStats.getPlayerStartTime();
            final long deezerPlayerActivityCreatedAt = alarmRingtonePlayerSessionStats.getDeezerPlayerActivityCreatedAt();
            final long onDeezerPlayerActivityDisplayTrack = alarmRingtonePlayerSessionStats.getOnDeezerPlayerActivityDisplayTrack();

            // Latency is measured from the alarm time, not from activity creation. The creation
            // time is only attached as an extra offset field.
            final long onDeezerPlayerActivityDisplayTrackOffset = onDeezerPlayerActivityDisplayTrack - alarmExecutionTimeInMillis;
            if (onDeezerPlayerActivityDisplayTrackOffset > 60 * 1000) {
                Config.buildCrashReporterInstance(mContext).report(Crash.Builder.aCrash()
                        .throwable(new PlayerActivityLatencyException("Activity Deezer player display track latency is more than 60s"))
                        .addLong("Alarm Time", alarmExecutionTimeInMillis)
                        .addLong("Broadcast Receive Time Offset", broadcastReceiveTime - alarmExecutionTimeInMillis)
                        .addLong("Service Start Time Offset", serviceStartTime - alarmExecutionTimeInMillis)
                        .addLong("Player Start Time Offset", playerStartTime - alarmExecutionTimeInMillis)
                        .addLong("Deezer Player Activity Created At Offset", deezerPlayerActivityCreatedAt - alarmExecutionTimeInMillis)
                        .addLong("On Deezer Player Activity Display Track Offset (latency)", onDeezerPlayerActivityDisplayTrackOffset)
                        .build());
            }

            mReported = true;
        }

        private static class PlayerActivityLatencyException extends Exception {

            PlayerActivityLatencyException(final String message) {
                super(message);
            }
        }
    }

    /**
     * Unlike the latency reports, this one sends on its first call with no threshold, because a
     * default-player start is the event itself.
     */
    private static class ReportOnStartDefaultPlayerOnce {

        private Context mContext;

        private boolean mReported;

        ReportOnStartDefaultPlayerOnce(final Context context) {
            mContext = context;

            mReported = false;
        }

        void call(final AlarmRingtonePlayerSessionStats alarmRingtonePlayerSessionStats) {
            if (mReported) {
                return;
            }

            final long alarmExecutionTimeInMillis = alarmRingtonePlayerSessionStats.getAlarmExecutionTimeInMillis();
            final long broadcastReceiveTime = alarmRingtonePlayerSessionStats.getBroadcastReceiveTime();
            final long serviceStartTime = alarmRingtonePlayerSessionStats.getServiceStartTime();
            final long playerStartTime = alarmRingtonePlayerSessionStats.getPlayerStartTime();

            final Exception defaultAlarmRingtonePlayerReason = alarmRingtonePlayerSessionStats.getDefaultAlarmRingtonePlayerReason();

            Config.buildCrashReporterInstance(mContext).report(Crash.Builder.aCrash()
                    .throwable(new StartDefaultPlayerException("Default player started"))
                    .addLong("Alarm Time", alarmExecutionTimeInMillis)
                    .addLong("Broadcast Receive Time Offset", broadcastReceiveTime - alarmExecutionTimeInMillis)
                    .addLong("Service Start Time Offset", serviceStartTime - alarmExecutionTimeInMillis)
                    .addLong("Player Start Time Offset", playerStartTime - alarmExecutionTimeInMillis)
                    .addString("Reason", defaultAlarmRingtonePlayerReason != null ? defaultAlarmRingtonePlayerReason.getMessage() : "Unknown")
                    .build());

            mReported = true;
        }

        private static class StartDefaultPlayerException extends Exception {

            StartDefaultPlayerException(final String message) {
                super(message);
            }
        }
    }

    /**
     * One-shot check on the main looper. After WAIT_INTERVAL_MILLIS it asks AudioManager whether
     * music is active, and fires onPlayBackupAlarm only when nothing is playing.
     */
    private static class BackupAlarmCheck {

        interface Callbacks {

            void onPlayBackupAlarm();
        }

        static final int WAIT_INTERVAL_MILLIS = 60 * 1000;

        private Handler mBackupAlarmHandler;

        private Runnable mBackupAlarmRunnable;

        BackupAlarmCheck() {
            mBackupAlarmHandler = null;

            mBackupAlarmRunnable = null;
        }

        void schedule(final Application application, final Callbacks callbacks) {
            mBackupAlarmHandler = new Handler(Looper.getMainLooper());

            mBackupAlarmRunnable = () -> {
                final AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);

                final boolean audioStreamActive = audioManager.isMusicActive();

                if (audioStreamActive) {
                    return;
                }

                callbacks.onPlayBackupAlarm();
            };

            // Measured on the uptime clock, which does not advance during deep sleep. The
            // service's partial wake lock keeps the CPU running, so the delay elapses.
            final long uptimeMs = SystemClock.uptimeMillis() + WAIT_INTERVAL_MILLIS;

            mBackupAlarmHandler.postAtTime(mBackupAlarmRunnable, uptimeMs);
        }

        /**
         * Returns at once when nothing is scheduled. After removing the runnable it clears both
         * fields, so a repeated cancel does nothing.
         */
        void cancel() {
            if (mBackupAlarmHandler == null) {
                return;
            }

            mBackupAlarmHandler.removeCallbacks(mBackupAlarmRunnable);

            mBackupAlarmHandler = null;

            mBackupAlarmRunnable = null;
        }
    }

    /**
     * Base for the streaming players. A subclass creates mPlayer in its constructor and then calls
     * addPlayerListeners; its start() begins playback, fade-in and the backup check. While mPlayer
     * is null, controls do nothing and queries return 0, null or false. That is the case after
     * doDestroyPlayer.
     */
    public static abstract class AbstractDeezerPlayer extends AbstractPlayer {

        /**
         * Implemented by the service. The player reports playback, buffering and errors through
         * it, and also reports when BackupAlarmCheck finds no sound.
         */
        public interface Callbacks {

            void onStarted();

            void onDisplayTrack(final Track track);

            void onFadeInStopped();

            void onPlayBackupAlarm();

            void onHandleBufferStateChange(final BufferState bufferState, final double bufferProgress);

            void onHandleBufferProgress(final double bufferProgress);

            void onHandlePlayerStateChange(final PlayerState playerState, final long timePosition);

            void onHandlePlayerProgress(final long timePosition);

            void onHandleNotAllowedToPlayThatSongException(final Exception exception);

            void onHandleStreamLimitationException(final Exception exception);

            void onHandleSeekException(final Exception exception);

            void onHandleRequestError(final Exception throwable);

            void onHandleBufferError(final Exception throwable);

            void onHandlePlayerError(final Exception throwable);
        }

        private Application mApplication;

        private Callbacks mCallbacks;

        private boolean mStarted;

        private Track mCurrentTrack;

        private double mBufferProgress;

        /**
         * Protected so subclasses can assign and cast it; doDestroyPlayer nulls it.
         */
        protected AbstractPlayerWrapper mPlayer;

        private BackupAlarmCheck mBackupAlarmCheck;

        AbstractDeezerPlayer(Application application, Callbacks callbacks) {
            mApplication = application;

            mCallbacks = callbacks;

            mStarted = false;

            mCurrentTrack = null;

            mBufferProgress = 0;

            mPlayer = null;

            mBackupAlarmCheck = new BackupAlarmCheck();
        }

        @Override
        public boolean getStarted() {
            return mStarted;
        }

        /**
         * Calls the base stopFadeIn directly, so destroying neither resets the volume nor fires
         * onFadeInStopped. The backup check is always cancelled. A wrapper that is missing or
         * already released is left alone; otherwise it is stopped if needed, then released and
         * dropped.
         */
        @Override
        public void doDestroyPlayer() {
            super.stopFadeIn();

            cancelBackupAlarm();

            if (mPlayer == null) {
                return;
            }

            if (mPlayer.getPlayerState() == PlayerState.RELEASED) {
                return;
            }

            if (mPlayer.getPlayerState() != PlayerState.STOPPED) {
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }

        @Override
        protected void setVolume(final float leftVolume, final float rightVolume) {
            if (mPlayer == null) {
                return;
            }

            mPlayer.setStereoVolume(leftVolume, rightVolume);
        }

        /**
         * Ends fade-in at full volume 1.0 on both channels and tells the callbacks.
         */
        @Override
        protected void stopFadeIn() {
            super.stopFadeIn();

            setVolume(1.0f, 1.0f);

            mCallbacks.onFadeInStopped();
        }

        /**
         * Each control from here to seek follows the same pattern. It acts on the wrapper, ends
         * fade-in when fadeInEnabled() is true, and cancels the backup check. After any control,
         * the no-sound fallback can no longer fire.
         */
        public boolean skipToNextTrack() {
            if (mPlayer == null) {
                return false;
            }

            final boolean skipped = mPlayer.skipToNextTrack();
            if (fadeInEnabled()) {
                stopFadeIn();
            }

            cancelBackupAlarm();

            return skipped;
        }

        public boolean skipToPreviousTrack() {
            if (mPlayer == null) {
                return false;
            }

            final boolean skipped = mPlayer.skipToPreviousTrack();
            if (fadeInEnabled()) {
                stopFadeIn();
            }

            cancelBackupAlarm();

            return skipped;
        }

        public void play() {
            if (mPlayer == null) {
                return;
            }

            mPlayer.play();
            if (fadeInEnabled()) {
                stopFadeIn();
            }

            cancelBackupAlarm();
        }

        public void pause() {
            if (mPlayer == null) {
                return;
            }

            mPlayer.pause();
            if (fadeInEnabled()) {
                stopFadeIn();
            }

            cancelBackupAlarm();
        }

        public void stop() {
            if (mPlayer == null) {
                return;
            }

            mPlayer.stop();
            if (fadeInEnabled()) {
                stopFadeIn();
            }

            cancelBackupAlarm();
        }

        /**
         * If seeking throws, the exception goes to onHandleSeekException, and fade-in and the
         * backup check keep running.
         */
        public void seek(final long timePosition) {
            if (mPlayer == null) {
                return;
            }

            try {
                mPlayer.seek(timePosition);
                if (fadeInEnabled()) {
                    stopFadeIn();
                }

                cancelBackupAlarm();
            } catch (Exception e) {
                mCallbacks.onHandleSeekException(e);
            }
        }

        public long getTrackDuration() {
            if (mPlayer == null) {
                return 0;
            }

            return mPlayer.getTrackDuration();
        }

        public long getPosition() {
            if (mPlayer == null) {
                return 0;
            }

            return mPlayer.getPosition();
        }

        /**
         * Returns null after destroy even though the last track is still stored.
         */
        public Track getCurrentTrack() {
            if (mPlayer == null) {
                return null;
            }

            return mCurrentTrack;
        }

        /**
         * Returns the value cached by the buffer listeners, not a fresh query to the wrapper.
         */
        public double getBufferProgress() {
            if (mPlayer == null) {
                return 0.0;
            }

            return mBufferProgress;
        }

        public PlayerState getPlayerState() {
            if (mPlayer == null) {
                return null;
            }

            return mPlayer.getPlayerState();
        }

        public void setRepeatMode(final PlayerWrapper.RepeatMode repeatMode) {
            if (mPlayer == null) {
                return;
            }

            mPlayer.setRepeatMode(repeatMode);
        }

        public PlayerWrapper.RepeatMode getRepeatMode() {
            if (mPlayer == null) {
                return null;
            }

            return mPlayer.getRepeatMode();
        }

        public boolean isAllowedToSeek() {
            if (mPlayer == null) {
                return false;
            }

            return mPlayer.isAllowedToSeek();
        }

        /**
         * Must run after mPlayer is assigned. The buffer listeners cache the latest progress for
         * getBufferProgress. Player errors are split three ways: a song that may not be played is
         * skipped and reported, a stream limit is only reported, and anything else goes to
         * onHandlePlayerError, which swaps to the default player.
         */
        protected void addPlayerListeners(final AbstractDeezerPlayer.Callbacks callbacks) {
            mPlayer.addOnBufferErrorListener((throwable, bufferProgress) -> {
                callbacks.onHandleBufferError(throwable);
            });
            mPlayer.addOnBufferStateChangeListener((bufferState, bufferProgress) -> {
                mBufferProgress = bufferProgress;

                callbacks.onHandleBufferStateChange(bufferState, bufferProgress);
            });
            mPlayer.addOnBufferProgressListener(bufferProgress -> {
                mBufferProgress = bufferProgress;

                callbacks.onHandleBufferProgress(bufferProgress);
            });
            mPlayer.addOnPlayerErrorListener((throwable, timePosition) -> {
                if (throwable instanceof NotAllowedToPlayThatSongException) {
                    skipToNextTrack();

                    callbacks.onHandleNotAllowedToPlayThatSongException(throwable);
                } else if (throwable instanceof StreamLimitationException) {
                    callbacks.onHandleStreamLimitationException(throwable);
                } else {
                    callbacks.onHandlePlayerError(throwable);
                }
            });
            mPlayer.addOnPlayerStateChangeListener(callbacks::onHandlePlayerStateChange);
            mPlayer.addOnPlayerProgressListener(callbacks::onHandlePlayerProgress);
        }

        protected Application getApplication() {
            return mApplication;
        }

        protected void setCurrentTrack(Track track) {
            mCurrentTrack = track;
        }

        protected void setStarted(boolean started) {
            mStarted = started;
        }

        /**
         * Each call hands BackupAlarmCheck a new runnable, which replaces the handler and runnable
         * it stores.
         */
        protected void scheduleBackupAlarm(Application application) {
            mBackupAlarmCheck.schedule(application, mCallbacks::onPlayBackupAlarm);
        }

        private void cancelBackupAlarm() {
            mBackupAlarmCheck.cancel();
        }

        /**
         * Streaming players accept track controls; DefaultAlarmRingtonePlayer returns false here.
         */
        @Override
        public boolean isControllable() {
            return true;
        }
    }

    /**
     * Plays the user flow radio for the stored user id. Too-many-skips events go to its own
     * callback; all other events go to the base callbacks.
     */
    public static class DeezerFlowPlayer extends AbstractDeezerPlayer {

        interface Callbacks {

            void onHandleTooManySkipsException();
        }

        private DeezerConnect mDeezerConnect;

        private AbstractDeezerPlayer.Callbacks mBaseCallbacks;

        private DeezerFlowPlayer.Callbacks mCallbacks;

        private boolean mFadeIn;

        private long mUserId;

        DeezerFlowPlayer(Application application, DeezerConnect deezerConnect, AbstractDeezerPlayer.Callbacks baseCallbacks, DeezerFlowPlayer.Callbacks callbacks, boolean fadeIn, long userId) throws TooManyPlayersExceptions, DeezerError {
            super(application, baseCallbacks);

            mDeezerConnect = deezerConnect;

            mBaseCallbacks = baseCallbacks;

            mCallbacks = callbacks;

            // mDeezerConnect has to be set before this line, because createPlayer passes it to the
            // RadioPlayer. Fade-in and user id are only read later, in start().
            mPlayer = createPlayer();

            addPlayerListeners(mBaseCallbacks);

            mFadeIn = fadeIn;

            mUserId = userId;
        }

        @Override
        public void start() {
            // Playback is requested first, then fade-in starts. After that the one-minute no-sound
            // check is scheduled. onStarted fires last, once getStarted already reports true.
            playRadio(mUserId);
            startFadeInIfEnabled(mFadeIn);
            scheduleBackupAlarm(getApplication());

            setStarted(true);

            mBaseCallbacks.onStarted();
        }

        @Override
        public boolean skipToPreviousTrack() {
            // Flow does not skip back; the call only reports success.
            return true;
        }

        private AbstractPlayerWrapper createPlayer() throws TooManyPlayersExceptions, DeezerError {
            final AbstractPlayerWrapper player = new RadioPlayer(getApplication(), mDeezerConnect, NetworkStateCheckerFactory.wifiAndMobile());

            player.addPlayerListener(new RadioPlayerListener() {
                @Override
                public void onTooManySkipsException() {
                    mCallbacks.onHandleTooManySkipsException();
                }

                @Override
                public void onPlayTrack(final PlayableEntity playableEntity) {
                    // Only entities of type "track" are cast and shown; all others are ignored,
                    // which keeps the cast valid.
                    if (!playableEntity.getType().equals("track")) {
                        return;
                    }

                    final Track track = (Track) playableEntity;

                    setCurrentTrack(track);

                    mBaseCallbacks.onDisplayTrack(getCurrentTrack());
                }

                @Override
                public void onRequestException(final Exception throwable, final Object data) {
                    mBaseCallbacks.onHandleRequestError(throwable);
                }

                @Override
                public void onAllTracksEnded() {

                }

                @Override
                public void onTrackEnded(final PlayableEntity playableEntity) {

                }
            });

            return player;
        }

        /**
         * The cast holds because createPlayer always builds a RadioPlayer.
         */
        private void playRadio(final long userId) {
            ((RadioPlayer) mPlayer).playRadio(RadioPlayer.RadioType.USER, userId);
        }
    }

    /**
     * Plays a single playlist by id; otherwise the same life cycle as the flow player, without the
     * too-many-skips callback.
     */
    public static class DeezerPlaylistPlayer extends AbstractDeezerPlayer {

        private DeezerConnect mDeezerConnect;

        private AbstractDeezerPlayer.Callbacks mBaseCallbacks;

        private boolean mFadeIn;

        private long mPlaylistId;

        DeezerPlaylistPlayer(Application application, DeezerConnect deezerConnect, AbstractDeezerPlayer.Callbacks baseCallbacks, boolean fadeIn, long playlistId) throws TooManyPlayersExceptions, DeezerError {
            super(application, baseCallbacks);

            mDeezerConnect = deezerConnect;

            mBaseCallbacks = baseCallbacks;

            // Depends on mDeezerConnect, assigned just above.
            mPlayer = createPlayer();

            addPlayerListeners(mBaseCallbacks);

            mFadeIn = fadeIn;

            mPlaylistId = playlistId;
        }

        @Override
        public void start() {
            playPlaylist(mPlaylistId);
            startFadeInIfEnabled(mFadeIn);
            scheduleBackupAlarm(getApplication());

            setStarted(true);

            mBaseCallbacks.onStarted();
        }

        private AbstractPlayerWrapper createPlayer() throws TooManyPlayersExceptions, DeezerError {
            final AbstractPlayerWrapper player = new PlaylistPlayer(getApplication(), mDeezerConnect, NetworkStateCheckerFactory.wifiAndMobile());

            player.addPlayerListener(new PlayerWrapperListener() {
                @Override
                public void onPlayTrack(final PlayableEntity playableEntity) {
                    if (!playableEntity.getType().equals("track")) {
                        return;
                    }

                    final Track track = (Track) playableEntity;

                    setCurrentTrack(track);

                    mBaseCallbacks.onDisplayTrack(getCurrentTrack());
                }

                @Override
                public void onRequestException(final Exception throwable, final Object data) {
                    mBaseCallbacks.onHandleRequestError(throwable);
                }

                @Override
                public void onAllTracksEnded() {

                }

                @Override
                public void onTrackEnded(final PlayableEntity playableEntity) {

                }
            });

            return player;
        }

        /**
         * The cast holds because createPlayer always builds a PlaylistPlayer.
         */
        private void playPlaylist(final long playlistId) {
            ((PlaylistPlayer) mPlayer).playPlaylist(playlistId);
        }
    }

    /**
     * The fallback player. It wraps the implementation from DefaultAlarmRingtonePlayerImplFactory,
     * supports fade-in, schedules no backup check and returns false from isControllable. It is not
     * an AbstractDeezerPlayer, so it has none of the track controls.
     */
    public static class DefaultAlarmRingtonePlayer extends AbstractPlayer {

        private DefaultAlarmRingtonePlayerImpl mPlayer;

        private AbstractDeezerPlayer.Callbacks mBaseCallbacks;

        private boolean mFadeIn;

        private boolean mStarted;

        DefaultAlarmRingtonePlayer(Application application, AbstractDeezerPlayer.Callbacks baseCallbacks, boolean fadeIn) {
            mPlayer = new DefaultAlarmRingtonePlayerImplFactory().create(application);

            mBaseCallbacks = baseCallbacks;

            mFadeIn = fadeIn;

            mStarted = false;
        }

        @Override
        public void start() {
            // The sound starts before fade-in begins, the same order as the streaming players.
            mPlayer.start();
            startFadeInIfEnabled(mFadeIn);

            mStarted = true;

            mBaseCallbacks.onStarted();
        }

        @Override
        public boolean getStarted() {
            return mStarted;
        }

        /**
         * Uses the inherited stopFadeIn, then destroys the underlying player.
         */
        @Override
        public void doDestroyPlayer() {
            stopFadeIn();

            mPlayer.doDestroyPlayer();
        }

        @Override
        protected void setVolume(final float leftVolume, final float rightVolume) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }

        @Override
        public boolean isControllable() {
            return false;
        }
    }
}

/*
 * Publishes player events as local broadcasts on one action, ACTION_ON_PLAYER_EVENT. Each public
 * method builds an intent whose EXTRA_EVENT names the event and then adds that event's data under
 * the package-private EXTRA_ keys. Receivers in this package filter on the action and switch on
 * EXTRA_EVENT. Enum states travel as their name strings rather than as enum values.
 */
package com.valtatix.alarmstreamer.ui;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.deezer.sdk.model.Track;
import com.deezer.sdk.player.event.BufferState;
import com.deezer.sdk.player.event.PlayerState;

public class PlayerEventsHandler {

    /**
     * Receivers must filter on this action and read EXTRA_EVENT to tell the events apart.
     */
    static final String ACTION_ON_PLAYER_EVENT = "com.valtatix.alarmstreamer.action.ON_PLAYER_EVENT";

    static final String EXTRA_EVENT = "EVENT";
    static final String EVENT_STARTED = "EVENT_STARTED";
    static final String EVENT_DISPLAY_TRACK = "EVENT_DISPLAY_TRACK";
    static final String EXTRA_TRACK = "TRACK";
    static final String EVENT_FADE_IN_STOPPED = "EVENT_FADE_IN_STOPPED";
    static final String EVENT_BUFFER_STATE_CHANGE = "EVENT_BUFFER_STATE_CHANGE";
    static final String EVENT_BUFFER_PROGRESS = "EVENT_BUFFER_PROGRESS";
    static final String EXTRA_BUFFER_STATE = "BUFFER_STATE";
    static final String EXTRA_PERCENT = "PERCENT";
    static final String EVENT_PLAYER_STATE_CHANGE = "EVENT_PLAYER_STATE_CHANGE";
    static final String EVENT_PLAYER_PROGRESS = "EVENT_PLAYER_PROGRESS";
    static final String EXTRA_PLAYER_STATE = "PLAYER_STATE";
    static final String EXTRA_TIME_POSITION = "TIME_POSITION";
    static final String EVENT_EXCEPTION = "EVENT_EXCEPTION";
    static final String EXTRA_EXCEPTION = "EXCEPTION";

    /**
     * Used only to look up the LocalBroadcastManager, so broadcasts stay within this app's
     * process.
     */
    private Context mContext;

    public PlayerEventsHandler(Context context) {
        mContext = context;
    }

    public void onStarted() {
        Intent intent = buildPlayerEventIntent(EVENT_STARTED);
        broadcastIntent(intent);
    }

    public void onDisplayTrack(Track track) {
        Intent intent = buildPlayerEventIntent(EVENT_DISPLAY_TRACK);
        intent.putExtra(EXTRA_TRACK, track);
        broadcastIntent(intent);
    }

    public void onFadeInStopped() {
        Intent intent = buildPlayerEventIntent(EVENT_FADE_IN_STOPPED);
        broadcastIntent(intent);
    }

    public void onBufferStateChange(BufferState bufferState, double percent) {
        Intent intent = buildPlayerEventIntent(EVENT_BUFFER_STATE_CHANGE);
        // The enum is sent as its name(), so a receiver gets for example "PLAYING"-style constant
        // names back as a String; a null state throws NullPointerException here.
        intent.putExtra(EXTRA_BUFFER_STATE, bufferState.name());
        // Percent is stored as a double and must be read back with getDoubleExtra.
        intent.putExtra(EXTRA_PERCENT, percent);
        broadcastIntent(intent);
    }

    public void onBufferProgress(double percent) {
        Intent intent = buildPlayerEventIntent(EVENT_BUFFER_PROGRESS);
        intent.putExtra(EXTRA_PERCENT, percent);
        broadcastIntent(intent);
    }

    public void onPlayerStateChange(PlayerState playerState, long timePosition) {
        Intent intent = buildPlayerEventIntent(EVENT_PLAYER_STATE_CHANGE);
        // Same name encoding as the buffer state; the time position travels as a long and must be
        // read back with getLongExtra.
        intent.putExtra(EXTRA_PLAYER_STATE, playerState.name());
        intent.putExtra(EXTRA_TIME_POSITION, timePosition);
        broadcastIntent(intent);
    }

    public void onPlayerProgress(long timePosition) {
        Intent intent = buildPlayerEventIntent(EVENT_PLAYER_PROGRESS);
        intent.putExtra(EXTRA_TIME_POSITION, timePosition);
        broadcastIntent(intent);
    }

    public void onException(Exception e) {
        Intent intent = buildPlayerEventIntent(EVENT_EXCEPTION);
        // Exception implements Serializable, so it travels as a Serializable extra.
        intent.putExtra(EXTRA_EXCEPTION, e);
        broadcastIntent(intent);
    }

    /**
     * Every event intent shares the same action and differs only in EXTRA_EVENT and its extras.
     */
    private Intent buildPlayerEventIntent(String event) {
        Intent intent = new Intent(ACTION_ON_PLAYER_EVENT);
        intent.putExtra(EXTRA_EVENT, event);
        return intent;
    }

    private void broadcastIntent(Intent intent) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}

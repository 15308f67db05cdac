/*
 * Drives the player section of a ringing screen. A subclass's setContentView reaches
 * onContentChanged, which finds the views and wires the buttons; setAttachedPlayer then picks the
 * player that those buttons act on. Between onStart and onStop a local receiver passes
 * player-event broadcasts through onPlayerEvent to the show methods, which redraw the title, the
 * play/pause label, the seek bar and the repeat label. mSeeking is set by the seek bar listener
 * and keeps progress updates from moving the thumb during a drag. With no player attached,
 * controls and events do nothing, except exception events, which still toast.
 */
package com.valtatix.alarmstreamer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.deezer.sdk.model.Track;
import com.deezer.sdk.player.PlayerWrapper;
import com.deezer.sdk.player.event.PlayerState;
import com.valtatix.alarmstreamer.AlarmRingtonePlayerService;
import com.valtatix.alarmstreamer.R;

/**
 * Base of the ringing screen: the player section of the subclass's content view. It controls the
 * attached Deezer player and, while started, mirrors the broadcasts of {@link PlayerEventsHandler}.
 * The section is shown only while a player is attached.
 */
public abstract class PlayerActivity extends AppCompatActivity {

    /**
     * Null while none is attached; every click handler checks it first, and onPlayerEvent checks
     * it before any show method that reads it.
     */
    private AlarmRingtonePlayerService.AbstractDeezerPlayer mAttachedPlayer;

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    private boolean mSeeking;

    // UI
    private View mPlayerSection;
    private TextView mTrackTitle;
    private TextView mTrackArtist;
    private SeekBar mSeekBar;
    private TextView mPosition;
    private TextView mDuration;
    private Button mPlayPause;
    private Button mRepeat;

    /**
     * One final instance, so the unregister in onStop removes the very receiver that onStart
     * registered.
     */
    private final BroadcastReceiver mPlayerEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayerEvent(intent);
        }
    };

    /**
     * Called each time the screen shows a track, including the one current when a player is
     * attached.
     */
    protected abstract void logOnDisplayTrack();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The subclass's setContentView lands here, so the player views exist from now on.
        mPlayerSection = findViewById(R.id.player);
        mTrackTitle = findViewById(R.id.player_track_title);
        mTrackArtist = findViewById(R.id.player_track_artist);
        mSeekBar = findViewById(R.id.player_seek_bar);
        mPosition = findViewById(R.id.player_position);
        mDuration = findViewById(R.id.player_duration);
        mPlayPause = findViewById(R.id.player_play_pause);
        mRepeat = findViewById(R.id.player_repeat);

        // PLAYING pauses, and any other state, stopped included, plays; the label is then redrawn
        // from the state read back after the call.
        mPlayPause.setOnClickListener((View v) -> {
            if (mAttachedPlayer == null) {
                return;
            }
            if (mAttachedPlayer.getPlayerState() == PlayerState.PLAYING) {
                mAttachedPlayer.pause();
            } else {
                mAttachedPlayer.play();
            }
            showPlayerState(mAttachedPlayer.getPlayerState());
        });

        findViewById(R.id.player_stop).setOnClickListener((View v) -> {
            if (mAttachedPlayer == null) {
                return;
            }
            // The label is redrawn at once from the player's own state, not from a later
            // broadcast.
            mAttachedPlayer.stop();
            showPlayerState(mAttachedPlayer.getPlayerState());
        });

        findViewById(R.id.player_previous).setOnClickListener((View v) -> {
            if (mAttachedPlayer != null) {
                mAttachedPlayer.skipToPreviousTrack();
            }
        });

        findViewById(R.id.player_next).setOnClickListener((View v) -> {
            if (mAttachedPlayer != null) {
                mAttachedPlayer.skipToNextTrack();
            }
        });

        mRepeat.setOnClickListener((View v) -> {
            if (mAttachedPlayer == null) {
                return;
            }
            // The mode is read, stepped through nextRepeatMode and read back, so the label shows
            // what the player holds: ALL becomes ONE, and the button then shows the repeat-one
            // text.
            mAttachedPlayer.setRepeatMode(nextRepeatMode(mAttachedPlayer.getRepeatMode()));
            showRepeatMode(mAttachedPlayer.getRepeatMode());
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the time text here; the setProgress calls in showProgress set
                // that text themselves.
                if (fromUser) {
                    mPosition.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once, on release, with the thumb's final progress in
                // milliseconds. Clearing mSeeking lets the next progress event move the thumb
                // again.
                mSeeking = false;
                if (mAttachedPlayer != null) {
                    mAttachedPlayer.seek(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events sent while stopped are missed;
        // setAttachedPlayer reads the state straight from the player.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerEventReceiver,
                new IntentFilter(PlayerEventsHandler.ACTION_ON_PLAYER_EVENT));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerEventReceiver);
    }

    /**
     * Needs onContentChanged to have run, because mPlayerSection is found there.
     */
    protected void setPlayerVisible(boolean visible) {
        mPlayerSection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches the player that the controls act on and shows its current state. Null detaches
     * it and hides the player section.
     */
    protected void setAttachedPlayer(AlarmRingtonePlayerService.AbstractDeezerPlayer player) {
        // showProgress reads mAttachedPlayer for duration and seekability, so the field must be
        // set before the show calls below.
        mAttachedPlayer = player;
        setPlayerVisible(player != null);
        if (player == null) {
            return;
        }

        // Every value is read from the player now, because events that came while no player was
        // attached were dropped.
        showTrack(player.getCurrentTrack());
        showPlayerState(player.getPlayerState());
        showProgress(player.getPosition());
        showBuffer(player.getBufferProgress());
        showRepeatMode(player.getRepeatMode());
    }

    private void onPlayerEvent(Intent intent) {
        final String event = intent.getStringExtra(PlayerEventsHandler.EXTRA_EVENT);
        // Checked before the attached-player test, so an exception toasts even with no player
        // attached; the serialized extra is cast to Exception and its message becomes the toast
        // text.
        if (PlayerEventsHandler.EVENT_EXCEPTION.equals(event)) {
            final Exception exception =
                    (Exception) intent.getSerializableExtra(PlayerEventsHandler.EXTRA_EXCEPTION);
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Events of a player that is not attached have no section to show them in.
        if (mAttachedPlayer == null || event == null) {
            return;
        }

        // event is known to be non-null here, which a switch on a String needs, since it throws
        // NullPointerException on null.
        switch (event) {
            case PlayerEventsHandler.EVENT_DISPLAY_TRACK:
                // The track comes from the intent, but the position is read from the attached
                // player.
                showTrack((Track) intent.getSerializableExtra(PlayerEventsHandler.EXTRA_TRACK));
                // A new track has a new duration.
                showProgress(mAttachedPlayer.getPosition());
                break;
            case PlayerEventsHandler.EVENT_PLAYER_STATE_CHANGE:
                // The state arrives as its enum name and is turned back with valueOf, which throws
                // on an unknown name; a missing position extra falls back to 0.
                showPlayerState(PlayerState.valueOf(
                        intent.getStringExtra(PlayerEventsHandler.EXTRA_PLAYER_STATE)));
                showProgress(intent.getLongExtra(PlayerEventsHandler.EXTRA_TIME_POSITION, 0));
                break;
            case PlayerEventsHandler.EVENT_PLAYER_PROGRESS:
                showProgress(intent.getLongExtra(PlayerEventsHandler.EXTRA_TIME_POSITION, 0));
                break;
            case PlayerEventsHandler.EVENT_BUFFER_STATE_CHANGE:
            // Both buffer events carry the percentage in the same extra and share one path.
            case PlayerEventsHandler.EVENT_BUFFER_PROGRESS:
                showBuffer(intent.getDoubleExtra(PlayerEventsHandler.EXTRA_PERCENT, 0));
                break;
            default:
                break;
        }
    }

    private void showTrack(Track track) {
        // A null track clears both texts and skips logOnDisplayTrack, so only a real track is
        // logged.
        if (track == null) {
            mTrackTitle.setText(null);
            mTrackArtist.setText(null);
            return;
        }
        mTrackTitle.setText(track.getTitle());
        mTrackArtist.setText(track.getArtist().getName());
        logOnDisplayTrack();
    }

    private void showPlayerState(PlayerState playerState) {
        mPlayPause.setText(playerState == PlayerState.PLAYING
                ? R.string.player_pause
                : R.string.player_play);
    }

    /**
     * Positions and durations are in milliseconds, which is also the seek bar's unit.
     */
    private void showProgress(long position) {
        // Duration and seekability are reread on every update, so a new track's length and seek
        // rule apply without a separate event. Example: a 215000 ms track sets the max to 215000,
        // and position 61500 puts the thumb at 61500 with the text for 61 seconds.
        final long duration = mAttachedPlayer.getTrackDuration();
        mSeekBar.setEnabled(mAttachedPlayer.isAllowedToSeek());
        mSeekBar.setMax((int) duration);
        mDuration.setText(formatTime(duration));
        // While the user drags the thumb, the seek bar shows the drag rather than the player.
        if (!mSeeking) {
            mSeekBar.setProgress((int) position);
            mPosition.setText(formatTime(position));
        }
    }

    /**
     * The buffer is a percentage of the track.
     */
    private void showBuffer(double percent) {
        // Scales the percentage to the max that showProgress last set: 40.0 percent of 215000
        // gives 86000.
        mSeekBar.setSecondaryProgress((int) (mSeekBar.getMax() * percent / 100));
    }

    /**
     * Any mode other than ALL or ONE, null included, shows the no-repeat text.
     */
    private void showRepeatMode(PlayerWrapper.RepeatMode repeatMode) {
        if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            mRepeat.setText(R.string.player_repeat_all);
        } else if (repeatMode == PlayerWrapper.RepeatMode.ONE) {
            mRepeat.setText(R.string.player_repeat_one);
        } else {
            mRepeat.setText(R.string.player_repeat_none);
        }
    }

    /**
     * Cycles off, all, one, off.
     */
    private static PlayerWrapper.RepeatMode nextRepeatMode(PlayerWrapper.RepeatMode repeatMode) {
        // A mode that is neither ALL nor ONE, null included, steps to ALL.
        if (repeatMode == PlayerWrapper.RepeatMode.ALL) {
            return PlayerWrapper.RepeatMode.ONE;
        } else if (repeatMode == PlayerWrapper.RepeatMode.ONE) {
            return PlayerWrapper.RepeatMode.NONE;
        }
        return PlayerWrapper.RepeatMode.ALL;
    }

    private static String formatTime(long millis) {
        // Whole seconds only: the division truncates, so 59999 ms formats as 59 seconds.
        return DateUtils.formatElapsedTime(millis / 1000);
    }
}

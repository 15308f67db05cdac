// Stand-in for the Deezer Android SDK (no registry serves it): a streaming player. Nothing can be
// streamed here, so it plays no audio: it takes its tracks from the API (see DeezerRequest), keeps
// the current one, its state and a position that runs with the clock while PLAYING, and reports
// to its listeners on the main looper as a real player would (track, state, buffer, progress every
// second, the end of a track). A track the API marks not readable raises
// NotAllowedToPlayThatSongException through the player-error listeners; a failed track request
// reaches onRequestException.
package com.deezer.sdk.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.deezer.sdk.model.Track;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.JsonRequestListener;
import com.deezer.sdk.player.event.BufferState;
import com.deezer.sdk.player.event.OnBufferErrorListener;
import com.deezer.sdk.player.event.OnBufferProgressListener;
import com.deezer.sdk.player.event.OnBufferStateChangeListener;
import com.deezer.sdk.player.event.OnPlayerErrorListener;
import com.deezer.sdk.player.event.OnPlayerProgressListener;
import com.deezer.sdk.player.event.OnPlayerStateChangeListener;
import com.deezer.sdk.player.event.PlayerState;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayerWrapper implements PlayerWrapper {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final DeezerConnect mDeezerConnect;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = this::tick;

    private final List<PlayerWrapperListener> mPlayerListeners = new ArrayList<>();
    private final List<OnBufferStateChangeListener> mBufferStateListeners = new ArrayList<>();
    private final List<OnBufferProgressListener> mBufferProgressListeners = new ArrayList<>();
    private final List<OnPlayerErrorListener> mPlayerErrorListeners = new ArrayList<>();
    private final List<OnPlayerStateChangeListener> mPlayerStateListeners = new ArrayList<>();
    private final List<OnPlayerProgressListener> mPlayerProgressListeners = new ArrayList<>();

    private List<Track> mTracks;

    private int mIndex;

    private PlayerState mState = PlayerState.STARTED;

    private RepeatMode mRepeatMode = RepeatMode.NONE;

    /** Position in ms at mResumedAt (uptime ms); it runs on from there while PLAYING. */
    private long mPosition;

    private long mResumedAt;

    AbstractPlayerWrapper(Application application, DeezerConnect deezerConnect, NetworkStateChecker networkStateChecker) throws TooManyPlayersExceptions, DeezerError {
        if (!deezerConnect.isSessionValid()) {
            throw new DeezerError("No valid Deezer session");
        }
        mDeezerConnect = deezerConnect;
    }

    public void addPlayerListener(PlayerWrapperListener listener) {
        mPlayerListeners.add(listener);
    }

    /**
     * This stub drops the listener without keeping it, unlike the SDK's player, which keeps it and
     * reports buffer errors to it.
     */
    public void addOnBufferErrorListener(OnBufferErrorListener listener) {
        // Nothing is buffered, so no buffer error ever comes.
    }

    public void addOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        mBufferStateListeners.add(listener);
    }

    public void addOnBufferProgressListener(OnBufferProgressListener listener) {
        mBufferProgressListeners.add(listener);
    }

    public void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        mPlayerErrorListeners.add(listener);
    }

    public void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        mPlayerStateListeners.add(listener);
    }

    public void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        mPlayerProgressListeners.add(listener);
    }

    public void play() {
        if (mState == PlayerState.PAUSED) {
            resume();
        } else if ((mState == PlayerState.STOPPED || mState == PlayerState.PLAYBACK_COMPLETED)
                && mTracks != null && !mTracks.isEmpty()) {
            playCurrentTrack();
        }
    }

    public void pause() {
        if (mState == PlayerState.PLAYING) {
            mPosition = getPosition();
            mHandler.removeCallbacks(mTick);
            setState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        if (mState != PlayerState.RELEASED) {
            mHandler.removeCallbacks(mTick);
            mPosition = 0;
            setState(PlayerState.STOPPED);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        setState(PlayerState.RELEASED);
    }

    public boolean skipToNextTrack() {
        return moveTo(mIndex + 1);
    }

    public boolean skipToPreviousTrack() {
        return moveTo(mIndex - 1);
    }

    public boolean isAllowedToSeek() {
        return mState == PlayerState.PLAYING || mState == PlayerState.PAUSED;
    }

    public void seek(long timePosition) {
        if (!isAllowedToSeek()) {
            throw new IllegalStateException("Seeking is not allowed now");
        }
        mPosition = Math.max(0, Math.min(timePosition, getTrackDuration()));
        mResumedAt = SystemClock.uptimeMillis();
        for (OnPlayerProgressListener listener : mPlayerProgressListeners) {
            listener.onPlayerProgress(mPosition);
        }
    }

    public long getPosition() {
        if (mState != PlayerState.PLAYING) {
            return mPosition;
        }
        return Math.min(mPosition + SystemClock.uptimeMillis() - mResumedAt, getTrackDuration());
    }

    /** In ms. */
    public long getTrackDuration() {
        return mTracks == null || mTracks.isEmpty() ? 0 : mTracks.get(mIndex).getDuration() * 1000L;
    }

    public PlayerState getPlayerState() {
        return mState;
    }

    public void setStereoVolume(float leftVolume, float rightVolume) {
        // No audio is played.
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        mRepeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return mRepeatMode;
    }

    protected List<PlayerWrapperListener> getPlayerListeners() {
        return mPlayerListeners;
    }

    /** Reads the tracks of request, then plays the first. */
    protected void playTracks(DeezerRequest request) {
        mHandler.removeCallbacks(mTick);
        mTracks = null;
        mIndex = 0;
        setState(PlayerState.INITIALIZING);
        new AsyncDeezerTask(mDeezerConnect, new JsonRequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result, Object requestId) {
                if (mState == PlayerState.RELEASED) {
                    return;
                }
                mTracks = (List<Track>) result;
                // A stop while the tracks were read keeps the player stopped.
                if (mState == PlayerState.INITIALIZING && !moveTo(0)) {
                    completed();
                }
            }

            @Override
            public void onUnparsedResult(String response, Object requestId) {
                onException(new DeezerError("Unparsed response"), requestId);
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                if (mState == PlayerState.RELEASED) {
                    return;
                }
                for (PlayerWrapperListener listener : mPlayerListeners) {
                    listener.onRequestException(exception, requestId);
                }
            }
        }).execute(request);
    }

    private boolean moveTo(int index) {
        if (mTracks == null || mState == PlayerState.RELEASED) {
            return false;
        }
        if (index == mTracks.size() && mRepeatMode == RepeatMode.ALL) {
            index = 0;
        }
        if (index < 0 || index >= mTracks.size()) {
            return false;
        }
        mIndex = index;
        playCurrentTrack();
        return true;
    }

    private void playCurrentTrack() {
        mHandler.removeCallbacks(mTick);
        mPosition = 0;
        final Track track = mTracks.get(mIndex);
        if (!track.isReadable()) {
            setState(PlayerState.STOPPED);
            // Posted, so that a listener skipping onwards does not recurse into this call.
            mHandler.post(() -> {
                if (mState == PlayerState.STOPPED && mTracks.get(mIndex) == track) {
                    for (OnPlayerErrorListener listener : mPlayerErrorListeners) {
                        listener.onPlayerError(new NotAllowedToPlayThatSongException(
                                "Not allowed to play " + track.getTitle()), 0);
                    }
                }
            });
            return;
        }

        for (PlayerWrapperListener listener : mPlayerListeners) {
            listener.onPlayTrack(track);
        }
        for (OnBufferStateChangeListener listener : mBufferStateListeners) {
            listener.onBufferStateChange(BufferState.STARTED, 0);
        }
        for (OnBufferProgressListener listener : mBufferProgressListeners) {
            listener.onBufferProgress(100);
        }
        for (OnBufferStateChangeListener listener : mBufferStateListeners) {
            listener.onBufferStateChange(BufferState.STOPPED, 100);
        }
        resume();
    }

    private void resume() {
        mResumedAt = SystemClock.uptimeMillis();
        setState(PlayerState.PLAYING);
        mHandler.postDelayed(mTick, PROGRESS_INTERVAL_MS);
    }

    private void tick() {
        final long position = getPosition();
        for (OnPlayerProgressListener listener : mPlayerProgressListeners) {
            listener.onPlayerProgress(position);
        }
        if (position < getTrackDuration()) {
            mHandler.postDelayed(mTick, PROGRESS_INTERVAL_MS);
            return;
        }

        for (PlayerWrapperListener listener : mPlayerListeners) {
            listener.onTrackEnded(mTracks.get(mIndex));
        }
        if (mState == PlayerState.RELEASED) {
            return;
        }
        if (mRepeatMode == RepeatMode.ONE) {
            moveTo(mIndex);
        } else if (!moveTo(mIndex + 1)) {
            mPosition = position;
            completed();
        }
    }

    private void completed() {
        setState(PlayerState.PLAYBACK_COMPLETED);
        for (PlayerWrapperListener listener : mPlayerListeners) {
            listener.onAllTracksEnded();
        }
    }

    private void setState(PlayerState state) {
        mState = state;
        final long position = getPosition();
        for (OnPlayerStateChangeListener listener : mPlayerStateListeners) {
            listener.onPlayerStateChange(state, position);
        }
    }
}

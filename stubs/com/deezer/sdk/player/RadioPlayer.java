// Stand-in for the Deezer Android SDK (no registry serves it): plays a user's Flow, read from the
// API's user/{id}/flow. Like a radio it cannot go back or seek, and past SKIP_LIMIT skips it
// refuses and reports onTooManySkipsException. See AbstractPlayerWrapper.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.event.PlayerWrapperListener;
import com.deezer.sdk.player.event.RadioPlayerListener;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.NetworkStateChecker;

public class RadioPlayer extends AbstractPlayerWrapper {

    public enum RadioType {
        USER
    }

    private static final int SKIP_LIMIT = 6;

    private int mSkips;

    public RadioPlayer(Application application, DeezerConnect deezerConnect, NetworkStateChecker networkStateChecker) throws TooManyPlayersExceptions, DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    /** Only RadioType.USER, a user's Flow, is played. */
    public void playRadio(RadioType radioType, long id) {
        mSkips = 0;
        playTracks(DeezerRequestFactory.requestUserFlow(id));
    }

    @Override
    public boolean skipToNextTrack() {
        if (mSkips >= SKIP_LIMIT) {
            for (PlayerWrapperListener listener : getPlayerListeners()) {
                if (listener instanceof RadioPlayerListener) {
                    ((RadioPlayerListener) listener).onTooManySkipsException();
                }
            }
            return false;
        }
        final boolean skipped = super.skipToNextTrack();
        if (skipped) {
            mSkips++;
        }
        return skipped;
    }

    @Override
    public boolean skipToPreviousTrack() {
        return false;
    }

    @Override
    public boolean isAllowedToSeek() {
        return false;
    }
}

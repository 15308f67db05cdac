// Stand-in for the Deezer Android SDK (no registry serves it): plays a playlist's tracks, read
// from the API's playlist/{id}/tracks. See AbstractPlayerWrapper.
package com.deezer.sdk.player;

import android.app.Application;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.player.exception.TooManyPlayersExceptions;
import com.deezer.sdk.player.networkcheck.NetworkStateChecker;

public class PlaylistPlayer extends AbstractPlayerWrapper {

    public PlaylistPlayer(Application application, DeezerConnect deezerConnect, NetworkStateChecker networkStateChecker) throws TooManyPlayersExceptions, DeezerError {
        super(application, deezerConnect, networkStateChecker);
    }

    public void playPlaylist(long playlistId) {
        playTracks(DeezerRequestFactory.requestPlaylistTracks(playlistId));
    }
}

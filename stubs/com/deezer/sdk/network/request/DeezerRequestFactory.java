// Stand-in for the Deezer Android SDK (no registry serves it): builds the API requests in use.
// Where their JSON is read from: see DeezerRequest.
package com.deezer.sdk.network.request;

import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.model.User;

public class DeezerRequestFactory {

    public static DeezerRequest requestCurrentUser() {
        return new DeezerRequest("user/me", User.class);
    }

    public static DeezerRequest requestCurrentUserPlaylists() {
        return new DeezerRequest("user/me/playlists", Playlist.class);
    }

    public static DeezerRequest requestPlaylistTracks(long playlistId) {
        return new DeezerRequest("playlist/" + playlistId + "/tracks", Track.class);
    }

    public static DeezerRequest requestUserFlow(long userId) {
        return new DeezerRequest("user/" + userId + "/flow", Track.class);
    }
}

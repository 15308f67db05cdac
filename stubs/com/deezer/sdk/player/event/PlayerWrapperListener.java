// Stand-in for the Deezer Android SDK (no registry serves it): a player's track events.
package com.deezer.sdk.player.event;

import com.deezer.sdk.model.PlayableEntity;

public interface PlayerWrapperListener {

    void onPlayTrack(PlayableEntity playableEntity);

    void onTrackEnded(PlayableEntity playableEntity);

    void onAllTracksEnded();

    void onRequestException(Exception exception, Object requestId);
}

// Stand-in for the Deezer Android SDK (no registry serves it): a player's state.
package com.deezer.sdk.player.event;

public enum PlayerState {
    STARTED,
    INITIALIZING,
    PLAYING,
    PAUSED,
    PLAYBACK_COMPLETED,
    STOPPED,
    RELEASED
}

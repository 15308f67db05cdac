// Stand-in for the Deezer Android SDK (no registry serves it): a player's buffering state.
package com.deezer.sdk.player.event;

public enum BufferState {
    STARTED,
    STOPPED
}

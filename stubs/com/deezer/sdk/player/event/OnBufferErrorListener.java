// Stand-in for the Deezer Android SDK (no registry serves it): a player listener.
package com.deezer.sdk.player.event;

public interface OnBufferErrorListener {

    void onBufferError(Exception exception, double percent);
}

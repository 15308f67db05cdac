// Stand-in for the Deezer Android SDK (no registry serves it): a track the API marks not readable.
package com.deezer.sdk.player.exception;

public class NotAllowedToPlayThatSongException extends Exception {

    public NotAllowedToPlayThatSongException(String message) {
        super(message);
    }
}

// Stand-in for the Deezer Android SDK (no registry serves it): too many players at once.
// The stand-in never raises it; the code catches it.
package com.deezer.sdk.player.exception;

public class TooManyPlayersExceptions extends Exception {
}

// Stand-in for the Deezer Android SDK (no registry serves it): the account is streaming elsewhere.
// The stand-in never raises it; the code catches it.
package com.deezer.sdk.player.exception;

public class StreamLimitationException extends Exception {
}

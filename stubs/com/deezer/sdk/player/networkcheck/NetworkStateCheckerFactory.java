// Stand-in for the Deezer Android SDK (no registry serves it): which networks a player may stream on;
// the stand-in streams nothing, so the checker checks nothing.
package com.deezer.sdk.player.networkcheck;

public class NetworkStateCheckerFactory {

    public static NetworkStateChecker wifiAndMobile() {
        return new NetworkStateChecker() {
        };
    }
}

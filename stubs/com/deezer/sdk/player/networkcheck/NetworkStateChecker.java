// Stand-in for the Deezer Android SDK (no registry serves it): which networks a player may stream on.
package com.deezer.sdk.player.networkcheck;

public interface NetworkStateChecker {
}

// Stand-in for the Deezer Android SDK (no registry serves it): what every player offers.
package com.deezer.sdk.player;

public interface PlayerWrapper {

    enum RepeatMode {
        NONE,
        ONE,
        ALL
    }
}

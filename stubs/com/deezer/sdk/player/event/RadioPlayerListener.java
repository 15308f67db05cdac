// Stand-in for the Deezer Android SDK (no registry serves it): a radio player's events.
package com.deezer.sdk.player.event;

public interface RadioPlayerListener extends PlayerWrapperListener {

    void onTooManySkipsException();
}

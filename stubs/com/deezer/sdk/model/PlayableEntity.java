// Stand-in for the Deezer Android SDK (no registry serves it): something a player can play.
package com.deezer.sdk.model;

public interface PlayableEntity {

    String getType();
}

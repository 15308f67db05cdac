// Stand-in for the Deezer Android SDK (no registry serves it): a track's artist, by name only.
package com.deezer.sdk.model;

import java.io.Serializable;

public class Artist implements Serializable {

    private final String mName;

    public Artist(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}

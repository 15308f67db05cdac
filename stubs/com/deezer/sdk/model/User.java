// Stand-in for the Deezer Android SDK (no registry serves it): the signed-in user, by id.
package com.deezer.sdk.model;

public class User {

    private final long mId;

    public User(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}

// Stand-in for the Deezer Android SDK (no registry serves it): a track as the API's JSON gives it
// (id, title, duration in seconds, readable, artist.name). Serializable, so it travels in an Intent.
package com.deezer.sdk.model;

import org.json.JSONObject;

import java.io.Serializable;

public class Track implements PlayableEntity, Serializable {

    private final String mTitle;

    private final int mDuration;

    private final boolean mReadable;

    private final Artist mArtist;

    public Track(JSONObject json) {
        mTitle = json.optString("title");
        mDuration = json.optInt("duration");
        mReadable = json.optBoolean("readable", true);
        JSONObject artist = json.optJSONObject("artist");
        mArtist = new Artist(artist != null ? artist.optString("name") : "");
    }

    @Override
    public String getType() {
        return "track";
    }

    public String getTitle() {
        return mTitle;
    }

    /** In seconds, as the API gives it. */
    public int getDuration() {
        return mDuration;
    }

    public boolean isReadable() {
        return mReadable;
    }

    public Artist getArtist() {
        return mArtist;
    }
}

// Stand-in for the Deezer Android SDK (no registry serves it): a playlist as the API's JSON gives it
// (id, title, picture).
package com.deezer.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist {

    private final long mId;

    private final String mTitle;

    private final String mPictureUrl;

    public Playlist(JSONObject json) throws JSONException {
        mId = json.getLong("id");
        mTitle = json.optString("title");
        mPictureUrl = json.optString("picture", null);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }
}

// Stand-in for the Deezer Android SDK (no registry serves it): a request to the Deezer API, whose
// server can't be had here, so its JSON is read from a base URL that a setting gives.
//
// Setting: the system property deezer.api.url, a base URL such as file:/path/to/folder or
// http://host:port/api. The request for API path P is read from base + "/" + P + ".json":
//   user/me                 -> <base>/user/me.json            {"id": ...}
//   user/me/playlists       -> <base>/user/me/playlists.json  {"data": [{"id", "title", "picture"}]}
//   playlist/{id}/tracks    -> <base>/playlist/{id}/tracks.json
//   user/{id}/flow          -> <base>/user/{id}/flow.json     {"data": [{"id", "title", "duration",
//                                                                "readable", "artist": {"name"}}]}
// (".json" lets user/me and the folder user/me/ sit side by side.) An API error object
// {"error": {"message": ...}} fails the request with a DeezerError. Without the setting every
// request fails with an IOException; there is no built-in data.
package com.deezer.sdk.network.request;

import com.deezer.sdk.model.Playlist;
import com.deezer.sdk.model.Track;
import com.deezer.sdk.model.User;
import com.deezer.sdk.network.request.event.DeezerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DeezerRequest {

    public static final String API_URL_PROPERTY = "deezer.api.url";

    private final String mPath;

    private final Class<?> mResultType;

    DeezerRequest(String path, Class<?> resultType) {
        mPath = path;
        mResultType = resultType;
    }

    String read() throws IOException {
        String base = System.getProperty(API_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IOException("No Deezer API: the system property " + API_URL_PROPERTY + " is not set");
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }

        try (InputStream in = new URL(base + "/" + mPath + ".json").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A User for user/me, else the List of Playlist or Track in "data". */
    Object parse(String body) throws JSONException, DeezerError {
        JSONObject json = new JSONObject(body);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new DeezerError(error.optString("message", "Deezer API error"));
        }
        if (mResultType == User.class) {
            return new User(json.getLong("id"));
        }

        JSONArray data = json.getJSONArray("data");
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            result.add(mResultType == Playlist.class ? new Playlist(item) : new Track(item));
        }
        return result;
    }

    @Override
    public String toString() {
        return mPath;
    }
}

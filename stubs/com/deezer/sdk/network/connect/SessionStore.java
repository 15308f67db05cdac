// Stand-in for the Deezer Android SDK (no registry serves it): keeps a DeezerConnect's session
// (access token and user id) in the app's SharedPreferences file "deezer_session".
package com.deezer.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.deezer.sdk.model.User;

public class SessionStore {

    private static final String PREFERENCES = "deezer_session";

    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static final String KEY_USER_ID = "user_id";

    public boolean save(DeezerConnect deezerConnect, Context context) {
        if (!deezerConnect.isSessionValid()) {
            return false;
        }
        return preferences(context).edit()
                .putString(KEY_ACCESS_TOKEN, deezerConnect.getAccessToken())
                .putLong(KEY_USER_ID, deezerConnect.getCurrentUser().getId())
                .commit();
    }

    /** Answers whether a valid session came back into deezerConnect. */
    public boolean restore(DeezerConnect deezerConnect, Context context) {
        SharedPreferences preferences = preferences(context);
        String accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
        if (accessToken == null || !preferences.contains(KEY_USER_ID)) {
            return false;
        }
        deezerConnect.setSession(accessToken, new User(preferences.getLong(KEY_USER_ID, 0)));
        return true;
    }

    public void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

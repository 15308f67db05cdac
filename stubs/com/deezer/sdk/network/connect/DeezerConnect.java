// Stand-in for the Deezer Android SDK (no registry serves it): the sign-in. There is no Deezer
// page to sign in on, so authorize reads the current user (user/me) from the API that
// DeezerRequest describes and holds that user with a made-up access token.
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.deezer.sdk.model.User;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.AsyncDeezerTask;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.JsonRequestListener;

import java.util.UUID;

public class DeezerConnect {

    private String mAccessToken;

    private User mCurrentUser;

    public DeezerConnect(Context context, String appId) {
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        new AsyncDeezerTask(this, new JsonRequestListener() {
            @Override
            public void onResult(Object result, Object requestId) {
                setSession(UUID.randomUUID().toString(), (User) result);
                Bundle values = new Bundle();
                values.putString("access_token", mAccessToken);
                listener.onComplete(values);
            }

            @Override
            public void onUnparsedResult(String response, Object requestId) {
                listener.onException(new DeezerError("Unparsed response"));
            }

            @Override
            public void onException(Exception exception, Object requestId) {
                listener.onException(exception);
            }
        }).execute(DeezerRequestFactory.requestCurrentUser());
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mCurrentUser != null;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public void logout(Context context) {
        setSession(null, null);
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void setSession(String accessToken, User currentUser) {
        mAccessToken = accessToken;
        mCurrentUser = currentUser;
    }
}

// Stand-in for the Deezer Android SDK (no registry serves it): runs a DeezerRequest on a thread of
// its own and answers its listener on the main thread. The request itself is the requestId.
package com.deezer.sdk.network.request;

import android.os.Handler;
import android.os.Looper;

import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.request.event.JsonRequestListener;

import org.json.JSONException;

public class AsyncDeezerTask {

    private final JsonRequestListener mListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AsyncDeezerTask(DeezerConnect deezerConnect, JsonRequestListener listener) {
        mListener = listener;
    }

    public void execute(final DeezerRequest request) {
        new Thread(() -> {
            String body = null;
            Runnable answer;
            try {
                body = request.read();
                final Object result = request.parse(body);
                answer = () -> mListener.onResult(result, request);
            } catch (JSONException e) {
                final String unparsed = body;
                answer = () -> mListener.onUnparsedResult(unparsed, request);
            } catch (Exception e) {
                answer = () -> mListener.onException(e, request);
            }
            mMainHandler.post(answer);
        }, "AsyncDeezerTask").start();
    }
}

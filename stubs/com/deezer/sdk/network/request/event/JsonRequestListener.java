// Stand-in for the Deezer Android SDK (no registry serves it): the answer to an AsyncDeezerTask,
// given on the main thread.
package com.deezer.sdk.network.request.event;

public abstract class JsonRequestListener {

    /** result is a List of Playlist or Track, or a User. */
    public abstract void onResult(Object result, Object requestId);

    public abstract void onUnparsedResult(String response, Object requestId);

    public abstract void onException(Exception exception, Object requestId);
}

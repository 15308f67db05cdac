/*
 * Loads the current user's Deezer playlists. It builds a connection from Config, restores the
 * stored session into it, then runs the current-user playlists request on an AsyncDeezerTask. Each
 * listener path ends in one callback: a success delivers the list, while a failed cast, an
 * unparsed response or a request exception goes to onError.
 */
package com.valtatix.alarmstreamer.ui.deezer_playlists

import android.content.Context

import com.deezer.sdk.model.Playlist
import com.deezer.sdk.network.connect.SessionStore
import com.deezer.sdk.network.request.AsyncDeezerTask
import com.deezer.sdk.network.request.DeezerRequestFactory
import com.deezer.sdk.network.request.event.DeezerError
import com.deezer.sdk.network.request.event.JsonRequestListener
import com.valtatix.alarmstreamer.Config

class DeezerPlaylistsFetcher {
    interface Callbacks {
        fun onPlaylistsFetched(playlists: List<Playlist?>?)
        fun onError(ex: Exception)
    }

    fun call(callbacks: Callbacks, context: Context) {
        val conn = Config.buildDeezerConnection(context)
        SessionStore().restore(conn, context)

        val request = DeezerRequestFactory.requestCurrentUserPlaylists()
        AsyncDeezerTask(conn, object : JsonRequestListener() {
            override fun onResult(result: Any, requestId: Any) {
                try {
                    // The cast is unchecked for the element type, so only a result that is not a
                    // List throws ClassCastException here, and the elements themselves are never
                    // checked.
                    callbacks.onPlaylistsFetched((result as List<Playlist>))
                } catch (ex: ClassCastException) {
                    callbacks.onError(ex)
                }
            }

            override fun onUnparsedResult(response: String, requestId: Any) {
                callbacks.onError(DeezerError("Unparsed response"))
            }

            override fun onException(ex: Exception, requestId: Any) {
                callbacks.onError(ex)
            }
        }).execute(request)
    }
}

package com.valtatix.alarmstreamer.ui.deezer_playlists

/**
 *  Constants for the Deezer playlists screen
 */
object Constants {
    /**
     * Default selectedId; the adapter checks only the playlist whose id matches.
     */
    const val SELECTED_PLAYLIST_NONE = -1L
}

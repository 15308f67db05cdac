/*
 * Wraps MediaPlayer.create as a lambda taking a context and a URI.
 */
package com.valtatix.alarmstreamer.infrastructure.media_player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

val createMediaPlayer = { context: Context, uri: Uri -> MediaPlayer.create(context, uri) }

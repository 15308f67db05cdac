/*
 * The owner fills dataList and selectedId. Each holder then inflates R.layout.playlist, loads the
 * cover with Picasso, shows the check icon only on the row whose id matches selectedId, and
 * forwards taps to the listener. Nothing here calls a notify method, so whoever changes dataList
 * or selectedId must refresh the list for the rows to change.
 */
package com.valtatix.alarmstreamer.ui.deezer_playlists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.deezer.sdk.model.Playlist
import com.valtatix.alarmstreamer.R
import com.squareup.picasso.Picasso

/**
 *  Binds Deezer playlists to [PlaylistViewHolder] items, marks the selected one
 *  and reports clicks to the given [OnPlaylistClickListener]
 */
class DeezerPlaylistsAdapter(private val listener: OnPlaylistClickListener)
    : RecyclerView.Adapter<DeezerPlaylistsAdapter.PlaylistViewHolder>() {

    interface OnPlaylistClickListener {
        fun onPlaylistClick(id: Long, title: String)
    }

    /**
     * Each row's id is compared with this value when the row is bound. It starts at
     * SELECTED_PLAYLIST_NONE, so it takes effect on rows only once they are bound again.
     */
    var selectedId: Long = Constants.SELECTED_PLAYLIST_NONE
    var dataList: List<Playlist> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        return PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.playlist, parent, false), this)
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        holder.bindTo(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The holder keeps the adapter so that bindTo reads the current selectedId at bind time and
     * can reach the adapter's private listener.
     */
    class PlaylistViewHolder(view: View, private val adapter: DeezerPlaylistsAdapter) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        private val title: TextView = view.findViewById(R.id.title)
        private val check: ImageView = view.findViewById(R.id.check)

        internal fun bindTo(playlist: Playlist) {
            Picasso.with(itemView.context).load(playlist.pictureUrl).into(thumbnail)
            title.text = playlist.title
            // GONE rather than INVISIBLE, so unselected rows reserve no space for the icon.
            check.visibility = if (adapter.selectedId == playlist.id) View.VISIBLE else View.GONE
            // The click handler is replaced on every bind, so a recycled view reports the playlist
            // it currently shows, not the one it showed before.
            itemView.setOnClickListener { adapter.listener.onPlaylistClick(playlist.id, playlist.title) }
        }
    }
}

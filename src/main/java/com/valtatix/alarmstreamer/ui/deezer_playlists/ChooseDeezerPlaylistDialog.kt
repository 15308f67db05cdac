package com.valtatix.alarmstreamer.ui.deezer_playlists

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.deezer.sdk.model.Playlist
import com.valtatix.alarmstreamer.R

/**
 * Lists the user's Deezer playlists with the alarm's current one checked. The host activity
 * receives the tapped playlist through [ChooseAlarmRingtonePlaylistListener].
 */
class ChooseDeezerPlaylistDialog : DialogFragment() {

    interface ChooseAlarmRingtonePlaylistListener {
        fun onPlaylistChoiceClick(alarmId: String, playlistId: Long, playlistName: String)
    }

    private lateinit var listener: ChooseAlarmRingtonePlaylistListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement ChooseAlarmRingtonePlaylistListener, or this cast throws
        // ClassCastException on attach.
        listener = context as ChooseAlarmRingtonePlaylistListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alarmId = arguments?.getString(ALARM_ID_KEY) ?: ""

        val adapter = DeezerPlaylistsAdapter(object : DeezerPlaylistsAdapter.OnPlaylistClickListener {
            override fun onPlaylistClick(id: Long, title: String) {
                listener.onPlaylistChoiceClick(alarmId, id, title)
                dismiss()
            }
        })
        adapter.selectedId = arguments?.getLong(SELECTED_PLAYLIST_ID_KEY) ?: Constants.SELECTED_PLAYLIST_NONE

        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_choose_deezer_playlist, null)
        val list: RecyclerView = view.findViewById(R.id.list)
        val progress: ProgressBar = view.findViewById(R.id.progress)
        val error: TextView = view.findViewById(R.id.error)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        // The fetch is made anew each time the dialog is created; the progress bar shows until
        // it ends.
        DeezerPlaylistsFetcher().call(object : DeezerPlaylistsFetcher.Callbacks {
            override fun onPlaylistsFetched(playlists: List<Playlist?>?) {
                progress.visibility = View.GONE
                adapter.dataList = playlists.orEmpty().filterNotNull()
                adapter.notifyDataSetChanged()
            }

            override fun onError(ex: Exception) {
                progress.visibility = View.GONE
                error.text = ex.message ?: ex.toString()
                error.visibility = View.VISIBLE
            }
        }, requireContext())

        return AlertDialog.Builder(requireActivity())
                .setTitle(R.string.choose_deezer_playlist_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.choose_deezer_playlist_dialog_negative_button) { dialog, _ -> dialog.dismiss() }
                .create()
    }

    companion object {
        private const val ALARM_ID_KEY = "ALARM_ID"
        private const val SELECTED_PLAYLIST_ID_KEY = "SELECTED_PLAYLIST_ID"

        /**
         * Alarm id and selected playlist id go into the arguments bundle, so they survive the
         * fragment being recreated by the system.
         */
        @JvmStatic
        fun newInstance(alarmId: String, selectedPlaylistId: Long): ChooseDeezerPlaylistDialog {
            val dialog = ChooseDeezerPlaylistDialog()
            dialog.arguments = Bundle().apply {
                putString(ALARM_ID_KEY, alarmId)
                putLong(SELECTED_PLAYLIST_ID_KEY, selectedPlaylistId)
            }
            return dialog
        }
    }
}

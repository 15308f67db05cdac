/*
 * Describes what an alarm plays: a flow, a playlist, or a playlist track, each with ids and
 * titles. Equality depends on the type: flows all equal each other, and the other types match on
 * playlist id and title.
 */
package com.valtatix.domain.models;

import java.util.Objects;

public class Ringtone {

    private Type mType;
    private long mPlaylistId;
    private String mPlaylistTitle;
    private long mPlaylistTrackId;
    private String mPlaylistTrackTitle;

    public Ringtone(Type type, long playlistId, String playlistTitle, long playlistTrackId, String playlistTrackTitle) {
        mType = type;
        mPlaylistId = playlistId;
        mPlaylistTitle = playlistTitle;
        mPlaylistTrackId = playlistTrackId;
        mPlaylistTrackTitle = playlistTrackTitle;
    }

    public Ringtone(Type type) {
        // Fills the playlist and track fields with -1 and empty titles, for types that need no
        // playlist.
        this(type, -1L, "", -1L, "");
    }

    public Ringtone(long playlistId, String playlistTitle) {
        // Shorthand for a playlist, with the track fields getting the same -1 and empty
        // placeholders.
        this(Type.DEEZER_PLAYLIST, playlistId, playlistTitle, -1L, "");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Ringtone ringtone = (Ringtone) object;

        if (!mType.equals(ringtone.mType)) {
            return false;
        }

        // Track id and title are never compared, so two track ringtones from the same playlist are
        // equal even if they name different tracks.
        return mType.equals(Type.DEEZER_FLOW) ||
                (mPlaylistId == ringtone.playlistId() && mPlaylistTitle.equals(ringtone.playlistTitle()));

    }

    /**
     * Hashes what equals compares, so equal ringtones share a hash.
     */
    @Override
    public int hashCode() {
        return mType.equals(Type.DEEZER_FLOW) ? mType.hashCode() : Objects.hash(mType, mPlaylistId, mPlaylistTitle);
    }

    public Type type() {
        return mType;
    }

    public long playlistId() {
        return mPlaylistId;
    }

    public String playlistTitle() {
        return mPlaylistTitle;
    }

    public long playlistTrackId() {
        return mPlaylistTrackId;
    }

    public String playlistTrackTitle() {
        return mPlaylistTrackTitle;
    }

    public enum Type {
        DEEZER_FLOW,
        DEEZER_PLAYLIST,
        DEEZER_PLAYLIST_TRACK;
    }

}

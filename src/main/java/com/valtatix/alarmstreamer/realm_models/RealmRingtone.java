/*
 * Realm-stored ringtone choice: a type string plus the id and title of a playlist and of one
 * track. The ids are primitive longs, so an unset id reads as 0, while unset titles and type read
 * as null. Getters and setters forward through the realmGet$/realmSet$ accessors so a managed
 * proxy can back them with storage.
 */
package com.valtatix.alarmstreamer.realm_models;

import io.realm.RealmObject;
import io.realm.com_valtatix_alarmstreamer_realm_models_RealmRingtoneRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmRingtone
        extends RealmObject
        implements com_valtatix_alarmstreamer_realm_models_RealmRingtoneRealmProxyInterface {
    /**
     * A free-form string; nothing here limits its values or ties it to which playlist fields
     * matter.
     */
    private String type;
    private long playlistId;
    private String playlistTitle;
    private long playlistTrackId;
    private String playlistTrackTitle;

    /**
     * Context injection runs only for a managed proxy instance; an object built with new skips it.
     */
    public RealmRingtone() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setPlaylistId(long playlistId) {
        realmSet$playlistId(playlistId);
    }

    public long getPlaylistId() {
        return realmGet$playlistId();
    }

    public void setPlaylistTitle(String playlistTitle) {
        realmSet$playlistTitle(playlistTitle);
    }

    public String getPlaylistTitle() {
        return realmGet$playlistTitle();
    }

    public void setPlaylistTrackId(long playlistTrackId) {
        realmSet$playlistTrackId(playlistTrackId);
    }

    public long getPlaylistTrackId() {
        return realmGet$playlistTrackId();
    }

    public void setPlaylistTrackTitle(String playlistTrackTitle) {
        realmSet$playlistTrackTitle(playlistTrackTitle);
    }

    public String getPlaylistTrackTitle() {
        return realmGet$playlistTrackTitle();
    }

    public long realmGet$playlistId() {
        return playlistId;
    }

    public String realmGet$playlistTitle() {
        return playlistTitle;
    }

    public long realmGet$playlistTrackId() {
        return playlistTrackId;
    }

    public String realmGet$playlistTrackTitle() {
        return playlistTrackTitle;
    }

    public String realmGet$type() {
        return type;
    }


    /**
     * Raw setters called by the public setters above; callers use the public pair rather than
     * these.
     */
    public void realmSet$playlistId(long l) {
        playlistId = l;
    }

    public void realmSet$playlistTitle(String str) {
        playlistTitle = str;
    }

    public void realmSet$playlistTrackId(long l) {
        playlistTrackId = l;
    }

    public void realmSet$playlistTrackTitle(String str) {
        playlistTrackTitle = str;
    }

    public void realmSet$type(String str) {
        type = str;
    }
}

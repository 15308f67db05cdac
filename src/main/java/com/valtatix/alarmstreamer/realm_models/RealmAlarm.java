/*
 * Realm-stored alarm record holding the time of day, an optional weekly repeat given as a list of
 * weekday entries, the ringtone, a fade-in flag and an execution time. Each public getter and
 * setter calls the matching realmGet$ or realmSet$ accessor instead of touching the field. A
 * managed proxy that overrides those accessors can then read and write the database, while an
 * unmanaged instance just uses its own fields.
 */
package com.valtatix.alarmstreamer.realm_models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_valtatix_alarmstreamer_realm_models_RealmAlarmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmAlarm
        extends RealmObject
        implements com_valtatix_alarmstreamer_realm_models_RealmAlarmRealmProxyInterface {
    /**
     * Primary key, so two stored alarms cannot share an id; the setter itself does not check the
     * value.
     */
    @PrimaryKey
    private String id;
    /**
     * Stored as given; no setter here checks the range of hour or minute.
     */
    private int hour;
    private int minute;
    private boolean repeatEnabled;
    /**
     * Set separately from repeatEnabled, and nothing here keeps the flag and the list consistent.
     */
    private RealmList<RealmWeekday> repeatWeekdays;
    /**
     * Links to other Realm objects; each is null until set.
     */
    private RealmRingtone ringtone;
    private boolean fadeIn;
    private RealmExecutionTime executionTime;

    /**
     * Only a managed proxy subclass passes this instanceof check and gets its Realm object context
     * injected before any accessor runs; a plain new RealmAlarm() skips the step.
     */
    public RealmAlarm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setHour(int hour) {
        realmSet$hour(hour);
    }

    public int getHour() {
        return realmGet$hour();
    }

    public void setMinute(int minute) {
        realmSet$minute(minute);
    }

    public int getMinute() {
        return realmGet$minute();
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        realmSet$repeatEnabled(repeatEnabled);
    }

    public boolean getRepeatEnabled() {
        return realmGet$repeatEnabled();
    }

    public void setRepeatWeekdays(RealmList<RealmWeekday> repeatWeekdays) {
        realmSet$repeatWeekdays(repeatWeekdays);
    }

    public RealmList<RealmWeekday> getRepeatWeekdays() {
        return realmGet$repeatWeekdays();
    }

    public void setRingtone(RealmRingtone ringtone) {
        realmSet$ringtone(ringtone);
    }

    public RealmRingtone getRingtone() {
        return realmGet$ringtone();
    }

    public void setFadeIn(boolean fadeIn) {
        realmSet$fadeIn(fadeIn);
    }

    public boolean getFadeIn() {
        return realmGet$fadeIn();
    }

    public void setExecutionTime(RealmExecutionTime executionTime) {
        realmSet$executionTime(executionTime);
    }

    public RealmExecutionTime getExecutionTime() {
        return realmGet$executionTime();
    }

    public boolean realmGet$fadeIn() {
        return fadeIn;
    }

    public int realmGet$hour() {
        return hour;
    }

    public String realmGet$id() {
        return id;
    }

    public int realmGet$minute() {
        return minute;
    }

    public boolean realmGet$repeatEnabled() {
        return repeatEnabled;
    }

    /**
     * Returns the raw list type that the proxy interface declares; getRepeatWeekdays returns the
     * same list as RealmList<RealmWeekday>.
     */
    public RealmList realmGet$repeatWeekdays() {
        return repeatWeekdays;
    }

    public RealmRingtone realmGet$ringtone() {
        return ringtone;
    }

    public RealmExecutionTime realmGet$executionTime() {
        return executionTime;
    }

    public void realmSet$executionTime(RealmExecutionTime realmExecutionTime) {
        executionTime = realmExecutionTime;
    }

    public void realmSet$fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void realmSet$hour(int hour) {
        this.hour = hour;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$minute(int minute) {
        this.minute = minute;
    }

    public void realmSet$repeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void realmSet$repeatWeekdays(RealmList realmList) {
        repeatWeekdays = realmList;
    }

    public void realmSet$ringtone(RealmRingtone realmRingtone) {
        ringtone = realmRingtone;
    }
}

/*
 * Realm-stored point in time: year, month, date, hour and minute, held as plain ints that default
 * to 0. The public accessors pass through the realmGet$/realmSet$ pair for each field, so managed
 * proxies can redirect them to storage. No setter checks ranges, and the base used for month is
 * left to callers.
 */
package com.valtatix.alarmstreamer.realm_models;

import io.realm.RealmObject;
import io.realm.com_valtatix_alarmstreamer_realm_models_RealmExecutionTimeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmExecutionTime
        extends RealmObject
        implements com_valtatix_alarmstreamer_realm_models_RealmExecutionTimeRealmProxyInterface {
    private int year;
    private int month;
    private int date;
    private int hour;
    private int minute;

    /**
     * Injects the proxy's object context only when this instance is a managed proxy; a plainly
     * constructed object keeps its values in these fields.
     */
    public RealmExecutionTime() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setYear(int year) {
        realmSet$year(year);
    }

    public int getYear() {
        return realmGet$year();
    }

    public void setMonth(int month) {
        realmSet$month(month);
    }

    public int getMonth() {
        return realmGet$month();
    }

    public void setDate(int date) {
        realmSet$date(date);
    }

    public int getDate() {
        return realmGet$date();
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

    /**
     * These raw accessors are the only methods that read or write the fields directly.
     */
    public int realmGet$date() {
        return date;
    }

    public int realmGet$hour() {
        return hour;
    }

    public int realmGet$minute() {
        return minute;
    }

    public int realmGet$month() {
        return month;
    }

    public int realmGet$year() {
        return year;
    }

    public void realmSet$date(int date) {
        this.date = date;
    }

    public void realmSet$hour(int hour) {
        this.hour = hour;
    }

    public void realmSet$minute(int minute) {
        this.minute = minute;
    }

    public void realmSet$month(int month) {
        this.month = month;
    }

    public void realmSet$year(int year) {
        this.year = year;
    }
}
